import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game set-up (screen 7) for the players of the player list: board, start mode, fish layout and
 * the starting player. The values are static so the settings record keeps them and startGame
 * reads them.
 */
public final class SoundMenu {

    /**
     * Board size for Geometry.of: 0 small, 1 medium, 2 large.
     */
    private static int board;

    /**
     * 0: players place their penguins in turn, 1: penguins placed at random.
     */
    private static int startMode;

    /**
     * True: fish dealt at random, false: the board's fixed layout.
     */
    private static boolean randomStart;

    /**
     * Index of the starting player, -1 for a random one.
     */
    private static int firstPlayer;

    private final ListMenu menu;

    private final MenuItem startItem;

    private final MenuItem boardItem;

    private final MenuItem modeItem;

    private final MenuItem fishItem;

    private final MenuItem firstItem;

    public SoundMenu(GameHost host) {
        startItem = MenuItem.create(null, LocaleResources.getString(86));
        boardItem = MenuItem.createChoice(LocaleResources.getString(87), LocaleResources.getStringArray(90));
        modeItem = MenuItem.createChoice(LocaleResources.getString(88), LocaleResources.getStringArray(91));
        fishItem = MenuItem.createChoice(LocaleResources.getString(89), LocaleResources.getStringArray(92));
        // The player names are added by open.
        firstItem = MenuItem.createChoice(LocaleResources.getString(90), new String[] { LocaleResources.getString(91) });

        menu = new ListMenu(LocaleResources.getString(85), 88, 110, 3, host);
        menu.padding = 4;
        menu.addItem(startItem);
        menu.addItem(boardItem);
        menu.addItem(modeItem);
        menu.addItem(fishItem);
        menu.addItem(firstItem);
    }

    /**
     * Shows the set-up; choice 0 of the starting player is "Random", choice k + 1 is player k.
     */
    public final void open(String[] playerNames) {
        String[] names = new String[playerNames.length + 1];
        names[0] = LocaleResources.getString(91);
        for (int i = 0; i < playerNames.length; i++) {
            names[i + 1] = playerNames[i];
        }
        // The list may have fewer players than when the starting player was chosen.
        if (firstPlayer >= playerNames.length) {
            // A chosen player 2 (third) with two players left becomes player 1, the last; an empty
            // list gives -1, Random.
            firstPlayer = playerNames.length - 1;
        }
        firstItem.entries = names;

        boardItem.selection = board;
        modeItem.selection = startMode;
        // Choice 0 is the random fish, as index 0 means on in the options.
        fishItem.selection = randomStart ? 0 : 1;
        // Shifted by one for the Random choice: -1 shows choice 0, player 0 choice 1.
        firstItem.selection = firstPlayer + 1;

        // Forward screens scroll with 1, going back with -1.
        ScrollDirection.direction = 1;
        menu.show();
        Assets.setIcons(0, 2);
    }

    public final void handleKeys() {
        // Key 10 goes back to the player list without starting.
        if (Input.isKeyPressed(10)) {
            ScrollDirection.direction = -1;
            menu.hide();
            Assets.setScreen(Assets.GAME_SETTINGS_RINGTONES, true);
            return;
        }
        // Captured before handleInput, as the other screens do.
        MenuItem focused = menu.getFocusedItem();
        // The choices are copied into the statics after every handled key, so leaving by back
        // keeps them too.
        if (menu.handleInput()) {
            if (focused == startItem) {
                ScrollDirection.direction = 1;
                menu.hide();
                Assets.startGame();
                return;
            }
            board = boardItem.selection;
            startMode = modeItem.selection;
            randomStart = fishItem.selection == 0;
            // Undoes the shift of open: choice 0 gives -1.
            firstPlayer = firstItem.selection - 1;
        }
        // Only the start item is selected with ok; the choices change with left and right.
        Assets.setLeftIcon(menu.getFocusedItem() == startItem ? 0 : -1);
    }

    /**
     * The menu is painted with the other menus; nothing else is drawn.
     */
    public final void paint() {
    }

    public static int getStartMode() {
        return startMode;
    }

    public static int getBoard() {
        return board;
    }

    public static boolean isRandomStart() {
        return randomStart;
    }

    public static int getFirstPlayer() {
        return firstPlayer;
    }

    /**
     * Field order must match writeSettings: board, start mode, random start, starting player.
     */
    public static void readSettings(DataInputStream in) throws IOException {
        // readByte is signed, so the -1 written for a random starting player comes back as -1.
        board = in.readByte();
        startMode = in.readByte();
        randomStart = in.readBoolean();
        firstPlayer = in.readByte();
    }

    public static void writeSettings(DataOutputStream out) throws IOException {
        out.writeByte(board);
        out.writeByte(startMode);
        out.writeBoolean(randomStart);
        out.writeByte(firstPlayer);
    }

    public static void resetDefaults() {
        // Medium board, penguins placed in turn, random fish, random starting player.
        board = 1;
        startMode = 0;
        randomStart = true;
        firstPlayer = -1;
    }
}
