import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu look: a rounded panel with the title on top and the items below, the focused one on a
 * lighter bar. Menus slide in on show and out on hide along the static direction (1 forward:
 * in from the right, out to the left; -1 back: the other way), taken at the moment of show, and
 * for a hide in the next update: screens set the direction of a change after hiding their menus.
 * The slide state is ListMenu.slide: the ms left of the slide, signed by its direction.
 */
public final class ScrollDirection implements GameHost {
	/**
	 * Shared by all menus and read on show, and for a hide in the first update.
	 */
	public static int direction = 1;

	/**
	 * Length of a slide in ms.
	 */
	private static final int SLIDE = 250;
	// space left and right of the items, above and below them, between image, text and icons
	private static final int SIDE = 6;
	private static final int MARGIN = 7;
	private static final int GAP = 4;
	// room of a choice's arrow
	private static final int MARK = 8;
	private static final int GREY = 0x8C9BA8;

	private final TextRenderer font;
	private final int panelColor, focusColor;

	/**
	 * alt: the second look, used for messages.
	 */
	public ScrollDirection(TextRenderer font, boolean alt) {
		this.font = font;
		panelColor = alt ? 0x4E2A66 : 0x0E4C7A;
		focusColor = alt ? 0x8A52AE : 0x2A8FD6;
	}

	public void onShow(ListMenu menu) {
		menu.slide = direction * SLIDE;
	}

	public void onHide(ListMenu menu) {
		menu.slide = direction * SLIDE;
	}

	public void update(ListMenu menu) {
		// A hide still at its full length takes the direction anew. Example: hide with direction 1
		// sets 250; the screen then sets -1, and the first update turns it into -250.
		int r = menu.closing && Math.abs(menu.slide) == SLIDE ? direction * SLIDE : menu.slide;
		// The frame time is taken off and stops at 0. Example: 250 with a 40 ms frame leaves 210.
		int left = Math.max(Math.abs(r) - (int) Assets.frameDelta, 0);
		menu.slide = r < 0 ? -left : left;
	}

	public boolean isHideFinished(ListMenu menu) {
		return menu.slide == 0;
	}

	public int getLineHeight() {
		return font.lineHeight;
	}

	// also the least width of the items, so that short menus are not cramped
	public int getTitleWidth(ListMenu menu) {
		// At least 100 pixels.
		return Math.max(width(font, menu.title), 100);
	}

