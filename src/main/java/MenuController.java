import javax.microedition.lcdui.Image;

/**
 * Two-state controller: a main list of entries, and a scrollable detail menu for the chosen entry.
 */
public final class MenuController
{

  private final ListMenu            menu;

  private int           state    = 0;

  private ListMenu            subMenu;    // detail menu of the chosen entry

  private boolean       exited    = false;

  /*
   * States: 0 = main menu, 1 = detail menu (subMenu)
   */

  public MenuController()
  {
    // Anchor flags 3 centre the menu on (88, 110).
    menu = new ListMenu(null, 88, 110, 3, Assets.menuStyle);

    // Populate entries from string table 94
    String[] tabLabels = LocaleResources.getStringArray(94);
    for (int i = 0; i < tabLabels.length; i++)
    {
      menu.addItem(MenuItem.create(null, tabLabels[i]));
    }
  }

  public final boolean isExited()
  {
    return exited;
  }

  public final void restart()
  {
    exited = false;
    switchState(0, false);
  }

  // back selects the transition direction (true = backwards)
  private void switchState(int newState, boolean back)
  {
    // The direction is set before leaveState so the hide animation uses it too.
    ScrollDirection.direction = back ? -1 : 1;
    leaveState();

    switch (newState)
    {
    case 0:
      menu.show();
      Assets.setIcons(0, 2);
      break;

    case 1:
        // Build the detail menu for the focused entry
        MenuItem opt;
        int idx = menu.getFocusIndex();
        // The title comes from the same string array as the main entries, indexed by the focused
        // entry.
        subMenu = ListMenu.createScrollable(
          LocaleResources.getStringArray(94)[idx], 88, 110, 161, 3, Assets.menuStyle);
        subMenu.padding = 4;

        switch (idx)
        {
        case 2:
        {
          // entry 2 lists labelled icons, each followed by its description
          String[] labels = LocaleResources.getStringArray(95);
          String[] descriptions = LocaleResources.getStringArray(96);
          // The labels in array 95 and descriptions in array 96 must each hold at least 7 entries.
          subMenu.addItem(opt = MenuItem.create(Assets.getTileImage(1, 0), labels[0]));
          opt.icons = new Image[] {Assets.getTileImage(0, 0)};
          subMenu.addItem(MenuItem.createText(descriptions[0]));
          subMenu.addItem(MenuItem.create(Assets.getTileImage(1, 0), labels[1]));
          subMenu.addItem(MenuItem.createText(descriptions[1]));
          subMenu.addItem(MenuItem.create(Assets.getTileImage(3, 3), labels[2]));
          subMenu.addItem(MenuItem.createText(descriptions[2]));
          subMenu.addItem(MenuItem.create(Assets.getTileImage(3, 2), labels[3]));
          subMenu.addItem(MenuItem.createText(descriptions[3]));
          subMenu.addItem(opt = MenuItem.create(Assets.getTileImage(1, 0), labels[4]));
          opt.icons = new Image[] {Assets.getTileImage(4, 0)};
          subMenu.addItem(MenuItem.createText(descriptions[4]));
          subMenu.addItem(MenuItem.create(Assets.getTileImage(3, 1), labels[5]));
          subMenu.addItem(MenuItem.createText(descriptions[5]));
          subMenu.addItem(MenuItem.create(Assets.getTileImage(3, 4), labels[6]));
          subMenu.addItem(MenuItem.createText(descriptions[6]));
          break;
        }
        default:
        {
          // other entries show a single text
          String[] labels = LocaleResources.getStringArray(97);
          // Array 97 is indexed by the main entry index, so it needs at least as many elements as
          // array 94.
          subMenu.addItem(MenuItem.createText(labels[idx]));
          break;
        }
      }
      subMenu.show();
      Assets.setIcons(-1, 2);
      break;

    default:
      break;
    }

    // The state is stored after leaveState, so leaveState still sees the state being left.
    state = newState;
  }

  private void leaveState()
  {
    switch (state)
    {
    case 0:
      // Leaving main menu — hide it
      menu.hide();
      // The main menu is only hidden, not dropped, so restart can show it again with its focus
      // kept.
      return;

    case 1:
      // Leaving sub‑menu — hide and clear reference
      subMenu.hide();
      subMenu = null;
      break;

    default:
      break;

    }
  }

  public final void update()
  {
    switch (state)
    {
    case 0:
      // Back button (10): exit the menu
      if (Input.isKeyPressed(10))
      {
        // The screen is exited without a switch, so state stays 0 until restart.
        leaveState();
        exited = true;
        return;
      }
      // An activated entry opens its detail menu
      if (menu.handleInput())
      {
        switchState(1, false);
        return;
      }
      break;

    case 1:
      // Back button: return to main menu
      if (Input.isKeyPressed(10))
      {
        switchState(0, true);
        return;
      }
      // The detail menu's result is ignored; it is only scrolled.
      subMenu.handleInput();
      break;

    default:
      break;
    }
  }
}
