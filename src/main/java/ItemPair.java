/**
 * A board position: first the row (place in the line), second the col (the line).
 */
public class ItemPair {
	/**
	 * Mind the order: row first, col second, the reverse of Geometry.nodeAt(col, row).
	 */
	public int first;
	public int second;

	public ItemPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
