/**
 * An ice tile: col is its line, row its place in the line, type its fish (1 to 3).
 */
public class Node {
	public int col, row, type;
	public boolean marked, hidden;
	/**
	 * null when no penguin stands here; penguin is only meaningful while item is set.
	 */
	Item item;
	byte penguin;

	public Node(int col, int row, int type) {
		this.col = col;
		this.row = row;
		this.type = type;
	}

	public boolean hasItem() {
		return item != null;
	}

	public Item getItem() {
		return item;
	}

	public byte getPenguin() {
		return penguin;
	}
}
