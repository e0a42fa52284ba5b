import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Measures, animates and paints ListMenus. Heights and widths are in pixels; the paddings are the
 * space left and right of the items inside a menu.
 */
public interface GameHost {
	void onShow(ListMenu menu);

	void onHide(ListMenu menu);

	// once per frame for every active menu
	void update(ListMenu menu);

	/**
	 * Asked after onHide: true once the menu has finished hiding.
	 */
	boolean isHideFinished(ListMenu menu);

	void paint(Graphics g, ListMenu menu);

	int getLineHeight();

	int getTitleWidth(ListMenu menu);

	// the lines of text no wider than width, broken at spaces and at '\n'
	Vector wrapText(String text, int width);

	int getPaddingLeft();

	int getPaddingRight();

	int getItemHeight(MenuItem item);

	int getItemWidth(MenuItem item);

	// space above the items: the title, or a margin
	int getHeaderHeight(ListMenu menu);

	/**
	 * Space below the items, the counterpart of getHeaderHeight.
	 */
	int getFooterHeight();
}
