import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Drawing {
	private Drawing() {
	}

	/**
	 * Animations of the sprite on the menu background's front cloud, one preset every three rows
	 * (0, 3, ..., 15): row p's length is the frame count and row p + 2 holds the zoomSprites index
	 * of each frame. Row p repeats row p + 2; row p + 1 is unused.
	 */
	public static int[][] animations = new int[][] {
		{32, 33, 34, 33}, {}, {32, 33, 34, 33},
		{25, 26, 27, 26, 25}, {}, {25, 26, 27, 26, 25},
		{4, 7, 4, 7}, {}, {4, 7, 4, 7},
		{0, 6, 16, 6, 0}, {}, {0, 6, 16, 6, 0},
		{31, 6, 30, 6}, {}, {31, 6, 30, 6},
		{11, 9, 11, 9}, {}, {11, 9, 11, 9}
	};

	/**
	 * Draws img on Assets.screenGraphics with a Sprite transform, its bottom centre at (x, y).
	 */
	public static void draw(Image img, int x, int y, int transform) {
		// The anchor applies to the region after the transform, so a mirrored image keeps its
		// bottom centre at (x, y).
		Assets.screenGraphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
