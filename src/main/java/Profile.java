import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * One game: the players, the board, whose turn it is and the phase (0 placing the penguins,
 * 1 moving them, 2 over).
 */
public class Profile {
	public static Random random = new Random();
	// penguins per player by player count
	public static int[] penguinsByCount = {4, 4, 4, 3, 2};
	private static boolean unlocked = false;

	private final Entry[] players;
	private final Item[] items;
	private final Geometry board;
	private int startMode;
	private int phase = 0;
	private int current = 0;

	/**
	 * startMode 1 puts every penguin on a random free one-fish tile and starts with the moves.
	 * randomStart deals the fish at random, else the board keeps its fixed layout.
	 */
	public Profile(int startMode, Entry[] players, Geometry board, boolean randomStart) {
		this.startMode = startMode;
		this.players = players;
		this.board = board;
		items = new Item[players.length];
		int penguins = 0;
		for (int i = 0; i < players.length; i++) {
			// Every Entry must be an Item, or the cast fails. type is its index, which turn uses
			// to find the next player.
			items[i] = (Item) players[i];
			items[i].type = i;
			penguins += items[i].getCount();
		}
		if (randomStart) {
			Vector all = new Vector();
			int ones = 0;
			for (int c = 0; c < board.getLines(); c++) {
				for (int r = 0; r < board.getLength(c); r++) {
					Node n = board.nodeAt(c, r);
					// v of 0 to 2 gives 1 fish (one half of tiles), 3 to 4 gives 2 (one third),
					// and 5 gives 3 (one sixth).
					int v = random.nextInt(6);
					n.type = v < 3 ? 1 : v < 5 ? 2 : 3;
					ones += n.type == 1 ? 1 : 0;
					all.addElement(n);
				}
			}
			// enough one-fish tiles for every penguin
			while (ones < penguins) {
				Node n = (Node) all.elementAt(random.nextInt(all.size()));
				if (n.type != 1) {
					n.type = 1;
					ones++;
				}
			}
		}
		if (startMode == 1) {
			for (int i = 0; i < items.length; i++) {
				for (byte p = 0; p < items[i].getCount(); p++) {
					// In phase 0 getEntries leaves out taken tiles, so no two penguins share one.
					// The board needs a free one-fish tile for each penguin.
					ItemPair pair = PairFactory.create(getEntries());
					items[i].setNode(board.nodeAt(pair.second, pair.first), p);
				}
			}
			// The phase is set first, because clearStuck is called only in phase 1 and turn tests
			// the phase.
			phase = 1;
			clearStuck();
			turn(0);
		}
	}

	public static boolean isUnlocked() {
		return unlocked;
	}

	public static void setUnlocked(boolean value) {
		unlocked = value;
	}

	public Entry playerAt(int i) {
		return players[i];
	}

	/** e starts (or the next player after it who can act). */
	public void setFirst(Entry e) {
		turn(((Item) e).type);
	}

	public void setCurrent(Item i) {
		current = i.type;
	}

	public Item getPlayer() {
		return items[current];
	}

	public Item getItem(int i) {
		return items[i];
	}

	public int getCount() {
		return items.length;
	}

	public Entry[] getPlayers() {
		return players;
	}

