import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Records screen: after a game its result, then the stored records (games played and the five
 * best results). The records are static so the settings record keeps them.
 */
public final class ShopScreen {

    private static int gamesPlayed;

    /**
     * The best results, most fish first; bestCount of the five are used.
     */
    private static final String[] bestNames = new String[5];

    private static final int[] bestFish = new int[5];

    private static int bestCount;

    private final TextRenderer font;

    private final TextRenderer small;

    /**
     * 0 the result of the game just finished, 1 the records.
     */
    private int page;

    private boolean finished;

    private String title;

    /**
     * The lines shown: left text and right text in turn, in one array so a paint never sees
     * halves of two pages.
     */
    private String[] lines;

    public ShopScreen(TextRenderer font, TextRenderer small) {
        this.font = font;
        this.small = small;
    }

    /**
     * Shows the records.
     */
    public final void enter() {
        finished = false;
        page = 1;
        // Room for at least one pair. With no records the placeholder at 4 and 5 stays; the first
        // record overwrites it. Example: three records need 10 entries.
        String[] l = new String[2 * Math.max(bestCount, 1) + 4];
        l[0] = LocaleResources.getString(103);
        l[1] = String.valueOf(gamesPlayed);
        l[2] = LocaleResources.getString(104);
        l[3] = LocaleResources.getString(102);
        l[4] = LocaleResources.getString(105);
        l[5] = "";
        for (int i = 0; i < bestCount; i++) {
            l[2 * i + 4] = (i + 1) + ". " + bestNames[i];
            l[2 * i + 5] = String.valueOf(bestFish[i]);
        }
        title = LocaleResources.getString(101);
        lines = l;
        Assets.setIcons(0, 2);
    }

    /**
     * Records a finished game and shows its result, most fish first (ties: most tiles).
     */
    public final void start(Entry[] players) {
        gamesPlayed++;
        int n = players.length;
        Item[] order = new Item[n];
        for (int i = 0; i < n; i++) {
            Item item = (Item) players[i];
            // Every player is recorded, computer players too.
            record(item.getLabel(), item.getFish());
            int j = i;
            // Insertion sort; only a strictly better player moves ahead, so equal players keep
            // their order.
            while (j > 0 && item.compareTo(order[j - 1]) > 0) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = item;
        }
        String[] l = new String[2 * n + 2];
        l[0] = "";
        l[1] = LocaleResources.getString(102);
        for (int i = 0; i < n; i++) {
            l[2 * i + 2] = (i + 1) + ". " + order[i].getLabel();
            l[2 * i + 3] = String.valueOf(order[i].getFish());
        }
        page = 0;
        title = LocaleResources.getString(100);
        lines = l;
        Assets.setIcons(0, -1);
    }

    /**
     * Puts a result into the best list; one no better than the fifth is dropped, and an equal
     * result goes after the older ones.
     */
    private static void record(String name, int fish) {
        int i = bestCount;
        if (bestCount < 5) {
            bestCount++;
        }
        // Strictly less, so older equal results stay ahead. Example: with all five kept and fish
        // no better than the fifth, i stays 5 and the result is dropped.
        while (i > 0 && bestFish[i - 1] < fish) {
            // Place 5 is outside the list, so the fifth result falls off.
            if (i < 5) {
                bestNames[i] = bestNames[i - 1];
                bestFish[i] = bestFish[i - 1];
            }
            i--;
        }
        if (i < 5) {
            bestNames[i] = name;
            bestFish[i] = fish;
        }
    }

    /**
     * Fire or back moves from the result on to the records, and from the records out.
     */
    public final void update() {
        if (Input.isKeyPressed(4) || Input.isKeyPressed(9) || Input.isKeyPressed(10)) {
            if (page == 0) {
                enter();
            } else {
                finished = true;
            }
        }
    }

    public final void draw() {
        Graphics g = Assets.screenGraphics;
        String[] l = lines;
        int pad = font.lineHeight / 3;
        // 17 is HCENTER | TOP at 88; 20 is TOP | LEFT and 24 is TOP | RIGHT.
        font.drawString(g, title, 88, pad, 17);
        int y = font.lineHeight + 3 * pad;
        for (int i = 0; i < l.length; i += 2) {
            small.drawString(g, l[i], 8, y, 20);
            small.drawString(g, l[i + 1], 168, y, 24);
            y += small.lineHeight + pad;
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public static void reset() {
        gamesPlayed = 0;
        bestCount = 0;
    }

    /**
     * Field order must match writeState: games played, the number of best results, then each
     * result's name and fish.
     */
    public static void readState(DataInputStream in) throws IOException {
        gamesPlayed = in.readInt();
        // Must be 0 to 5, or the arrays overflow.
        bestCount = in.readByte();
        for (int i = 0; i < bestCount; i++) {
            bestNames[i] = in.readUTF();
            // Stored as shorts, so fish above 32767 do not come back as written.
            bestFish[i] = in.readShort();
        }
    }

    public static void writeState(DataOutputStream out) throws IOException {
        out.writeInt(gamesPlayed);
        out.writeByte(bestCount);
        for (int i = 0; i < bestCount; i++) {
            out.writeUTF(bestNames[i]);
            out.writeShort(bestFish[i]);
        }
    }
}
