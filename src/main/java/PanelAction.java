/**
 * Sets whether the board shows the marks of a choice (Form.setEnabled) and ends at once.
 */
public final class PanelAction extends Component {
	private final Form form;
	private final boolean enabled;

	public PanelAction(Form form, boolean enabled) {
		this.form = form;
		this.enabled = enabled;
	}

	/**
	 * Start only sets the flag; update then advances the display in the same frame.
	 */
	public final void start() {
		this.form.setEnabled(this.enabled);
	}

	public final void handleInput(Display2 display) {
	}

	// update runs in the same frame as start
	public final void update(Display2 display) {
		display.advance();
	}

	public final void draw() {
	}
}