	public Geometry getBoard() {
		return board;
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * Phase 0: the free one-fish tiles; phase 1: the nodes of the current player's penguins that
	 * can move.
	 */
	public Vector getEntries() {
		Vector v = new Vector();
		if (phase == 0) {
			for (int c = 0; c < board.getLines(); c++) {
				for (int r = 0; r < board.getLength(c); r++) {
					Node n = board.nodeAt(c, r);
					if (n != null && n.type == 1 && !n.hasItem()) {
						v.addElement(n);
					}
				}
			}
		}
		else if (phase == 1) {
			return movable(items[current]);
		}
		return v;
	}

	// the nodes of item's penguins that can move
	private Vector movable(Item item) {
		Vector v = new Vector();
		for (int p = 0; p < item.nodes.length; p++) {
			if (item.nodes[p] != null && getTargets(item.nodes[p]).size() > 0) {
				v.addElement(item.nodes[p]);
			}
		}
		return v;
	}

	/** The nodes reachable from from in the six straight lines, up to a gap or a penguin. */
	public Vector getTargets(Node from) {
		Vector v = new Vector();
		for (int d = 0; d < 6; d++) {
			int c = from.col;
			int r = from.row;
			while (true) {
				// The row steps before the col because stepRow reads the old col.
				r = Geometry.stepRow(c, r, d);
				c = Geometry.stepCol(c, d);
				Node n = board.nodeAt(c, r);
				// A sunk tile or a penguin ends the line; the tiles beyond it are not reachable.
				if (n == null || n.hasItem()) {
					break;
				}
				v.addElement(n);
			}
		}
		return v;
	}

	public byte nextPenguin(Item i) {
		// Outside phase 0 this always gives -1.
		for (byte p = 0; phase == 0 && p < i.nodes.length; p++) {
			if (i.nodes[p] == null) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * Places (from null) or moves the penguin; the tile it leaves sinks and scores for item. Then
	 * removes the stuck penguins and passes the turn, or ends the game.
	 */
	public void apply(Item item, byte penguin, Node from, int col, int row) {
		if (from != null) {
			// The tile left behind sinks before the move and scores for the mover.
			sink(item, from);
		}
		item.setNode(board.nodeAt(col, row), penguin);
		// placing ends when nobody has a penguin left to place
		int left = 0;
		for (int i = 0; i < items.length; i++) {
			// nextPenguin gives -1 when a player has none left to place, so each term is 0 and the
			// sum is 0 only when no one has any left.
			left += nextPenguin(items[i]) + 1;
		}
		if (phase == 0 && left == 0) {
			phase = 1;
		}
		if (phase == 1) {
			clearStuck();
		}
		// The turn passes from the player after the mover and wraps round.
		turn(item.type + 1);
	}

	private void sink(Item item, Node n) {
		item.fish += n.type;
		item.tiles++;
		board.remove(n);
	}

	// a penguin that cannot move leaves with its tile
	private void clearStuck() {
		for (int i = 0; i < items.length; i++) {
			for (byte p = 0; p < items[i].getCount(); p++) {
				Node n = items[i].nodes[p];
				if (n != null && getTargets(n).size() == 0) {
					sink(items[i], n);
					items[i].setNode(null, p);
				}
			}
		}
	}

	// the turn goes to the first player from index first who can act; with none the game is over
	private void turn(int first) {
		for (int k = 0; k < items.length; k++) {
			int i = (first + k) % items.length;
			// Phase 0: the player can still place. Phase 1: the player has a penguin that can
			// move.
			if (phase == 0 ? nextPenguin(items[i]) >= 0 : phase == 1 && movable(items[i]).size() > 0) {
				current = i;
				return;
			}
		}
		// No one can act, so the game is over.
		phase = 2;
		Item winner = getWinner();
		// Unlocks only when a human wins outright against at least one computer player; a tie
		// gives no winner and no unlock.
		for (int i = 0; winner != null && winner.getState() == 0 && i < items.length; i++) {
			if (items[i].getState() == 1) {
				unlocked = true;
			}
		}
	}

	/** Most fish, ties by tiles; null when the best are even in both. */
	public Item getWinner() {
		Item best = null;
		boolean tie = false;
		for (int i = 0; i < items.length; i++) {
			Item it = items[i];
			// The first item is always taken as best.
			int d = best == null ? 1 : it.compareTo(best);
			if (d > 0) {
				best = it;
				tie = false;
			}
			else if (d == 0) {
				// A later, better player clears the tie. Example with fish 12, 10, 12: the last
				// equals the best, so the result is null. With 10, 10, 12 the winner is 12.
				tie = true;
			}
		}
		return tie ? null : best;
	}

	/**
	 * Puts the penguins on their nodes (true) or lifts them off (false): load reads where they
	 * stand but puts none down.
	 */
	public void activate(boolean on) {
		for (int i = 0; i < items.length; i++) {
			for (byte p = 0; p < items[i].getCount(); p++) {
				Node n = items[i].nodes[p];
				if (n != null) {
					// penguin is written even when lifting; it matters only while item is set.
					n.item = on ? items[i] : null;
					n.penguin = p;
				}
			}
		}
	}

	public void write(DataOutputStream out) throws IOException {
		// Each value is written as a byte, so cols, rows and counts must fit in -128 to 127. Fish
		// and tiles are written as shorts.
		out.writeByte(startMode);
		out.writeByte(phase);
		out.writeByte(current);
		out.writeByte(board.getLines());
		for (int c = 0; c < board.getLines(); c++) {
			out.writeByte(board.getLength(c));
			for (int r = 0; r < board.getLength(c); r++) {
				Node n = board.nodeAt(c, r);
				// 0 sunk, else the fish, plus 4 when marked
				out.writeByte(n == null ? 0 : n.type + (n.marked ? 4 : 0));
			}
		}
		out.writeByte(items.length);
		for (int i = 0; i < items.length; i++) {
			Item it = items[i];
			out.writeByte(it.getState());
			out.writeUTF(it.getLabel());
			out.writeByte(it.getCount());
			out.writeByte(it.getImage());
			out.writeShort(it.fish);
			out.writeShort(it.tiles);
			for (int p = 0; p < it.getCount(); p++) {
				Node n = it.nodes[p];
				// -1 marks a penguin with no node; load reads it back through nodeAt.
				out.writeByte(n == null ? -1 : n.col);
				out.writeByte(n == null ? -1 : n.row);
			}
		}
	}

	/**
	 * Reads what write wrote (one format: version is ignored); activate(true) then puts the
	 * penguins down.
	 */
	public static Profile load(DataInputStream in, int version) throws IOException {
		int mode = in.readByte();
		int phase = in.readByte();
		int current = in.readByte();
		int[] lengths = new int[in.readByte()];
		byte[][] tiles = new byte[lengths.length][];
		for (int c = 0; c < lengths.length; c++) {
			tiles[c] = new byte[lengths[c] = in.readByte()];
			in.readFully(tiles[c]);
		}
		Geometry board = new Geometry(lengths);
		for (int c = 0; c < lengths.length; c++) {
			for (int r = 0; r < lengths[c]; r++) {
				Node n = board.nodeAt(c, r);
				// The low two bits are the fish and bit 4 is the mark. Example: 6 gives 2 fish,
				// marked.
				n.type = tiles[c][r] & 3;
				n.marked = tiles[c][r] > 3;
				// A 0 byte is a sunk tile, so it is removed again.
				if (tiles[c][r] == 0) {
					board.remove(n);
				}
			}
		}
		Entry[] players = new Entry[in.readByte()];
		for (int i = 0; i < players.length; i++) {
			int state = in.readByte();
			String name = in.readUTF();
			int count = in.readByte();
			int image = in.readByte();
			// State 0 is a human player (TextItem), anything else a computer (SoundItem).
			Item it = state == 0 ? (Item) new TextItem(name, count, image) : new SoundItem(name, count, image);
			it.fish = in.readShort();
			it.tiles = in.readShort();
			for (int p = 0; p < count; p++) {
				int c = in.readByte();
				// nodes is set directly, not through setNode, so the nodes hold no penguin until
				// activate(true).
				it.nodes[p] = board.nodeAt(c, in.readByte());
			}
			players[i] = it;
		}
		// With startMode 0 and no random start, the constructor neither deals nor places; the
		// saved fields are then set back.
		Profile profile = new Profile(0, players, board, false);
		profile.startMode = mode;
		profile.phase = phase;
		profile.current = current;
		return profile;
	}
}
