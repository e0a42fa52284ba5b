import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a device font with a 1-pixel outline, so it reads over any background. The resource
 * holds five hex numbers: the Font face, style and size, the text colour and the outline colour.
 */
public final class TextRenderer {
	private final Font font;
	private final int outline;
	// colour of the text; menus change it for a moment to grey out disabled items
	public int color;
	public final int lineHeight;

	public TextRenderer(String resource) throws IOException {
		InputStream in = getClass().getResourceAsStream(resource);
		if (in == null) throw new IOException("missing " + resource);
		int[] v = new int[5];
		int n = 0, c;
		boolean inNumber = false;
		// Any non-hex character ends a number and reading stops after five; "1F,2" gives 31 and 2,
		// and numbers not present stay 0.
		while (n < 5 && (c = in.read()) >= 0) {
			int d = Character.digit((char) c, 16);
			if (d >= 0) {
				v[n] = (v[n] << 4) + d;
				inNumber = true;
			} else if (inNumber) {
				n++;
				inNumber = false;
			}
		}
		in.close();
		font = Font.getFont(v[0], v[1], v[2]);
		color = v[3];
		outline = v[4];
		// One pixel more than the font height.
		lineHeight = font.getHeight() + 1;
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * anchor as for Graphics.drawString, and VCENTER also: the line's middle at y.
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
			// drawString takes no VCENTER for text: y moves up half the height and the anchor
			// becomes TOP; height 14 at y 50 draws from 43.
			anchor ^= Graphics.VCENTER | Graphics.TOP;
		}
		// Graphics rejects an anchor with only one axis given, so the missing one is filled in.
		if ((anchor & (Graphics.TOP | Graphics.BASELINE | Graphics.BOTTOM)) == 0) anchor |= Graphics.TOP;
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) anchor |= Graphics.LEFT;
		g.setFont(font);
		// Four offset copies in the outline colour, then the text over them; drawn the other way
		// the outline would cover the text.
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
