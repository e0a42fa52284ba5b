import java.util.Vector;

/**
 * A human's move: left/right (or up/down) step through the penguins that can move, fire picks
 * one, then an ItemPicker over its targets runs inside this action, so the picker's advance ends
 * it. With tutorialStop the first run ends once the penguin is picked and the second run (the same
 * instance queued again) goes on with the picker.
 */
public final class FormAction extends Component {
	private final Item item;
	private final Form form;
	private final Profile profile;
	private boolean tutorialStop;
	private Vector nodes;
	private int index = 0;
	private Node chosen = null;
	private ItemPicker picker = null;

	public FormAction(Item item, Form form, Profile profile, boolean tutorialStop) {
		this.item = item;
		this.form = form;
		this.profile = profile;
		this.tutorialStop = tutorialStop;
	}

	public final void start() {
		// The second run of a tutorialStop action: the penguin is already chosen, so it goes
		// straight to the picker.
		if (this.chosen != null) {
			this.pick();
			return;
		}
		this.nodes = this.profile.getEntries();
		Assets.setIcons(0, -1);
		Assets.setPrompt(LocaleResources.getString(26));
		this.form.setCursorVisible(false);
		this.form.setTargets(this.nodes);
		// getEntries must not be empty here; index is kept from the run before.
		this.form.highlight((Node) this.nodes.elementAt(this.index));
	}

	public final void handleInput(Display2 display) {
		if (this.picker != null) {
			// Once a penguin is picked all input goes to the picker, and the picker's advance ends
			// this action.
			this.picker.handleInput(display);
		} else if (Input.isFireHit()) {
			this.chosen = (Node) this.nodes.elementAt(this.index);
			if (this.tutorialStop) {
				// its targets stay marked while the tutorial talks about them
				this.tutorialStop = false;
				this.form.setTargets(this.profile.getTargets(this.chosen));
				Assets.setPrompt(null);
				display.advance();
			} else {
				this.pick();
			}
		} else {
			int step = 0;
			if (Input.isKeyPressed(0) || Input.isKeyPressed(2)) {
				step = -1;
			} else if (Input.isKeyPressed(1) || Input.isKeyPressed(3)) {
				step = 1;
			}
			// Adding the size keeps a step back from 0 positive: with 3 nodes, (3 + 0 - 1) % 3 =
			// 2.
			this.index = (this.nodes.size() + this.index + step) % this.nodes.size();
			this.form.highlight((Node) this.nodes.elementAt(this.index));
		}
	}

	private void pick() {
		this.picker = new ItemPicker(this.form, this.item, this.profile.getTargets(this.chosen), this.chosen.getPenguin(), LocaleResources.getString(27));
		this.picker.start();
	}

	public final void update(Display2 display) {
		if (this.picker != null) {
			this.picker.update(display);
		}
	}

	public final void draw() {
		if (this.picker != null) {
			this.picker.draw();
		}
	}
}
