/*
 * Pop-up list menus that stack their items vertically and turn key input into focus moves, choice
 * and value changes, or plain scrolling. show() runs layout(), hands the menu to its GameHost and
 * appends it to a shared static list. Each frame, updateMenus() advances every listed menu and
 * drops closing ones whose hide animation the host reports finished, and paintMenus() draws the
 * list in order. The GameHost supplies every measurement (line, item, header and footer heights,
 * paddings, text wrapping), so layout depends on it. The clip bounds are static and shared by
 * every menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up list menu. All shown menus are kept in a shared list that is updated and painted each frame.
 */
public final class ListMenu {

  /**
   * Shown menus in paint order. show() adds a menu, and only updateMenus() removes it, after
   * hide() has been called.
   */
  private static final Vector activeMenus = new Vector(4);

  // horizontal clip bounds (clipLeft..clipRight) and vertical clip bounds (clipTop..clipBottom)
  private static int clipLeft = 0;

  public static int clipTop = 0;

  /**
   * Clip bounds are inclusive, so the usable width is clipRight - clipLeft + 1. The defaults
   * 0..175 give 176 pixels, and setClip's 2..173 give 172.
   */
  private static int clipRight = 175;

  public static int clipBottom = 219;

  public static int defaultPadding = 4;

  private static int defaultAlign = 16;

  /**
   * Milliseconds since the last show, focus change, value change or scroll. It is shared by all
   * menus, reset by those actions and advanced in updateMenus().
   */
  public static int elapsed = 0;

  public String title;

  private final Vector items = new Vector();

  /**
   * Index of the focused item. It is -1 in scroll-only menus and after show() on an empty list;
   * getFocusedItem() cannot be used then.
   */
  private int focusIndex = 0;

  /**
   * When true, input only scrolls the content, and items are never focused or activated.
   */
  public boolean scrollOnly = false;

  /**
   * A fixed width is kept by layout(); otherwise the width is computed from the widest item.
   */
  private boolean widthFixed = false;

  public int padding = defaultPadding;

  private int align = defaultAlign;

  public int minWidth = 0;

  /**
   * left, top, width and height are the outer box; viewHeight is the part left for items after the
   * header and footer.
   */
  public int left, top, width, height, viewHeight;

  private int anchorX, anchorY;

  /**
   * The anchor bits follow the Graphics anchor values: 4 left, 1 horizontal centre, 8 right, 16
   * top, 2 vertical centre, 32 bottom. A value of 0 means the box given to the constructor is used
   * as is.
   */
  private int anchorFlags = 0;

  /**
   * scrollOffset is the content y shown at the top of the view; contentHeight is the sum of the
   * item heights.
   */
  public int scrollOffset = 0, contentHeight = 0;

  private int maxItemWidth = 0;

  private boolean shown = false;

  public boolean closing = false;

  private GameHost renderer;

  public int slide;

  /**
   * Only ever increased, by updateMenus(), while the menu is listed.
   */
  private long  duration = 250L;

  /**
   * Fixed-box constructor: anchorFlags stays 0, so layout() never moves or resizes the box.
   */
  private ListMenu(String title, int left, int top, int width, int height, GameHost renderer) {
    this.title = title;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.renderer = renderer;
    this.widthFixed = true;
  }

  /**
   * Anchored constructor: layout() computes the box from the anchor point and anchorMode.
   */
  public ListMenu(String title, int anchorX, int anchorY, int anchorMode, GameHost renderer) {
    this.title = title;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.anchorFlags = anchorMode;
    this.renderer = renderer;
  }

  public static ListMenu createFixed(String title, int left, int top, int width, int height, GameHost renderer) {
    // Only title and renderer are used. The menu is anchored at (88, 110) with mode 3 (centred
    // both ways) and a fixed width of 158.
    ListMenu menu = new ListMenu(title, 88, 110, 3, renderer);
    menu.width = 158;
    menu.widthFixed = true;
    return menu;
  }

  public static ListMenu createScrollable(String title, int left, int anchorY, int width, int anchorMode, GameHost renderer) {
    // The left argument is not used; the menu is anchored at x 88 by anchorMode with the given
    // width. Focus -1 goes with scroll-only mode.
    ListMenu menu = new ListMenu(title, 88, anchorY, anchorMode, renderer);
    menu.scrollOnly = true;
    menu.width = width;
    menu.focusIndex = -1;
    menu.widthFixed = true;
    return menu;
  }

