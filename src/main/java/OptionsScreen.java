import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Options screen: a list of setting items plus a help page for the
 * focused item. Also reads, writes and resets the stored settings.
 */
public final class OptionsScreen {

    /**
     * Menu item for the sound volume.
     */
    private static MenuItem volumeItem;

    /**
     * Menu item for the menu speed value.
     */
    private static MenuItem menuScrollItem;

    /**
     * Action item without a label; selecting it calls SoundManager.playNext().
     */
    private static MenuItem backItem;

    /**
     * Menu item bound to the SoundManager vibrate setting.
     */
    private static MenuItem musicItem;

    /**
     * Menu item bound to musicEnabled.
     */
    private static MenuItem soundEffectsItem;

    /**
     * Menu item bound to controlsReversed.
     */
    private static MenuItem reverseControlsItem;

    /**
     * Menu item for toggling in-game hints.
     */
    private static MenuItem hintsItem;

    /**
     * Menu item for toggling in-game subtitles.
     */
    private static MenuItem subtitlesItem;

    /**
     * Action item that opens screen 15; listed only outside screen 10.
     */
    private final MenuItem vibrationItem;

    /**
     * Main settings menu list.
     */
    private final ListMenu mainMenu;

    /**
     * Current displayed page state (0 = main list, 1 = dialog/info page).
     */
    private int state = -1;

    /**
     * Selected menu speed index.
     */
    private static int menuSpeed = 0;

    /**
     * Whether background music is enabled.
     */
    private static boolean musicEnabled;

    /**
     * Whether control layout is reversed.
     */
    private static boolean controlsReversed;

    /**
     * Whether hint display is enabled.
     */
    private static boolean hintsEnabled;

    /**
     * Whether subtitle display is enabled.
     */
    private static boolean subtitlesEnabled;

    /**
     * Set once the user leaves the options with the back key.
     */
    private static boolean settingsChanged = false;

    /**
     * Dialog menu used for informational overlays.
     */
    private ListMenu dialogMenu;

    /**
     * Creates the options menu interface and initializes all menu items.
     */
    public OptionsScreen(GameHost gameApp) {

        String[] soundModes = null;
        String[] mainMenuSoundMode = null;

        soundModes = LocaleResources.getStringArray(98);
        mainMenuSoundMode = LocaleResources.getStringArray(99);
        // At sound level 2 the volume choice keeps the first label of list 99 and takes the first
        // label of list 93 as its second option.
        if (SoundManager.getLevel() == 2) {
            mainMenuSoundMode = new String[] { mainMenuSoundMode[0], LocaleResources.getStringArray(93)[0] };
        }

        volumeItem = MenuItem.createChoice(LocaleResources.getString(109), mainMenuSoundMode);

        String[] menuScrollOnly = LocaleResources.getStringArray(100);
        // Only the first two labels of list 100 are offered, so menuScrollItem.selection is 0 or
        // 1.
        menuScrollOnly = new String[] { menuScrollOnly[0], menuScrollOnly[1] };
        menuScrollItem = MenuItem.createChoice(LocaleResources.getString(110), menuScrollOnly);

        backItem = MenuItem.create(null, LocaleResources.getString(111));
        musicItem = MenuItem.createChoice(LocaleResources.getString(112), LocaleResources.getStringArray(93));
        soundEffectsItem = MenuItem.createChoice(LocaleResources.getString(113), LocaleResources.getStringArray(93));
        reverseControlsItem = MenuItem.createChoice(LocaleResources.getString(114), soundModes);
        hintsItem = MenuItem.createChoice(LocaleResources.getString(115), LocaleResources.getStringArray(93));
        subtitlesItem = MenuItem.createChoice(LocaleResources.getString(116), LocaleResources.getStringArray(93));
        vibrationItem = MenuItem.create(null, LocaleResources.getString(117));

        // Items are added in a fixed order; saveSettings inserts backItem again at index 2 to keep
        // it in that position after the first two items.
        mainMenu = new ListMenu(null, 88, 110, 3, gameApp);
        mainMenu.padding = 4;

        mainMenu.addItem(volumeItem);
        mainMenu.addItem(menuScrollItem);
        mainMenu.addItem(backItem);
        mainMenu.addItem(musicItem);
        mainMenu.addItem(soundEffectsItem);
        mainMenu.addItem(reverseControlsItem);
        mainMenu.addItem(hintsItem);
        mainMenu.addItem(subtitlesItem);
        mainMenu.addItem(vibrationItem);
    }

