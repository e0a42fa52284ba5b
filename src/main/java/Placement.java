/**
 * A computer's choice: penguin leaves from (null when placing) for location.
 */
public class Placement {
	public Node from;
	public Point location = new Point();
	public byte penguin;

	public Placement(Node from, int row, int col, byte penguin) {
		this.from = from;
		// x holds the row and y the col.
		location.x = row;
		location.y = col;
		this.penguin = penguin;
	}

	public static class Point {
		public int x, y;
	}
}