  public static ListMenu createScrollOnly(String title, int left, int top, int width, int height, GameHost renderer) {
    // The title argument is not used: the menu has no title and keeps the given box.
    ListMenu menu = new ListMenu(null, left, top, width, height, renderer);
    menu.scrollOnly = true;
    menu.focusIndex = -1;
    return menu;
  }

  public final void addItem(MenuItem item) {
    items.addElement(item);
    // Lays out again only while shown; otherwise show() does the layout.
    if (shown) layout();
  }

  public final void insertItem(MenuItem item, int where) {
    items.insertElementAt(item, where);
    if (shown) layout();
  }

  public final void clearItems() {
    items.removeAllElements();
    if (shown) layout();
  }

  public final void removeItem(MenuItem item) {
    items.removeElement(item);
    if (shown) layout();
  }

  public final MenuItem getItem(int cnt) {
    return (MenuItem) items.elementAt(cnt);
  }

  public final int getItemCount() {
    return items.size();
  }

  public final boolean containsItem(MenuItem item) {
    return items.contains(item);
  }

  public final MenuItem getFocusedItem() {
    return getItem(focusIndex);
  }

  public final int getFocusIndex() {
    return focusIndex;
  }

  /**
   * The index must be in range, because the focused item is read at once. If the item is outside
   * the view, the view scrolls just enough. With scrollOffset 0, viewHeight 60 and an item at top
   * 50 with height 20, its bottom (70) is past 60, so scrollOffset becomes 50 + 20 - 60 = 10.
   */
  public final void setFocusIndex(int index) {
    focusIndex = index;
    elapsed = 0;
    MenuItem activeItem = getFocusedItem();
    boolean visible = (activeItem.top >= scrollOffset && activeItem.top + activeItem.height <= scrollOffset + viewHeight);
    if (!visible) {
      if (activeItem.top < scrollOffset) scrollOffset = activeItem.top;
      if (activeItem.top + activeItem.height >= scrollOffset + viewHeight) scrollOffset = activeItem.top + activeItem.height - viewHeight;
    }
  }

  public final boolean canScrollUp() {
    return (scrollOffset > 0);
  }

  public final boolean canScrollDown() {
    return (scrollOffset + viewHeight < contentHeight);
  }

  public final void show() {
    elapsed = 0;
    closing = false;
    shown = true;
    // Clamps a focus left stale by removed items; an empty list leaves focus at -1.
    if (focusIndex > items.size() - 1) focusIndex = items.size() - 1;
    layout();
    renderer.onShow(this);
    // move this menu to the end of the active list so it is painted last
    int idx = activeMenus.indexOf(this);
    if (idx >= 0) activeMenus.removeElementAt(idx);
    activeMenus.addElement(this);
  }

  public final void hide() {
    // The menu stays listed and painted while the host animates it away; updateMenus() later
    // clears shown and removes it.
    renderer.onHide(this);
    closing = true;
  }

  public final boolean isShown() {
    return shown;
  }

  public static boolean hasActiveMenus() {
    return !activeMenus.isEmpty();
  }

  public static void updateMenus(long msDeltaTime) {
    elapsed += (int) msDeltaTime;
    int i = 0, n = activeMenus.size();
    while (i < n) {
      ListMenu menu = (ListMenu) activeMenus.elementAt(i);
      menu.duration += msDeltaTime;
      menu.renderer.update(menu);
      // a closing menu leaves the active list once its hide animation is done
      if (menu.closing && menu.renderer.isHideFinished(menu)) {
        menu.closing = false;
        menu.shown = false;
        // Stepping i back keeps the loop on the element that moved into slot i.
        activeMenus.removeElementAt(i);
        i--;
        n--;
      }
      i++;
    }
  }

  public static void paintMenus(Graphics g) {
    synchronized (activeMenus) {
      int i = 0, n = activeMenus.size();
      while (i < n) {
        ListMenu menu = (ListMenu) activeMenus.elementAt(i);
        menu.renderer.paint(g, menu);
        i++;
      }
    }
  }

  public final boolean handleInput() {
    return processInput(false);
  }