    /**
     * @return true once the user has left the options with the back key
     */
    public static boolean isChanged() {
        return settingsChanged;
    }

    /**
     * Fills the menu items with the current settings and shows the main page.
     */
    public final void saveSettings() {

        // Cleared on every open so isChanged reports only a back-key exit from this session.
        settingsChanged = false;
        OptionsScreen ctx = this;

        // Conditionally insert "Back" item into the menu
        mainMenu.removeItem(backItem);
        // backItem is removed and listed again only on screen 10, so it never appears twice and is
        // hidden elsewhere.
        if (Assets.screenState == 10) {
            ctx.mainMenu.insertItem(backItem, 2);
        }

        // Update menu option states
        volumeItem.selection = SoundManager.getVolume();
        menuScrollItem.selection = menuSpeed;
        // Choice lists use index 0 for on and 1 for off, so each flag maps to 0 when true.
        musicItem.selection = SoundManager.isVibrate() ? 0 : 1;
        soundEffectsItem.selection = musicEnabled ? 0 : 1;
        reverseControlsItem.selection = controlsReversed ? 0 : 1;
        hintsItem.selection = hintsEnabled ? 0 : 1;
        subtitlesItem.selection = subtitlesEnabled ? 0 : 1;

        // List the last item only outside screen 10
        ctx.mainMenu.removeItem(ctx.vibrationItem);
        if (!(Assets.screenState == 10)) {
            ctx.mainMenu.addItem(ctx.vibrationItem);
        }

        // Apply main page
        showPage(0, false);
    }

    /**
     * Shows the specified page of the options UI.
     *
     * @param nextState Target UI page
     * @param animate Indicates whether animation should play when transitioning
     */
    private void showPage(int nextState, boolean animate) {

        String description = null;

        // Sets the transition direction: -1 when animating back, 1 otherwise.
        ScrollDirection.direction = animate ? -1 : 1;
        // Hides the page in state before state is overwritten; the initial state -1 hides nothing.
        leavePage();

        // Configure each screen when entering
        switch (nextState) {
        case 0: // Main settings page
            mainMenu.show();
            Assets.setIcons(4, 2);
            break;
        case 1: // Help/description dialog
            if (mainMenu.getFocusedItem() == volumeItem)
                description = LocaleResources.getString(118);
            else if (mainMenu.getFocusedItem() == menuScrollItem)
                description = LocaleResources.getString(119);
            else if (mainMenu.getFocusedItem() == musicItem)
                description = LocaleResources.getString(120);
            else if (mainMenu.getFocusedItem() == soundEffectsItem)
                description = LocaleResources.getString(121);
            else if (mainMenu.getFocusedItem() == reverseControlsItem)
                description = LocaleResources.getString(122);
            else if (mainMenu.getFocusedItem() == hintsItem)
                description = LocaleResources.getString(123);
            else
                description = LocaleResources.getString(124);

            dialogMenu = Assets.createPopup(LocaleResources.getString(125), description, false);
            dialogMenu.show();
            Assets.setIcons(-1, 2);
            break;
        }
        state = nextState;
    }

    /**
     * Hides the current interface state before switching pages.
     */
    private void leavePage() {

        switch (state) {
        case 0:
            mainMenu.hide();
            break;
        case 1:
            // The dialog is dropped after hiding; showPage(1) builds a new one each time.
            dialogMenu.hide();
            dialogMenu = null;
            break;
        }
    }

    /**
     * Hides the menu and applies the menu values to the settings.
     */
    public final void reloadSettings() {

        mainMenu.hide();
        loadSettings();
    }

