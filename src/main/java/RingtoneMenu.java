/*
 * Edits four player slots held in static arrays; each slot has a type (0, 1 or 2), a name, a
 * portrait value and a sound index. Slots of type 2 are left out of getPlayerNames and buildItems.
 * Each instance is a state machine: handleKeys reads input for the current state, paint draws it,
 * and switchState moves between the main list (0), a help popup (1), type selection (2), a sound
 * wheel (3), a portrait wheel (4) and name entry (5). Edits reach the static arrays through
 * leaveState, which switchState calls on every transition.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RingtoneMenu {
    private ListMenu mainMenu;
    private ListMenu helpPopup;
    private ListMenu captionMenu;
    private ListMenu wheelMenu;
    private MenuItem firstItem;
    private MenuItem secondItem;
    private MenuItem[] slotItems = new MenuItem[4];
    /**
     * Current state, 0 to 5; it starts at 0, so the first switchState hides the main list before
     * showing it again.
     */
    private int state;
    private final TextRenderer renderer;
    private String[] captions;
    /**
     * Static, so they are shared by every instance and by the static helpers; each array holds one
     * entry per slot, index 0 to 3.
     */
    private static int[] slotTypes = new int[4];
    private static String[] slotNames = new String[4];
    private static int[] slotValues = new int[4];
    /**
     * Set by each constructor; getPlayerNames and buildItems index it through soundIndexes, so an
     * instance must have been built before they run.
     */
    private static String[] soundNames;
    private static int[] soundIndexes = new int[4];
    private final String[] wheelNames;
    /**
     * Slot being edited, set by selectItem; states 2 to 5 index the static arrays with it.
     */
    private int slotIndex = -1;
    /**
     * Position on the nine-entry wheel, shared by the sound wheel (state 3) and the portrait wheel
     * (state 4).
     */
    private int wheelIndex = -1;
    /**
     * Name shown in state 3 and edited in state 5; on leaving state 5 it is written into
     * slotNames.
     */
    private String pendingName;
    /**
     * Accumulates frameDelta for the cursor blink in state 5.
     */
    private int blinkTimer;
    private final int sidePadding;
    private final int wheelY;
    private final int labelX;
    private final int valueX;
    private final int captionY;
    private final int valueY;

    public RingtoneMenu(GameHost host, TextRenderer renderer) {
        this.renderer = renderer;
        this.captions = new String[]{
                LocaleResources.getString(128),
                LocaleResources.getString(130),
                LocaleResources.getString(131)
        };

        // Load default names and fill in empty slot names
        String[] defaultNames = LocaleResources.getStringArray(101);
        // Empty names are replaced by the localized defaults. Every entry must be non-null here,
        // so load or resetDefaults has to run before the first construction.
        for (int i = 0; i < slotNames.length; i++) {
            if (slotNames[i].length() == 0) {
                slotNames[i] = defaultNames[i];
            }
        }

        soundNames = LocaleResources.getStringArray(87);
        wheelNames = LocaleResources.getStringArray(102);

        // Main slot selection menu
        ListMenu mainMenu = new ListMenu(null, 88, 110, 3, host);
        mainMenu.padding = 4;
        this.firstItem = MenuItem.create(null, LocaleResources.getString(126));
        this.secondItem = MenuItem.create(null, LocaleResources.getString(127));
        // Each slot row has a one-element entries array; switchState(0) fills that entry with the
        // caption for the slot's type.
        slotItems[0] = MenuItem.createMultiLine("", new String[1]);
        slotItems[0].style = 1;
        slotItems[1] = MenuItem.createMultiLine("", new String[1]);
        slotItems[1].style = 1;
        slotItems[2] = MenuItem.createMultiLine("", new String[1]);
        slotItems[2].style = 1;
        slotItems[3] = MenuItem.createMultiLine("", new String[1]);
        slotItems[3].style = 1;
        mainMenu.addItem(this.firstItem);
        mainMenu.addItem(this.secondItem);
        mainMenu.addItem(slotItems[0]);
        mainMenu.addItem(slotItems[1]);
        mainMenu.addItem(slotItems[2]);
        mainMenu.addItem(slotItems[3]);
        this.mainMenu = mainMenu;

        // Layout dimensions
        this.sidePadding = this.renderer.lineHeight / 3;
        // Rows stack down from the top. With lineHeight 15, sidePadding is 5 and captionY is 10 +
        // 15 = 25. A 40-pixel portrait then gives wheelY 45 (its centre) and valueY 45 + 20 + 5 =
        // 70.
        this.captionY = (this.sidePadding << 1) + this.renderer.lineHeight;
        int wheelHalf = Assets.getPortrait(0, true).getHeight() >> 1;
        this.wheelY = this.captionY + wheelHalf;
        this.valueY = this.wheelY + wheelHalf + this.sidePadding;
        this.labelX = this.sidePadding;
        this.valueX = 169;

        // Detail menu for the selected wheel entry
        int wheelMenuY = this.valueY + this.renderer.lineHeight + this.sidePadding;
        // The detail list starts one text line plus padding below the value row, and ends 2 pixels
        // above gui image 5, measured up from y 220.
        int wheelMenuHeight = 220 - Assets.getGuiImage(5).getHeight() - 2 - wheelMenuY;
        this.wheelMenu = ListMenu.createScrollOnly(null, 7, wheelMenuY, 161, wheelMenuHeight, host);
        this.wheelMenu.padding = 4;

        // Caption menu for type selection
        this.captionMenu = ListMenu.createScrollable(null, 88, ListMenu.clipTop, 161, 17, host);
        this.captionMenu.padding = 4;
    }

    public static int firstPortrait() {
        return slotValues[0];
    }

    public static String[] getPlayerNames() {
        String[] names = null;
        int count = 0;

        // Count slots whose type is not 2
        for (int i = 0; i < slotTypes.length; i++) {
            // Type 2 slots are skipped: types {0, 1, 2, 2} give two names, slotNames[0] and
            // soundNames[soundIndexes[1]].
            count += slotTypes[i] != 2 ? 1 : 0;
        }

        names = new String[count];
        int index = 0;

        // Populate names
        for (int i = 0; i < slotTypes.length; i++) {
            // Type 0 contributes its typed name and type 1 the name of its sound entry, in slot
            // order.
            switch (slotTypes[i]) {
                case 0:
                    names[index++] = slotNames[i];
                    break;
                case 1:
                    names[index++] = soundNames[soundIndexes[i]];
                    break;
            }
        }

        return names;
    }

    /**
     * Same count and order as getPlayerNames, so items[k] pairs with name k.
     */
    public static Item[] buildItems() {
        int count = 0;

        // Count slots whose type is not 2
        for (int i = 0; i < slotTypes.length; i++) {
            count += slotTypes[i] != 2 ? 1 : 0;
        }

        // Profile.penguinsByCount must have an entry for every count from 0 to 4.
        int penguins = Profile.penguinsByCount[count];
        Item[] items = new Item[count];
        int index = 0;

        // Create items for each slot
        for (int i = 0; i < slotTypes.length; i++) {
            Item item = null;
            switch (slotTypes[i]) {
                case 0:
                    // Type 0 slots become TextItem with their portrait value, and type 1 slots
                    // become SoundItem with their sound index; every item gets the same penguins
                    // value.
                    item = new TextItem(slotNames[i], penguins, slotValues[i]);
                    items[index++] = item;
                    break;
                case 1:
                    item = new SoundItem(soundNames[soundIndexes[i]], penguins, soundIndexes[i]);
                    items[index++] = item;
                    break;
            }
        }

        return items;
    }

    public final void open(int profileIndex, boolean direction) {
        // Enters the main list. direction becomes the reverse flag, which sets
        // ScrollDirection.direction to -1 when true; profileIndex is not read.
        this.switchState(0, direction);
    }

    public static void load(DataInputStream dis) throws IOException {
        // The layout is four (UTF name, byte portrait) pairs, then four type bytes, then four
        // sound-index bytes; save writes the same order. readByte is signed, so only values -128
        // to 127 round-trip.
        for (int i = 0; i < slotNames.length; i++) {
            slotNames[i] = dis.readUTF();
            slotValues[i] = dis.readByte();
        }
        for (int i = 0; i < slotTypes.length; i++) {
            slotTypes[i] = dis.readByte();
        }
        for (int i = 0; i < soundIndexes.length; i++) {
            soundIndexes[i] = dis.readByte();
        }
    }

    public static void save(DataOutputStream dos) throws IOException {
        for (int i = 0; i < slotNames.length; i++) {
            dos.writeUTF(slotNames[i]);
            dos.writeByte(slotValues[i]);
        }
        for (int i = 0; i < slotTypes.length; i++) {
            dos.writeByte(slotTypes[i]);
        }
        for (int i = 0; i < soundIndexes.length; i++) {
            dos.writeByte(soundIndexes[i]);
        }
    }

    public final void handleKeys() {
        switch (this.state) {
            case 0:
                // Main menu state
                if (Input.isKeyPressed(10)) {
                    // Key 10 leaves for screen 4 without entering another state, so leaveState
                    // alone hides the list.
                    this.leaveState();
                    Assets.setScreen(4, true);
                    break;
                }
                // Read before mainMenu.handleInput runs, so the branches below act on the item
                // that was focused when the input arrived.
                MenuItem focused = this.mainMenu.getFocusedItem();
                if (this.mainMenu.handleInput()) {
                    // When the list reports a selection, the first item leaves for state 7, the
                    // second opens the help popup, and a slot row opens its editor.
                    if (focused == this.firstItem) {
                        this.leaveState();
                        Assets.setState(7);
                    } else if (focused == this.secondItem) {
                        this.switchState(1, false);
                    } else {
                        this.selectItem(focused);
                    }
                } else {
                    // Otherwise keys 9 and 4 also open the focused slot; with no key pressed, the
                    // left icon is 0 on the first two items and 5 on a slot row.
                    if (Input.isKeyPressed(9) || Input.isKeyPressed(4)) {
                        this.selectItem(focused);
                    } else if (focused == this.firstItem || focused == this.secondItem) {
                        Assets.setLeftIcon(0);
                        break;
                    } else {
                        Assets.setLeftIcon(5);
                        break;
                    }
                    break;
                }
                break;
            case 1:
                // Text panel state
                if (Input.isKeyPressed(10)) {
                    this.switchState(0, true);
                    break;
                }
                // The popup only consumes input here; key 10 is the way back from state 1.
                this.helpPopup.handleInput();
                break;
            case 2:
                // Slot type selection state
                if (Input.isKeyPressed(10)) {
                    this.switchState(0, true);
                    break;
                }
                if (Input.isKeyPressed(9) || Input.isKeyPressed(4)) {
                    // Confirming moves on according to the slot's current type: 0 goes to the
                    // portrait wheel, 1 to the sound wheel, and 2 straight back to the list.
                    switch (slotTypes[slotIndex]) {
                        case 0:
                            this.switchState(4, false);
                            break;
                        case 1:
                            this.switchState(3, false);
                            break;
                        case 2:
                            this.switchState(0, true);
                            break;
                    }
                } else if (Input.isKeyPressed(0)) {
                    // Types wrap: slots 0 and 1 use 0 to 1, slots 2 and 3 use 0 to 2. For example,
                    // slot 3 at type 0 going down gives -1, which wraps to 2. The change is
                    // written to slotTypes at once, so it stays even if key 10 then returns to the
                    // list.
                    if (--slotTypes[this.slotIndex] < 0) {
                        slotTypes[this.slotIndex] = this.slotIndex >= 2 ? 2 : 1;
                    }
                    this.updateCaption(slotTypes[this.slotIndex]);
                    break;
                } else if (Input.isKeyPressed(1)) {
                    // Upward example: slot 1 at type 1 becomes 2, above its limit of 1, so it
                    // wraps to 0.
                    if (++slotTypes[this.slotIndex] > (this.slotIndex >= 2 ? 2 : 1)) {
                        slotTypes[this.slotIndex] = 0;
                    }
                    this.updateCaption(slotTypes[this.slotIndex]);
                    break;
                } else {
                    this.captionMenu.handleInput();
                    break;
                }
                break;
            case 3:
                // Sound wheel selection state
                if (!Input.isKeyPressed(9) && !Input.isKeyPressed(4)) {
                    // Each wheel step refreshes the shown name and the detail list; entry 8 on a
                    // locked profile shows left icon 4 instead of 0.
                    if (this.scrollWheel()) {
                        this.pendingName = soundNames[wheelIndex];
                        this.buildWheelItem();
                        if (wheelIndex == 8 && !Profile.isUnlocked()) {
                            Assets.setLeftIcon(4);
                            break;
                        } else {
                            Assets.setLeftIcon(0);
                            break;
                        }
                    }
                    this.wheelMenu.handleInput();
                } else {
                    // Entry 8 cannot be confirmed on a locked profile, so the popup is shown and
                    // the state stays 3. Otherwise returning to state 0 stores the wheel index
                    // into soundIndexes through leaveState.
                    if (wheelIndex == 8 && !Profile.isUnlocked()) {
                        Assets.showPopup(LocaleResources.getString(127), LocaleResources.getString(135));
                        break;
                    }
                    this.switchState(0, true);
                }
                break;
            case 4:
                // Image wheel selection state
                if (Input.isKeyPressed(9) || Input.isKeyPressed(4)) {
                    // Same lock rule as the sound wheel; confirming moves to name entry, and
                    // leaveState stores the wheel index as the slot's portrait value.
                    if (wheelIndex == 8 && !Profile.isUnlocked()) {
                        Assets.showPopup(LocaleResources.getString(127), LocaleResources.getString(132));
                    } else {
                        this.switchState(5, false);
                    }
                }
                // Scrolling here only changes the left icon; paint reads the portrait from
                // wheelIndex.
                if (this.scrollWheel()) {
                    if (wheelIndex == 8 && !Profile.isUnlocked()) {
                        Assets.setLeftIcon(4);
                    } else {
                        Assets.setLeftIcon(0);
                    }
                }
                break;
            case 5:
                // Text input state
                String inputText = Input.getText();
                // inputText is read before handleTextInput runs. A confirm is taken only when
                // handleTextInput returns false, and an empty text shows a popup instead of
                // leaving.
                if ((!Input.handleTextInput(Assets.frameDelta))
                        && (Input.isKeyPressed(9) || Input.isKeyPressed(4))) {
                    if (inputText.length() < 1) {
                        Assets.showPopup(LocaleResources.getString(133), LocaleResources.getString(134));
                        break;
                    } else {
                        // The committed text becomes pendingName, which leaveState stores in
                        // slotNames during switchState(0).
                        this.pendingName = Input.getCommittedText();
                        this.switchState(0, true);
                        break;
                    }
                }
                // Left icon 4 while the text is empty, 0 once it has a character.
                if (inputText.length() < 1) {
                    Assets.setLeftIcon(4);
                    break;
                }
                Assets.setLeftIcon(0);
                break;
        }
    }

    private void selectItem(MenuItem item) {
        // Slot 0 goes straight to the portrait wheel, so its type is never changed here; the other
        // slots pass through type selection first.
        for (int i = 0; i < this.slotItems.length; ++i) {
            if (item != this.slotItems[i]) {
                continue;
            }
            this.slotIndex = i;
            if (i == 0) {
                this.switchState(4, false);
                continue;
            }
            this.switchState(2, false);
        }
    }

    private boolean scrollWheel() {
        if (Input.isKeyPressed(0)) {
            // Nine entries with wrap: from 0, key 0 gives (0 - 1 + 9) % 9 = 8, and from 8, key 1
            // gives 0.
            this.wheelIndex = (this.wheelIndex - 1 + 9) % 9;
            return true;
        }
        if (Input.isKeyPressed(1)) {
            this.wheelIndex = (this.wheelIndex + 1) % 9;
            return true;
        }
        return false;
    }

    public final void paint() {
        Graphics gfx = Assets.screenGraphics;
        switch (this.state) {
            case 0:
                // This method draws only states 2 to 5; the list and popup of states 0 and 1 are
                // brought up by the show calls in switchState.
                break;
            case 1:
                break;
            case 2:
                Assets.menuStyle.paint(gfx, this.captionMenu);
                break;
            case 3:
                // Graphics anchors: 17 is HCENTER|TOP, 20 is LEFT|TOP and 24 is RIGHT|TOP. The
                // title is centred on x 88, the label starts at labelX, and the name ends at
                // valueX.
                this.renderer.drawString(gfx, LocaleResources.getString(139), 88, this.sidePadding, 17);
                this.drawWheel(true);
                this.renderer.drawString(gfx, LocaleResources.getString(140), this.labelX, this.valueY, 20);
                this.renderer.drawString(gfx, this.pendingName, this.valueX, this.valueY, 24);
                break;
            case 4:
                this.renderer.drawString(gfx, LocaleResources.getString(136), 88, this.sidePadding, 17);
                this.drawWheel(true);
                break;
            case 5:
                String inputText;
                int rightPadding;
                int textWidth;
                int topMargin;
                int y;
                int cursorOffset;
                this.renderer.drawString(gfx, LocaleResources.getString(137), 88, this.sidePadding, 17);
                this.drawWheel(false);
                topMargin = this.sidePadding;
                // Text starts at twice sidePadding. The mode name is right-aligned at sidePadding
                // + rightPadding, which works out to 176 - sidePadding, one line plus padding
                // below valueY.
                rightPadding = 176 - (this.sidePadding << 1);
                textWidth = this.renderer.lineHeight + this.sidePadding;
                y = this.valueY;
                inputText = Input.getText();
                this.renderer.drawString(gfx, inputText, topMargin << 1, y, 20);
                // The pending character and the cursor stand just after the text.
                cursorOffset = this.renderer.stringWidth(inputText);
                if (Input.getPendingChar() != null) {
                    this.renderer.drawString(gfx, Input.getPendingChar(), (topMargin << 1) + cursorOffset, y, 20);
                }
                // The counter wraps at 500, and the cursor shows while it is below 250. For
                // example, 480 plus a delta of 40 gives 520, which wraps to 20, so the cursor is
                // drawn.
                this.blinkTimer = (int) (this.blinkTimer + Assets.frameDelta);
                if (this.blinkTimer > 500) {
                    this.blinkTimer -= 500;
                }
                if (this.blinkTimer < 250) {
                    this.renderer.drawString(gfx, LocaleResources.getString(138), (topMargin << 1) + cursorOffset, y, 20);
                }
                this.renderer.drawString(gfx, Input.modeNames[Input.getMode()], topMargin + rightPadding, this.valueY + textWidth, 24);
                break;
        }
    }

    private void drawWheel(boolean showArrows) {
        // Anchor 3 centres the large portrait on x 88. Anchors 10 and 6 place the arrows' right
        // and left edges arrowGap outside its half width, which is taken from portrait 0.
        Assets.screenGraphics.drawImage(Assets.getPortrait(wheelIndex, true), 88, wheelY, 3);
        int imgHalfW = Assets.getPortrait(0, true).getWidth() / 2;
        if (showArrows) {
            Assets.screenGraphics.drawImage(Assets.getGuiImage(15), 88 - imgHalfW - Assets.arrowGap, this.wheelY, 10);
            Assets.screenGraphics.drawImage(Assets.getGuiImage(16), 88 + imgHalfW + Assets.arrowGap, this.wheelY, 6);
        }
        // Three small portraits fill each side, spaced a quarter of the room left of the large
        // image; a half width of 20 gives (88 - 20) / 4 = 17. The left side shows wheelIndex - 3
        // to - 1 from left to right, and the right side shows + 3 to + 1 from the edge inward,
        // both wrapped modulo 9. At index 1 the leftmost is (1 - 3 + 9) % 9 = 7.
        int spacing = (88 - imgHalfW) / 4;
        int xPos = this.sidePadding + spacing / 2;
        int i = -3;
        while (i <= -1) {
            int imgIdx = (this.wheelIndex + i + 9) % 9;
            Assets.screenGraphics.drawImage(Assets.getPortrait(imgIdx, false), xPos, wheelY, 3);
            xPos += spacing;
            ++i;
        }
        xPos = 176 - this.sidePadding - spacing / 2;
        i = 3;
        while (i >= 1) {
            int imgIdx = (this.wheelIndex + i + 9) % 9;
            Assets.screenGraphics.drawImage(Assets.getPortrait(imgIdx, false), xPos, wheelY, 3);
            xPos -= spacing;
            --i;
        }
    }

    private void buildWheelItem() {
        this.wheelMenu.clearItems();
        MenuItem item = MenuItem.create(null, LocaleResources.getString(142));
        // Icon count by entry: 0 to 2 give 1, 3 to 5 give 2, 6 and 7 give 3, and entry 8 gives 4,
        // all using gui image 19.
        int maxImages = this.wheelIndex == 8 ? 4 : this.wheelIndex / 3 + 1;
        item.icons = new Image[maxImages];
        for (int i = 0; i < maxImages; ++i) {
            item.icons[i] = Assets.getGuiImage(19);
        }
        this.wheelMenu.addItem(item);
        this.wheelMenu.addItem(MenuItem.createText(this.wheelNames[this.wheelIndex]));
    }

    private void updateCaption(int index) {
        // index must be 0 to 2, since captions has three entries; each type gets its own title and
        // one text item.
        this.captionMenu.title = this.captions[index];
        this.captionMenu.clearItems();
        String caption = null;
        switch (index) {
            case 0: {
                caption = LocaleResources.getString(143);
                break;
            }
            case 1: {
                caption = LocaleResources.getString(144);
                break;
            }
            case 2: {
                caption = LocaleResources.getString(146);
                break;
            }
        }
        this.captionMenu.addItem(MenuItem.createText(caption));
    }

    private void switchState(int newState, boolean reverse) {
        // The direction is set first, and leaveState runs while this.state still holds the old
        // state, so it commits that state's edits; the new state is assigned only at the end.
        ScrollDirection.direction = reverse ? -1 : 1;
        this.leaveState();
        switch (newState) {
            case 0: {
                Assets.setIcons(0, 2);
                int i = 0;
                while (i < this.slotItems.length) {
                    String caption = null;
                    String name = null;
                    Image image = null;
                    String number = String.valueOf(i + 1);
                    // Each row shows the slot number and name through format 2, plus an image and
                    // the type caption. Type 0 uses its portrait value, type 1 the portrait at its
                    // sound index, and type 2 gui image 17.
                    switch (slotTypes[i]) {
                        case 0: {
                            caption = LocaleResources.getString(128);
                            name = slotNames[i];
                            image = Assets.getPortrait(slotValues[i], false);
                            break;
                        }
                        case 1: {
                            caption = LocaleResources.getString(130);
                            name = soundNames[soundIndexes[i]];
                            image = Assets.getPortrait(soundIndexes[i], false);
                            break;
                        }
                        case 2: {
                            caption = LocaleResources.getString(141);
                            name = LocaleResources.getString(131);
                            image = Assets.getGuiImage(17);
                            break;
                        }
                    }
                    String[] args = new String[]{number, name};
                    this.slotItems[i].text = LocaleResources.format(2, args);
                    this.slotItems[i].image = image;
                    this.slotItems[i].entries[0] = caption;
                    ++i;
                }
                this.mainMenu.show();
                break;
            }
            case 1: {
                // A new popup is built each time state 1 is entered; leaveState hides it and drops
                // the reference.
                this.helpPopup = Assets.createPopup(LocaleResources.getString(127), LocaleResources.getString(147), false);
                this.helpPopup.show();
                Assets.setIcons(-1, 2);
                break;
            }
            case 2: {
                this.updateCaption(slotTypes[slotIndex]);
                this.captionMenu.show();
                Assets.setIcons(0, -1);
                break;
            }
            case 3: {
                // Both wheels start at the slot's stored value, and pendingName is seeded from the
                // stored name.
                this.wheelIndex = soundIndexes[slotIndex];
                this.pendingName = soundNames[soundIndexes[slotIndex]];
                this.buildWheelItem();
                this.wheelMenu.show();
                Assets.setIcons(0, -1);
                break;
            }
            case 4: {
                this.wheelIndex = slotValues[slotIndex];
                this.pendingName = slotNames[slotIndex];
                Assets.setIcons(0, -1);
                break;
            }
            case 5: {
                // Text entry starts from pendingName, which was set from slotNames when state 4
                // was entered.
                Input.beginInput(this.pendingName, 10, 4);
                Assets.setIcons(0, 6);
                break;
            }
        }
        this.state = newState;
    }

    private void leaveState() {
        switch (this.state) {
            case 0: {
                this.mainMenu.hide();
                break;
            }
            case 1: {
                this.helpPopup.hide();
                this.helpPopup = null;
                break;
            }
            case 2: {
                this.captionMenu.hide();
                break;
            }
            case 3: {
                // Leaving states 3, 4 and 5 is what stores an edit: the wheel index into
                // soundIndexes or slotValues, or pendingName into slotNames.
                soundIndexes[this.slotIndex] = this.wheelIndex;
                this.wheelMenu.hide();
                break;
            }
            case 4: {
                slotValues[this.slotIndex] = this.wheelIndex;
                break;
            }
            case 5: {
                slotNames[this.slotIndex] = this.pendingName;
                break;
            }
        }
        // Icons are cleared on every transition, and the entered state sets its own afterwards.
        Assets.setIcons(-1, -1);
    }

    public static void resetDefaults() {
        for (int i = 0; i < slotNames.length; ++i) {
            // Cleared names are filled with localized defaults at the next construction; types {0,
            // 1, 2, 2} leave slots 2 and 3 out of the player lists.
            slotNames[i] = "";
        }
        slotValues[0] = 4;
        slotValues[1] = 5;
        slotValues[2] = 6;
        slotValues[3] = 7;
        slotTypes[0] = 0;
        slotTypes[1] = 1;
        slotTypes[2] = 2;
        slotTypes[3] = 2;
        soundIndexes[0] = 0;
        soundIndexes[1] = 0;
        soundIndexes[2] = 1;
        soundIndexes[3] = 2;
    }
}