  /**
   * Handles the pressed keys. Returns true when the focused item was activated or its value changed.
   */
  public final boolean processInput(boolean forceAction) {
    // Input is ignored during the hide animation.
    if (closing) return false;

    if (scrollOnly) {
      // There is nothing to scroll when all content fits.
      if (contentHeight <= viewHeight) return false;
      if (Input.isKeyPressed(2) || Input.isKeyPressed(0)) {
        // Up scrolls one line and left a whole view; down and right do the same forward.
        scrollBy(Input.isKeyPressed(2) ? -renderer.getLineHeight() : -viewHeight);
      } else {
        if (Input.isKeyPressed(3) || Input.isKeyPressed(1)) {
          scrollBy(Input.isKeyPressed(3) ?  renderer.getLineHeight() : viewHeight);
        }
      }
    } else {
      // Up and down wrap around. With 5 items, up from 0 gives (0 + 5 - 1) % 5 = 4, and down from
      // 4 gives 0.
      int itemCount = items.size();

      // Guards against the -1 focus and an empty list, both of which would make getFocusedItem()
      // fail.
      if (focusIndex < 0 || focusIndex >= itemCount) return false;

      if (Input.isKeyPressed(4) || Input.isKeyPressed(9)) {
        MenuItem item = getFocusedItem();
        // only enabled items (or any item when forced) of an activatable type are selected
        if ((item.enabled || forceAction) && (item.type == 0 || item.type == 3 || item.type == 5)) {
          return true;
        }
      }
      else if (Input.isKeyPressed(2)) {
        // up
        setFocusIndex((focusIndex + itemCount - 1) % itemCount);
      } else if (Input.isKeyPressed(3)) {
        // down
        setFocusIndex((focusIndex + 1) % itemCount);
      } else if (Input.isKeyPressed(0)) {
        // left: previous choice or decrease value
        elapsed = 0;
        MenuItem item = getFocusedItem();
        if (item.enabled) {
          if (item.type == 1) {
            // Choice items wrap: left from the first entry selects the last.
            if (--item.selection < 0) item.selection = item.entries.length - 1;
            return true;
          } else if (item.type == 2) {
            // Numeric items keep their value in selection and step it down, never below minValue;
            // true reports the change.
            item.setValue(Math.max(item.selection - item.step, item.minValue));
            return true;
          }
        }
      } else if (Input.isKeyPressed(1)) {
        // right: next choice or increase value
        elapsed = 0;
        MenuItem item = getFocusedItem();
        if (item.enabled) {
          if (item.type == 1) {
            // Right past the last entry wraps to the first.
            if (++item.selection >= item.entries.length) item.selection = 0;
            return true;
          } else if (item.type == 2) {
            // Steps the value up, never above maxValue.
            item.setValue(Math.min(item.selection + item.step, item.maxValue));
            return true;
          }
        }
      }
    }
    return false;
  }

  public static void setClip(int left, int top, int right, int bottom) {
    // left and right are ignored; the horizontal range is always 2..173.
    clipLeft = 2;
    clipTop = top;
    clipRight = 173;
    clipBottom = bottom;
  }

  private void scrollBy(int amount) {
    elapsed = 0;
    scrollOffset += amount;
    // Snaps to an edge when within half a line of it. With line height 12, an upward scroll that
    // lands at 5 (5 ≤ 6) goes to 0. With contentHeight 200 and viewHeight 60, a downward scroll to
    // 135 gives 195 ≥ 194, so the offset becomes 140.
    if (amount < 0 && scrollOffset <= renderer.getLineHeight() / 2) scrollOffset = 0;
    if (amount > 0 && scrollOffset + viewHeight >= contentHeight - renderer.getLineHeight() / 2) scrollOffset = contentHeight - viewHeight;
  }

