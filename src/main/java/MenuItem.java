import javax.microedition.lcdui.Image;

/**
 * One entry of a ListMenu. type 0 action, 1 choice among entries, 2 value from minValue to
 * maxValue in steps of step, 3 text (ListMenu wraps text into entries), 5 a slot with an image, a
 * text and the sub-line entries[0]. top and height are set by ListMenu.layout.
 */
public final class MenuItem {
	public int type;
	/**
	 * Disabled items are painted grey.
	 */
	public boolean enabled = true;
	public String text;
	public Image image;
	// drawn in a row at the right of an action item
	public Image[] icons;
	public int style;
	// the choice index of type 1, the value of type 2
	public int selection;
	public String[] entries;
	public int step = 1;
	public int minValue;
	public int maxValue;
	/**
	 * Pixel offset from the first item; paint subtracts ListMenu.scrollOffset.
	 */
	public int top;
	public int height;

	private MenuItem(int type, Image image, String text, String[] entries) {
		this.type = type;
		this.image = image;
		this.text = text;
		this.entries = entries;
	}

	/**
	 * No check against minValue or maxValue.
	 */
	public void setValue(int value) {
		selection = value;
	}

	public static MenuItem create(Image image, String text) {
		return new MenuItem(0, image, text, null);
	}

	public static MenuItem createText(String text) {
		return new MenuItem(3, null, text, null);
	}

	public static MenuItem createChoice(String label, String[] choices) {
		return new MenuItem(1, null, label, choices);
	}

	/**
	 * lines[0] is the sub-line; it must be present for layout and paint.
	 */
	public static MenuItem createMultiLine(String text, String[] lines) {
		return new MenuItem(5, null, text, lines);
	}
}
