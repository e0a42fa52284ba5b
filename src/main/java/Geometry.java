/**
 * A board of hex tiles in lines; odd lines are shifted right by half a tile. Directions: 0 west,
 * 1 east, 2 north-west, 3 north-east, 4 south-west, 5 south-east.
 */
public class Geometry {
	// fixed fish layout, repeated along the lines: about half the tiles hold one fish
	private static final byte[] layout = {1, 2, 1, 3, 2};

	private final Node[][] nodes;

	Geometry(int[] lengths) {
		nodes = new Node[lengths.length][];
		for (int c = 0; c < lengths.length; c++) {
			nodes[c] = new Node[lengths[c]];
			for (int r = 0; r < lengths[c]; r++) {
				nodes[c][r] = new Node(c, r, layout[(2 * c + r) % layout.length]);
			}
		}
	}

	/** The tutorial's and default board: the medium one. */
	public static Geometry of() {
		return of(1);
	}

	/**
	 * 0 small (6 lines of 7/6 tiles), 1 medium (7 lines of 8/7), 2 large (8 lines of 8/7).
	 */
	public static Geometry of(int board) {
		int[] lengths = new int[6 + board];
		for (int c = 0; c < lengths.length; c++) {
			// Even lines are one tile longer: the medium board runs 8, 7, 8, 7, 8, 7, 8.
			lengths[c] = (board == 0 ? 7 : 8) - c % 2;
		}
		return new Geometry(lengths);
	}

	public static int stepCol(int col, int dir) {
		// Directions 2 and 3 go to the line before, 4 and 5 to the line after.
		return dir < 2 ? col : dir < 4 ? col - 1 : col + 1;
	}

	public static int stepRow(int col, int row, int dir) {
		if (dir < 2) {
			return dir == 0 ? row - 1 : row + 1;
		}
		// an even line's neighbours above and below start half a tile to its left
		return row + col % 2 - (dir % 2 == 0 ? 1 : 0);
	}

	public int getLines() {
		return nodes.length;
	}

	public int getLength(int col) {
		return nodes[col].length;
	}

	/** null off the board or when the tile has sunk */
	public Node nodeAt(int col, int row) {
		if (col < 0 || col >= nodes.length || row < 0 || row >= nodes[col].length) {
			return null;
		}
		return nodes[col][row];
	}

	public void remove(Node n) {
		// After this nodeAt returns null for that cell, the same as off the board.
		nodes[n.col][n.row] = null;
	}
}