  /**
   * Order matters here: width must be known before type 3 text is wrapped, and height before the
   * menu is anchored vertically. An auto-width menu has no width yet: its text is wrapped at the
   * widest the clip bounds allow, and the menu then takes the width of its widest line.
   */
  public final void layout() {

    if (anchorFlags != 0) {
      // A fixed-width anchored menu is placed horizontally first, because the wrapping below reads
      // width and the clamp may shrink it.
      if (widthFixed) layoutHorizontal();
    }

    contentHeight = 0;
    // The widest content starts at the title width, so an auto-width menu is never narrower than
    // its title.
    maxItemWidth = renderer.getTitleWidth(this);
    int i = 0;
    while (i < items.size()) {
      MenuItem item = getItem(i);

      // text items are wrapped into lines once
      if (item.type == 3 && item.text != null) {
        // The wrap width excludes the host's side paddings. An auto-width menu wraps at the full
        // clip width, e.g. 176 minus the paddings with the default clip.
        Vector lines = renderer.wrapText(item.text, (widthFixed ? width : clipRight - clipLeft + 1) - (renderer.getPaddingLeft() + renderer.getPaddingRight()));
        String[] arr = new String[lines.size()];
        int j = 0;
        while (true) {
          if (j < arr.length) {
            arr[j] = (String) lines.elementAt(j);
            j++;
          } else {
            break;
          }
        }
        item.entries = arr;

        // Clearing text is what stops later layouts from wrapping again, even if the width
        // changes.
        item.text = null;
      }

      // Each item's top is the sum of the heights of the items before it.
      item.top = contentHeight;
      item.height = renderer.getItemHeight(item);
      contentHeight += item.height;
      if (!widthFixed) {
        int w = renderer.getItemWidth(item);
        if (w > maxItemWidth) maxItemWidth = w;
      }
      i++;
    }

    if (anchorFlags != 0) {
      if (!widthFixed) {
        // minWidth applies only to auto-width menus.
        width = Math.max(maxItemWidth + renderer.getPaddingLeft() + renderer.getPaddingRight(), minWidth);
        layoutHorizontal();
      }

      height = contentHeight + renderer.getHeaderHeight(this) + renderer.getFooterHeight();

      // vertical anchor
      if ((anchorFlags & 16) != 0) {
        top = anchorY;
      } else if ((anchorFlags & 2) != 0) {
        top = anchorY - height / 2;
      } else if ((anchorFlags & 32) != 0) {
        top = anchorY - height;
      }

      // clamp to clip bounds (vertical pass, mirrors horizontal pass)
      if (top < clipTop) {
        top = clipTop;
        if (top + height > clipBottom) height = clipBottom - clipTop + 1;
      } else if (top + height > clipBottom) {
        // Example with clip 0..219: a 100-high menu anchored at top 200 ends past 219, so top
        // becomes 219 - 100 + 1 = 120. A menu taller than the clip is pinned to clipTop and cut to
        // 220.
        top = clipBottom - height + 1;
        if (top < clipTop) {
          top = clipTop;
          height = clipBottom - clipTop + 1;
        }
      }
    }

    // Also applies to fixed boxes, whose height comes from the constructor.
    viewHeight = height - (renderer.getHeaderHeight(this) + renderer.getFooterHeight());

    if (scrollOnly && contentHeight > viewHeight) {
      // Overflow under a quarter line is ignored. With line height 12 and viewHeight 60,
      // contentHeight 62 gives 62 - 3 = 59 ≤ 60 and becomes 60, so no scrolling is offered.
      if (contentHeight - renderer.getLineHeight() / 4 <= viewHeight) contentHeight = viewHeight;
    }

    // clamp scroll offset if content exceeds view
    if (contentHeight > viewHeight && contentHeight - scrollOffset < viewHeight) scrollOffset = contentHeight - viewHeight;
    // After items shrink, the offset is pulled back so the view ends at the content's end
    // (contentHeight 200, viewHeight 60, offset 150 becomes 140). Content that fits is shown from
    // the top.
    if (contentHeight <= viewHeight) scrollOffset = 0;

    // alignment: shift items to fill remaining space
    if (contentHeight < viewHeight) {
      if (align != 16) {
        int offset;
        if (align == 2) {
          offset = (viewHeight - contentHeight) / 2;
        } else {
          offset = viewHeight - contentHeight;
        }
        int k = 0;
        while (k < items.size()) {
          MenuItem item = getItem(k);
          item.top += offset;
          k++;
        }
      }
    }
  }

  private void layoutHorizontal() {
    // Horizontal anchor, followed by the same clamp as the vertical pass. With clip 2..173, a
    // 100-wide menu centred on x 150 starts at 100, ends past 173, and moves to 173 - 100 + 1 =
    // 74.
    if ((anchorFlags & 4) != 0) {
      left = anchorX;
    } else if ((anchorFlags & 1) != 0) {
      left = anchorX - width / 2;
    } else if ((anchorFlags & 8) != 0) {
      left = anchorX - width;
    }
    if (left < clipLeft) {
      left = clipLeft;
      if (left + width > clipRight) width = clipRight - clipLeft + 1;
    } else if (left + width > clipRight) {
      left = clipRight - width + 1;
      if (left < clipLeft) {
        left = clipLeft;
        width = clipRight - clipLeft + 1;
      }
    }
  }

}
