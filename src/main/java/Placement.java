/**
 * A computer's choice: penguin direction leaves target (null when placing) for location.
 */
public class Placement {
	public Node target;
	public Point location = new Point();
	public byte direction;

	public Placement(Node target, int row, int col, byte penguin) {
		this.target = target;
		location.x = row;
		location.y = col;
		direction = penguin;
	}

	public static class Point {
		public int x, y;
	}
}
