import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game screen: the board (Form) and a queue of Components run one at a time. When the queue
 * runs empty it queues the turn of the player on turn (not in the tutorial, where the StepScreen
 * queues everything). The right softkey opens a menu while a player chooses.
 */
public final class Display2 {
	// the game kept by leaving it, for the lobby's Continue; null when there is none
	private static byte[] savedBytes = null;

	private final Profile profile;
	private final boolean tutorial;
	private final Vector queue = new Vector();
	private Component current = null;
	private StepScreen step = null;
	private Form form = null;
	// the player the HUD shows on turn
	private Item shown = null;
	// frames a computer has waited, so its turn can be followed
	private int wait = 0;
	private ListMenu menu = null;
	// 0 playing, 1 the menu, 2 options, 3 help
	private int menuState = 0;

	public Display2(Profile profile, boolean tutorial) {
		this.profile = profile;
		this.tutorial = tutorial;
	}

	public static byte[] getSavedBytes() {
		return savedBytes;
	}

	// the kept game (length first, -1 for none), then the unlock
	public static void readState(DataInputStream in) throws IOException {
		// Both -1 and 0 mean no kept game; a zero-length game was written with no bytes, so the
		// stream stays in step.
		int length = in.readInt();
		savedBytes = null;
		if (length > 0) {
			savedBytes = new byte[length];
			in.readFully(savedBytes);
		}
		Profile.setUnlocked(in.readBoolean());
	}

	public static void writeState(DataOutputStream out) throws IOException {
		if (savedBytes == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(savedBytes.length);
			out.write(savedBytes);
		}
		out.writeBoolean(Profile.isUnlocked());
	}

	/**
	 * The direction (0 west, 1 east, 2 north-west, 3 north-east, 4 south-west, 5 south-east) from
	 * the node to the cell, from where they are on screen.
	 */
	public static int computeIndex(Form form, Node from, int col, int row) {
		// cellY depends only on the line, so dy is 0 exactly when the cell is on the node's line.
		int dx = form.cellX(col, row) - form.cellX(from.col, from.row);
		int dy = form.cellY(col) - form.cellY(from.col);
		if (dy == 0) {
			return dx < 0 ? 0 : 1;
		}
		// dx of 0 counts as east; for example dy < 0 and dx > 0 gives 2 + 1 = 3, north-east.
		return (dy < 0 ? 2 : 4) + (dx < 0 ? 0 : 1);
	}

	public final void setStep(StepScreen step) {
		this.step = step;
	}

	public final void open(Item player) {
		this.shown = player;
	}

	public final Form getPanel() {
		return this.form;
	}

	public final void reset() {
		this.form = new Form(this.profile);
	}

	// The first component starts on the first tick, after Assets has entered the game state.
	public final void begin() {
		if (this.step != null) {
			this.enqueue(this.step);
		}
	}

	public final void dispose() {
		this.queue.removeAllElements();
		this.current = null;
		this.form = null;
		Assets.setPrompt(null);
	}

	public final void enqueue(Component component) {
		this.queue.addElement(component);
	}

	// The current component ends; tick starts the next one.
	public final void advance() {
		this.current = null;
	}

	public final void beginMove(Item item, Node from, int col, int row, byte penguin) {
		this.open(item);
		this.enqueue(new SlideAnimation(this.form, this.profile, item, from, col, row, penguin, false));
	}

	public final void completeMove(Item item, Node from, int col, int row, byte penguin) {
		// The landing cell loses its mark, and the HUD then shows whoever the profile has on turn
		// after the move.
		this.profile.apply(item, penguin, from, col, row);
		Node node = this.profile.getBoard().nodeAt(col, row);
		if (node != null) {
			node.marked = false;
		}
		this.open(this.profile.getPlayer());
		this.form.refresh();
	}

	/**
	 * Starts queued components until one stays current (one that calls advance in start is
	 * passed), then updates it. Stands still while the menu is open.
	 */
	public final void tick() {
		if (this.menuState != 0) {
			return;
		}
		// A component that ends in start leaves current null, so the next one starts in the same
		// tick.
		while (this.current == null) {
			if (this.queue.isEmpty() && !this.nextTurn()) {
				return;
			}
			this.current = (Component) this.queue.elementAt(0);
			this.queue.removeElementAt(0);
			this.current.start();
		}
		this.current.update(this);
		// Once no menu is showing, a choosing player gets the right softkey's icon back.
		if (this.isChoosing() && !ListMenu.hasActiveMenus()) {
			Assets.setRightIcon(4);
		}
	}

