import java.util.Vector;

public class PairFactory {
	/**
	 * The position of a random node of nodes, which must not be empty.
	 */
	public static ItemPair create(Vector nodes) {
		Node n = (Node) nodes.elementAt(Profile.random.nextInt(nodes.size()));
		// ItemPair takes the row first and the col second.
		return new ItemPair(n.row, n.col);
	}
}
