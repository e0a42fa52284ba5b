import javax.microedition.lcdui.Image;

/**
 * A message in the game screen's queue: the game waits until fire closes it. scrollDown is
 * createPopup's.
 */
public final class ActionItem extends Component {
	private final Image icon;
	private final String title;
	private final String text;
	private final boolean scrollDown;
	private ListMenu popup = null;

	public ActionItem(String title, String text, boolean wait, boolean scrollDown) {
		this(null, title, text, wait, scrollDown);
	}

	public ActionItem(Image icon, String title, String text, boolean wait, boolean scrollDown) {
		this.icon = icon;
		this.title = title;
		this.text = text;
		this.scrollDown = scrollDown;
	}

	/**
	 * The popup is built only here, so handleInput must not run before start.
	 */
	public final void start() {
		this.popup = Assets.createPopup(this.title, this.text, this.scrollDown);
		// the icon goes above the text
		if (this.icon != null) {
			// An empty-text item at index 0 puts the icon before the text.
			this.popup.insertItem(MenuItem.create(this.icon, ""), 0);
		}
		this.popup.show();
		Assets.setIcons(0, -1);
	}

	public final void handleInput(Display2 display) {
		// Fire closes the popup and ends this component; every other input goes to the popup.
		if (Input.isFireHit()) {
			this.popup.hide();
			display.advance();
		} else {
			this.popup.handleInput();
		}
	}

	public final void update(Display2 display) {
	}

	public final void draw() {
	}
}