	/**
	 * Queues the turn of the player on turn and returns true, or returns false when nothing is
	 * queued: a computer still waits, or the screen has ended.
	 */
	private boolean nextTurn() {
		// In the tutorial an empty queue means the steps have run out.
		if (this.tutorial) {
			Assets.returnToLobby();
			return false;
		}
		// Phase 2 ends the game: the kept game is dropped so Continue cannot resume it.
		if (this.profile.getPhase() == 2) {
			savedBytes = null;
			Assets.startLevel(this.profile.getPlayers(), this.profile.getWinner(), true);
			return false;
		}
		Item item = this.profile.getPlayer();
		this.open(item);
		if (item.getState() != 0) {
			// A computer moves only after 12 calls in a row with nothing queued; wait is reset for
			// its next turn.
			if (++this.wait < 12) {
				return false;
			}
			this.wait = 0;
			Placement p = ((SoundItem) item).computePlacement(this.profile);
			// location holds the row in x and the line in y.
			this.beginMove(item, p.from, p.location.y, p.location.x, p.penguin);
		} else if (this.profile.getPhase() == 0) {
			this.enqueue(new ItemPicker(this.form, item, this.profile.getEntries(), this.profile.nextPenguin(item), LocaleResources.getString(30)));
		} else {
			this.enqueue(new FormAction(item, this.form, this.profile, false));
		}
		return true;
	}

	// a player is choosing: the menu may open
	private boolean isChoosing() {
		return this.current instanceof ItemPicker || this.current instanceof FormAction;
	}

	public final void handleInput() {
		switch (this.menuState) {
			case 0: {
				// Key 10 opens the menu only while a player chooses; the focus goes back to the
				// first item each time.
				if (Input.isKeyPressed(10) && this.isChoosing()) {
					this.showMenu(false);
					this.menu.setFocusIndex(0);
				} else if (this.current != null) {
					this.current.handleInput(this);
				}
				break;
			}
			case 1: {
				if (Input.isKeyPressed(10)) {
					this.closeMenu();
				} else if (this.menu.handleInput()) {
					// 0 resumes, 1 opens options, 2 opens help, 3 leaves the game; menuState
					// becomes 2 or 3 for options and help.
					int item = this.menu.getFocusIndex();
					if (item == 0) {
						this.closeMenu();
					} else if (item == 3) {
						this.leave();
					} else {
						this.menu.hide();
						this.menuState = item + 1;
						// run as Assets runs them in their own states
						if (item == 1) {
							Assets.getOptionsScreen().open();
						} else {
							Assets.getHelpScreen().restart();
						}
					}
				}
				break;
			}
			case 2: {
				OptionsScreen options = Assets.getOptionsScreen();
				options.handleInput();
				// When the options screen reports a change it closes and the menu comes back,
				// scrolling the other way.
				if (OptionsScreen.isChanged()) {
					options.close();
					this.showMenu(true);
				}
				break;
			}
			default: {
				MenuController help = Assets.getHelpScreen();
				help.update();
				if (help.isExited()) {
					this.showMenu(true);
				}
				break;
			}
		}
	}

	private void showMenu(boolean back) {
		if (this.menu == null) {
			// Built once, on first opening, and kept for the rest of this screen.
			this.menu = new ListMenu(LocaleResources.getString(25), 88, 110, 3, Assets.menuStyle);
			String[] items = LocaleResources.getStringArray(88);
			for (int i = 0; i < items.length; ++i) {
				this.menu.addItem(MenuItem.create(null, items[i]));
			}
		}
		ScrollDirection.direction = back ? -1 : 1;
		this.menu.show();
		Assets.setIcons(0, 2);
		this.menuState = 1;
	}

	private void closeMenu() {
		ScrollDirection.direction = -1;
		this.menu.hide();
		this.menuState = 0;
		Assets.setIcons(0, 4);
	}

	// Keeps the game for Continue and goes back to the main menu; the tutorial just ends.
	private void leave() {
		this.menu.hide();
		if (this.tutorial) {
			Assets.returnToLobby();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			this.profile.write(out);
			out.close();
			// If writing fails, savedBytes keeps whatever it held before.
			savedBytes = bytes.toByteArray();
		} catch (IOException e) {
		}
		// No winner and false, unlike the end of a game in nextTurn.
		Assets.startLevel(this.profile.getPlayers(), null, false);
	}

	/**
	 * The current component's draw only hands its sprites to the form (drawSprite), which draws
	 * them among the penguins; then the board and the HUD.
	 */
	public final void paint() {
		if (this.current != null) {
			// The component draws first: its sprites are only handed to the form, which draws them
			// inside paint.
			this.current.draw();
		}
		this.form.paint(this.shown);
	}
}