	public Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		// the line runs from start; end is the end of its last whole word
		int start = 0, end = 0, n = text.length();
		// The end of the text counts as a line break, so the last line is added.
		for (int i = 0; i <= n; ++i) {
			char c = i < n ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') continue;
			// The break goes at the last whole word once the text up to here is too wide. end >
			// start keeps one word on each line even if it alone is too wide; the next line starts
			// after the space.
			if (end > start && font.stringWidth(text.substring(start, i)) > width) {
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
			end = i;
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				// A newline always ends the line.
				start = end = i + 1;
			}
		}
		return lines;
	}

	public int getPaddingLeft() {
		return SIDE;
	}

	public int getPaddingRight() {
		return SIDE;
	}

	public int getItemHeight(MenuItem item) {
		int h = font.lineHeight;
		// Text items take their height from their wrapped lines; before wrapping, entries is null
		// and the height is 0.
		if (item.type == 3) return item.entries == null ? 0 : item.entries.length * h + 2;
		if (item.type == 5) h += small().lineHeight;
		if (item.image != null) h = Math.max(h, item.image.getHeight());
		for (int i = 0; item.icons != null && i < item.icons.length; ++i) {
			h = Math.max(h, item.icons[i].getHeight());
		}
		return h + 4;
	}

	public int getItemWidth(MenuItem item) {
		int w = item.image == null ? 0 : item.image.getWidth() + GAP;
		switch (item.type) {
			case 1:
			case 2:
				// Label, gaps, the widest value and an arrow on each side, so the width does not
				// change with the selection.
				return width(font, item.text) + 2 * GAP + valueWidth(item) + 2 * MARK;
			case 3:
				for (int i = 0; item.entries != null && i < item.entries.length; ++i) {
					w = Math.max(w, width(font, item.entries[i]));
				}
				return w;
			case 5:
				// Wide enough for the text or the sub-line, whichever is wider.
				return w + Math.max(width(font, item.text), width(small(), item.entries[0]));
		}
		for (int i = 0; item.icons != null && i < item.icons.length; ++i) {
			// One pixel between icons, as in paintItem.
			w += item.icons[i].getWidth() + 1;
		}
		return w + width(font, item.text) + (item.icons == null ? 0 : GAP);
	}

	public int getHeaderHeight(ListMenu menu) {
		return menu.title == null ? MARGIN : font.lineHeight + 10;
	}

	public int getFooterHeight() {
		return MARGIN;
	}

	public void paint(Graphics g, ListMenu menu) {
		// the slide: ease out over the screen width
		int r = menu.slide, d = r < 0 ? -1 : 1;
		// Quadratic ease over 176 pixels. Example: r 250 gives 176, 125 gives 44, 0 gives 0.
		int f = 176 * r * r / (SLIDE * SLIDE);
		// On show the offset shrinks to 0 from the side of d. On hide it grows from 0 to 176
		// towards the other side.
		int x = menu.left + (menu.closing ? -d * (176 - f) : d * f);
		int y = menu.top, w = menu.width;
		g.setColor(panelColor);
		g.fillRoundRect(x, y, w, menu.height, 10, 10);
		g.setColor(0xD0EDF8);
		g.drawRoundRect(x, y, w - 1, menu.height - 1, 10, 10);
		if (menu.title != null) font.drawString(g, menu.title, x + w / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		int viewTop = y + getHeaderHeight(menu), viewBottom = viewTop + menu.viewHeight;
		g.setColor(0xD0EDF8);
		if (menu.canScrollUp()) arrow(g, x + w - 10, viewTop - 6, 0, -1);
		if (menu.canScrollDown()) arrow(g, x + w - 10, viewBottom + 6, 0, 1);

		// The clip is saved, narrowed to the item view and restored, so items scroll under the
		// header and footer.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, viewTop, w, menu.viewHeight);
		for (int i = 0; i < menu.getItemCount(); ++i) {
			MenuItem item = menu.getItem(i);
			int top = viewTop + item.top - menu.scrollOffset;
			// Only items overlapping the view are painted.
			if (top < viewBottom && top + item.height > viewTop) {
				// Menus that only scroll show no focus bar.
				paintItem(g, item, !menu.scrollOnly && i == menu.getFocusIndex(), x, top, w);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	private void paintItem(Graphics g, MenuItem item, boolean focused, int x, int top, int w) {
		if (focused) {
			g.setColor(focusColor);
			g.fillRoundRect(x + 3, top, w - 6, item.height, 6, 6);
		}
		TextRenderer small = small();
		int color = font.color, smallColor = small.color;
		// The fonts are shared, so their colours are changed here and restored after the switch;
		// every case reaches the restore.
		if (!item.enabled) font.color = small.color = GREY;
		int left = x + SIDE, right = x + w - SIDE, mid = top + item.height / 2;
		switch (item.type) {
			case 3: {
				for (int i = 0; item.entries != null && i < item.entries.length; ++i) {
					font.drawString(g, item.entries[i], left, top + 1 + i * font.lineHeight, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			case 1:
			case 2: {
				// label left, the value between two arrows at the right
				draw(font, g, item.text, left, mid, Graphics.LEFT);
				int vw = valueWidth(item);
				// The value is centred between the two arrows: the right one has its tip at right,
				// and the left one its tip at right - 2 * MARK - vw.
				font.drawString(g, item.type == 1 ? item.entries[item.selection] : String.valueOf(item.selection), right - MARK - vw / 2, mid, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(font.color);
				arrow(g, right, mid, 1, 0);
				arrow(g, right - 2 * MARK - vw, mid, -1, 0);
				break;
			}
			default: {
				if (item.image != null) {
					g.drawImage(item.image, left, mid, Graphics.LEFT | Graphics.VCENTER);
					left += item.image.getWidth() + GAP;
				}
				if (item.type == 5) {
					// the text over the sub-line
					int y = mid - (font.lineHeight + small.lineHeight) / 2;
					draw(font, g, item.text, left, y + font.lineHeight / 2, Graphics.LEFT);
					draw(small, g, item.entries[0], left, y + font.lineHeight + small.lineHeight / 2, Graphics.LEFT);
					break;
				}
				// Icons run from right to left; the last one is rightmost.
				for (int i = item.icons == null ? 0 : item.icons.length; --i >= 0; ) {
					g.drawImage(item.icons[i], right, mid, Graphics.RIGHT | Graphics.VCENTER);
					right -= item.icons[i].getWidth() + 1;
				}
				// a plain action is centred
				if (item.image == null && item.icons == null) draw(font, g, item.text, x + w / 2, mid, Graphics.HCENTER);
				else draw(font, g, item.text, left, mid, Graphics.LEFT);
			}
		}
		font.color = color;
		small.color = smallColor;
	}

	private TextRenderer small() {
		// Falls back to the menu font until the small font is loaded.
		return Assets.smallFont != null ? Assets.smallFont : font;
	}

	// the widest value of a choice or value item
	private int valueWidth(MenuItem item) {
		// The wider of the smallest and the largest value.
		if (item.type == 2) return Math.max(font.stringWidth(String.valueOf(item.minValue)), font.stringWidth(String.valueOf(item.maxValue)));
		int w = 0;
		for (int i = 0; i < item.entries.length; ++i) {
			w = Math.max(w, width(font, item.entries[i]));
		}
		return w;
	}

	private static int width(TextRenderer f, String s) {
		return s == null ? 0 : f.stringWidth(s);
	}

	// text of a line vertically centred on y, skipped when null
	private static void draw(TextRenderer f, Graphics g, String s, int x, int y, int anchor) {
		if (s != null) f.drawString(g, s, x, y, anchor | Graphics.VCENTER);
	}

	// a small filled arrow with its tip at (x, y), pointing along (dx, dy)
	private static void arrow(Graphics g, int x, int y, int dx, int dy) {
		// Example: dx 1, dy 0 gives the base (x - 4, y ± 4), pointing right.
		g.fillTriangle(x, y, x - 4 * dx + 4 * dy, y - 4 * dy + 4 * dx, x - 4 * dx - 4 * dy, y - 4 * dy - 4 * dx);
	}
}
