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
     * Menu item for the game sound mode.
     */
    private static MenuItem gameSoundItem;

    /**
     * Action item without a label; selecting it calls SoundManager.playNext().
     */
    private static MenuItem nextTrackItem;

    /**
     * Menu item bound to the SoundManager vibrate setting.
     */
    private static MenuItem vibrationItem;

    /**
     * Menu item bound to quickSelect.
     */
    private static MenuItem quickSelectItem;

    /**
     * Menu item bound to slowSlides.
     */
    private static MenuItem speedItem;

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
    private final MenuItem languageItem;

    /**
     * Main settings menu list.
     */
    private final ListMenu mainMenu;

    /**
     * Current displayed page state (0 = main list, 1 = dialog/info page).
     */
    private int state = -1;

    /**
     * Selected game sound mode.
     */
    private static int gameSoundMode = 0;

    /**
     * Whether quick select is on: left/right step through the choices.
     */
    private static boolean quickSelect;

    /**
     * Whether the penguins slide slowly.
     */
    private static boolean slowSlides;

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
    public OptionsScreen(GameHost host) {

        String[] speeds = null;
        String[] volumeLevels = null;

        speeds = LocaleResources.getStringArray(98);
        volumeLevels = LocaleResources.getStringArray(99);
        // At sound level 2 the volume choice keeps the first label of list 99 and takes the first
        // label of list 93 as its second option.
        if (SoundManager.getLevelCount() == 2) {
            volumeLevels = new String[] { volumeLevels[0], LocaleResources.getStringArray(93)[0] };
        }

        volumeItem = MenuItem.createChoice(LocaleResources.getString(109), volumeLevels);

        String[] gameSoundModes = LocaleResources.getStringArray(100);
        // Only the first two labels of list 100 are offered, so gameSoundItem.selection is 0 or
        // 1.
        gameSoundModes = new String[] { gameSoundModes[0], gameSoundModes[1] };
        gameSoundItem = MenuItem.createChoice(LocaleResources.getString(110), gameSoundModes);

        nextTrackItem = MenuItem.create(null, LocaleResources.getString(111));
        vibrationItem = MenuItem.createChoice(LocaleResources.getString(112), LocaleResources.getStringArray(93));
        quickSelectItem = MenuItem.createChoice(LocaleResources.getString(113), LocaleResources.getStringArray(93));
        speedItem = MenuItem.createChoice(LocaleResources.getString(114), speeds);
        hintsItem = MenuItem.createChoice(LocaleResources.getString(115), LocaleResources.getStringArray(93));
        subtitlesItem = MenuItem.createChoice(LocaleResources.getString(116), LocaleResources.getStringArray(93));
        languageItem = MenuItem.create(null, LocaleResources.getString(117));

        // Items are added in a fixed order; open inserts nextTrackItem again at index 2 to keep
        // it in that position after the first two items.
        mainMenu = new ListMenu(null, 88, 110, 3, host);
        mainMenu.padding = 4;

        mainMenu.addItem(volumeItem);
        mainMenu.addItem(gameSoundItem);
        mainMenu.addItem(nextTrackItem);
        mainMenu.addItem(vibrationItem);
        mainMenu.addItem(quickSelectItem);
        mainMenu.addItem(speedItem);
        mainMenu.addItem(hintsItem);
        mainMenu.addItem(subtitlesItem);
        mainMenu.addItem(languageItem);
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
    public final void open() {

        // Cleared on every open so isChanged reports only a back-key exit from this session.
        settingsChanged = false;

        // Conditionally insert the "Next track" item into the menu
        mainMenu.removeItem(nextTrackItem);
        // nextTrackItem is removed and listed again only on screen 10, so it never appears twice
        // and is hidden elsewhere.
        if (Assets.screenState == Assets.GAME_PLAYING) {
            mainMenu.insertItem(nextTrackItem, 2);
        }

        // Update menu option states
        volumeItem.selection = SoundManager.getVolume();
        gameSoundItem.selection = gameSoundMode;
        // Choice lists use index 0 for on and 1 for off, so each flag maps to 0 when true.
        vibrationItem.selection = SoundManager.isVibrate() ? 0 : 1;
        quickSelectItem.selection = quickSelect ? 0 : 1;
        speedItem.selection = slowSlides ? 0 : 1;
        hintsItem.selection = hintsEnabled ? 0 : 1;
        subtitlesItem.selection = subtitlesEnabled ? 0 : 1;

        // List the last item only outside screen 10
        mainMenu.removeItem(languageItem);
        if (!(Assets.screenState == Assets.GAME_PLAYING)) {
            mainMenu.addItem(languageItem);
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
            else if (mainMenu.getFocusedItem() == gameSoundItem)
                description = LocaleResources.getString(119);
            else if (mainMenu.getFocusedItem() == vibrationItem)
                description = LocaleResources.getString(120);
            else if (mainMenu.getFocusedItem() == quickSelectItem)
                description = LocaleResources.getString(121);
            else if (mainMenu.getFocusedItem() == speedItem)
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
    public final void close() {

        mainMenu.hide();
        applySettings();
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
                applySettings();
                settingsChanged = true;
            } else if (mainMenu.handleInput()) {

                if (focused == volumeItem) {
                    SoundManager.setVolume(focused.selection);
                } else if (focused == gameSoundItem) {
                    // Game sound changes take effect only on screen 10; there selection 1 also
                    // disables nextTrackItem.
                    if (Assets.screenState == Assets.GAME_PLAYING) {
                        SoundManager.setMode(focused.selection);
                        nextTrackItem.enabled = focused.selection != 1;
                    }
                } else if (focused == nextTrackItem) {
                    SoundManager.playNext();
                } else if (focused == vibrationItem) {
                    SoundManager.setVibrate(focused.selection == 0);
                }

                // Checked apart from the chain above, so this opens screen 15 and returns before
                // any further handling.
                if (focused == languageItem) {
                    Assets.setState(Assets.GAME_RELOADING);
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
     * @return the stored game sound mode
     */
    public static int getGameSoundMode() {
        return gameSoundMode;
    }

    /**
     * @return true if quick select is on
     */
    public static boolean isQuickSelectOn() {
        return quickSelect;
    }

    /**
     * @return 1 if the penguins slide slowly, otherwise 2: the steps a slide moves each frame
     */
    public static int getSlideSpeed() {
        return slowSlides ? 1 : 2;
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
    private static void applySettings() {

        // Choice index 0 maps to true, the inverse of the mapping used in open.
        gameSoundMode = gameSoundItem.selection;
        quickSelect = quickSelectItem.selection == 0;
        slowSlides = speedItem.selection == 0;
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

        // Field order must match writeSettings: four booleans, volume byte, game sound byte,
        // vibrate boolean.
        quickSelect = in.readBoolean();
        slowSlides = in.readBoolean();
        hintsEnabled = in.readBoolean();
        subtitlesEnabled = in.readBoolean();

        SoundManager.setVolume(in.readByte());
        gameSoundMode = in.readByte();
        SoundManager.setVibrate(in.readBoolean());
    }

    /**
     * Saves current settings into a persistent output stream.
     *
     * @param out DataOutputStream to write configuration to
     * @throws IOException if writing fails
     */
    public static void writeSettings(DataOutputStream out) throws IOException {

        out.writeBoolean(quickSelect);
        out.writeBoolean(slowSlides);
        out.writeBoolean(hintsEnabled);
        out.writeBoolean(subtitlesEnabled);

        // Volume and game sound mode are written as single bytes, so only their low 8 bits are
        // stored.
        out.writeByte(SoundManager.getVolume());
        out.writeByte(gameSoundMode);
        out.writeBoolean(SoundManager.isVibrate());
    }

    /**
     * Resets all in-memory settings to default values.
     */
    public static void resetSettings() {

        gameSoundMode = 0;
        quickSelect = false;
        // Slow slides default to on, so getSlideSpeed returns 1 after a reset.
        slowSlides = true;
        hintsEnabled = true;
        subtitlesEnabled = true;
    }
}