    /**
     * Processes user input for the options menu and page transitions.
     */
    public final void handleInput() {

        MenuItem focused = null;

        switch (state) {
        case 0: // Main settings list
            focused = mainMenu.getFocusedItem();

            // Back applies menu values to the settings without reopening a page, leaving state at
            // 0 with the menu hidden.
            if (Input.isKeyPressed(10)) { // Back button
                leavePage();
                loadSettings();
                settingsChanged = true;
            } else if (mainMenu.handleInput()) {

                if (focused == volumeItem) {
                    SoundManager.setVolume(focused.selection);
                } else if (focused == menuScrollItem) {
                    // Speed changes take effect on sound only on screen 10; there selection 1 also
                    // disables backItem.
                    if (Assets.screenState == 10) {
                        SoundManager.setMode(focused.selection);
                        backItem.enabled = focused.selection != 1;
                    }
                } else if (focused == backItem) {
                    SoundManager.playNext();
                } else if (focused == musicItem) {
                    SoundManager.setVibrate(focused.selection == 0);
                }

                // Checked apart from the chain above, so this opens screen 15 and returns before
                // any further handling.
                if (focused == vibrationItem) {
                    Assets.setState(15);
                    return;
                }
            } else {
                if (Input.isKeyPressed(9)) { // Show description page
                    showPage(1, false);
                } else if (focused.type == 0) {
                    Assets.setLeftIcon(0);
                } else {
                    Assets.setLeftIcon(4);
                }
            }
            break;

        case 1: // Dialog help page
            if (Input.isKeyPressed(10)) {
                showPage(0, true);
            } else {
                dialogMenu.handleInput();
            }
            break;
        }

        return;
    }

    /**
     * @return the stored menu speed index
     */
    public static int getDifficulty() {
        return menuSpeed;
    }

    /**
     * @return true if music is currently enabled
     */
    public static boolean isMusicOn() {
        return musicEnabled;
    }

    /**
     * @return 1 if controls are reversed, otherwise 2
     */
    public static int getHandedness() {
        return controlsReversed ? 1 : 2;
    }

    /**
     * @return true if hints are enabled
     */
    public static boolean isHintsOn() {
        return hintsEnabled;
    }

    /**
     * @return true if subtitles are enabled
     */
    public static boolean isSubtitlesOn() {
        return subtitlesEnabled;
    }

    /**
     * Loads internal UI values into runtime configuration variables.
     */
    private static void loadSettings() {

        // Choice index 0 maps to true, the inverse of the mapping used in saveSettings.
        menuSpeed = menuScrollItem.selection;
        musicEnabled = soundEffectsItem.selection == 0;
        controlsReversed = reverseControlsItem.selection == 0;
        hintsEnabled = hintsItem.selection == 0;
        subtitlesEnabled = subtitlesItem.selection == 0;
    }

    /**
     * Loads saved settings from a persistent input stream.
     *
     * @param in DataInputStream to read configuration from
     * @throws IOException if reading fails
     */
    public static void readSettings(DataInputStream in) throws IOException {

        // Field order must match writeSettings exactly: four booleans, volume byte, speed byte,
        // vibrate boolean.
        musicEnabled = in.readBoolean();
        controlsReversed = in.readBoolean();
        hintsEnabled = in.readBoolean();
        subtitlesEnabled = in.readBoolean();

        SoundManager.setVolume(in.readByte());
        menuSpeed = in.readByte();
        SoundManager.setVibrate(in.readBoolean());
    }

    /**
     * Saves current settings into a persistent output stream.
     *
     * @param out DataOutputStream to write configuration to
     * @throws IOException if writing fails
     */
    public static void writeSettings(DataOutputStream out) throws IOException {

        out.writeBoolean(musicEnabled);
        out.writeBoolean(controlsReversed);
        out.writeBoolean(hintsEnabled);
        out.writeBoolean(subtitlesEnabled);

        // Volume and menu speed are written as single bytes, so only their low 8 bits are stored.
        out.writeByte(SoundManager.getVolume());
        out.writeByte(menuSpeed);
        out.writeBoolean(SoundManager.isVibrate());
    }

    /**
     * Resets all in-memory settings to default values.
     */
    public static void resetSettings() {

        menuSpeed = 0;
        musicEnabled = false;
        // Reversed controls default to on, so getHandedness returns 1 after a reset.
        controlsReversed = true;
        hintsEnabled = true;
        subtitlesEnabled = true;
    }
}
