/**
 * A player: its penguins' nodes (null before placing and after leaving) and its catch.
 */
public abstract class Item extends Entry {
	// index in the Profile, set by it: the colour of the penguins
	int type;
	/**
	 * fish and tiles add up the tiles sunk under this player's penguins; Profile changes them.
	 */
	int fish;
	int tiles;
	/**
	 * The index is the penguin number.
	 */
	final Node[] nodes;
	private final int image;

	public Item(String name, int penguins, int image) {
		super(name);
		nodes = new Node[penguins];
		this.image = image;
	}

	public int getType() {
		return type;
	}

	/** 0 human, 1 computer */
	public abstract int getState();

	public int getCount() {
		return nodes.length;
	}

	public Node getNode(byte penguin) {
		return nodes[penguin];
	}

	/**
	 * Takes the penguin off its node (if it is still there) and puts it on n, which may be null.
	 */
	public void setNode(Node n, byte penguin) {
		Node old = nodes[penguin];
		// The old node is cleared only if it still holds this very penguin, so a node another
		// penguin now stands on is left alone.
		if (old != null && old.item == this && old.penguin == penguin) {
			old.item = null;
		}
		nodes[penguin] = n;
		if (n != null) {
			n.item = this;
			n.penguin = penguin;
		}
	}

	/** Above 0 when this player is ahead of other: more fish, or as many and more tiles. */
	public int compareTo(Item other) {
		// A result of 0 means equal in both fish and tiles.
		return fish != other.fish ? fish - other.fish : tiles - other.tiles;
	}

	public int getFish() {
		return fish;
	}

	public int getImage() {
		return image;
	}
}
