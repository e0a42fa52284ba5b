import java.util.Random;
import java.util.Vector;

/**
 * A computer player. Its character (0-8) is its portrait and its strength: higher characters
 * play at random less often and look one move further.
 */
public class SoundItem extends Item {
	public SoundItem(String name, int penguins, int character) {
		super(name, penguins, character);
	}

	public int getState() {
		return 1;
	}

	public int getIconId() {
		return getImage();
	}

	/**
	 * A free one-fish tile while placing, else a legal move of one of its penguins; null when it
	 * cannot act.
	 */
	public Placement computePlacement(Profile profile) {
		int character = getImage();
		Random random = Profile.random;
		// nextInt(9) gives 0 to 8, so character 8 never plays at random and character 0 does in 8
		// of 9 turns.
		boolean wild = random.nextInt(9) > character;
		Vector all = new Vector();
		Placement best = null;
		int top = -1;
		// Lookahead needs character above 2 while placing and above 4 while moving; placing scores
		// 0 without it.
		for (byte k = 0; k < nodes.length; k++) {
			Node from = nodes[k];
			Vector targets;
			if (profile.getPhase() == 0) {
				// only the next penguin is placed, from nowhere
				if (k != profile.nextPenguin(this)) {
					continue;
				}
				from = null;
				targets = profile.getEntries();
			}
			else if (from == null) {
				continue;
			}
			else {
				targets = profile.getTargets(from);
			}
			for (int i = 0; i < targets.size(); i++) {
				Node to = (Node) targets.elementAt(i);
				// the fish it claims, plus the fish it can reach from there (from stays blocked)
				int score = (from == null ? 0 : 4 * to.type)
						+ (character > (from == null ? 2 : 4) ? sum(profile.getTargets(to)) : 0);
				Placement p = new Placement(from, to.row, to.col, k);
				all.addElement(p);
				// Strict >, so among equal scores the first target found stays best.
				if (score > top) {
					top = score;
					best = p;
				}
			}
		}
		// With no target at all, best is still null too.
		if (wild && all.size() > 0) {
			return (Placement) all.elementAt(random.nextInt(all.size()));
		}
		return best;
	}

	private static int sum(Vector nodes) {
		int fish = 0;
		for (int i = 0; i < nodes.size(); i++) {
			fish += ((Node) nodes.elementAt(i)).type;
		}
		return fish;
	}
}
