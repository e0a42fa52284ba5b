/*
 * Animates an item sliding onto the cell at col, row, over as many steps as form frame set 9 has.
 * It starts from its node, or from x -22 when there is no source node. If the target cell already
 * holds an item, that item is hidden on the board and drawn moving one cell further in direction
 * index at the same time. start prepares the cell and queues a sound; update advances the step
 * and, at the end, calls completeMove then advance and unhides the pushed item. handleInput can
 * skip to the end.
 */
import javax.microedition.lcdui.Image;

public final class SlideAnimation extends Component {
    /**
     * Percent of the path covered at each step, and for forward slides the percent of the form's
     * jump height lifted. draw indexes both tables by step, so every step reached while drawing
     * must stay below 14.
     */
    private static final int[] progressX = new int[]{0, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 100, 100};
    private static final int[] bounce = new int[]{0, 0, 20, 40, 50, 65, 70, 65, 50, 40, 20, 0, 0, 0};
    private final Form form;
    private final Profile profile;
    private final Item item;
    private final Node node;
    private final int col;
    private final int row;
    private final byte penguin;
    private final boolean reverse;
    private Item heldItem;
    private final int index;
    private int layer = 0;
    private int step = 0;
    private int steps;

    public SlideAnimation(Form form, Profile profile, Item item, Node node, int col, int row, byte penguin, boolean reverse) {
        this.form = form;
        this.profile = profile;
        this.item = item;
        this.node = node;
        this.col = col;
        this.row = row;
        this.penguin = penguin;
        this.reverse = reverse;
        if (node != null) {
            this.index = Display2.computeIndex(form, node, col, row);
        } else {
            // With no source node, the direction index is fixed at 1.
            this.index = 1;
        }
    }

    @Override
    public final void start() {
        if (this.node != null) {
            // The item is detached from its source node for the slide; completeMove receives that
            // node again at the end.
            this.item.setNode(null, penguin);
        }
        this.form.prepareCell(this.col, this.row);
        if (this.item.getState() != 0) {
            this.form.setCursorVisible(false);
        }
        this.step = 0;
        this.steps = this.form.getFrames(9).length;
        this.layer = Form.layerFor(this.index);
        Node node = this.profile.getBoard().nodeAt(this.col, this.row);
        // In phase 1 the target node is marked. An item already on it is kept in heldItem and
        // hidden, so draw renders it moving instead.
        if (node != null && this.profile.getPhase() == 1) {
            node.marked = true;
        }
        if (node != null && node.hasItem()) {
            this.heldItem = node.getItem();
            node.hidden = true;
        }
        Assets.setIcons(-1, -1);
        // Reverse slides, and slides from a type 2 node, queue track 8; all other slides queue
        // track 5.
        if (this.reverse) {
            SoundManager.queueTrack(8);
        } else {
            if (this.node != null && this.node.type == 2) {
                SoundManager.queueTrack(8);
                return;
            }
            SoundManager.queueTrack(5);
        }
    }

    @Override
    public final void handleInput(Display2 display) {
        if (Input.isKeyPressed(4) || Input.isKeyPressed(9) || Input.isKeyPressed(10)) {
            // Keys 4, 9 and 10 jump to the last step, so the next update finishes the move.
            this.step = this.steps;
        }
    }

    @Override
    public final void update(Display2 display) {
        // The step grows by the slide speed setting each frame, so it can pass steps; the check
        // below uses >=.
        this.step += OptionsScreen.getSlideSpeed();
        if (this.step >= this.steps) {
            if (this.node != null) {
                this.form.clearCell(this.node.col, this.node.row);
            }
            display.completeMove(this.item, this.node, this.col, this.row, this.penguin);
            display.advance();
            // The board node is looked up again at the target cell, and only when an item was
            // pushed.
            if (this.heldItem != null) {
                Node node = this.profile.getBoard().nodeAt(this.col, this.row);
                node.hidden = false;
            }
        }
    }

    @Override
    public final void draw() {
        int heldY;
        int heldX;
        int targetX = this.form.cellX(this.col, this.row);
        int targetY = this.form.cellY(this.col);
        int sourceX = this.node != null ? this.form.cellX(this.node.col, this.node.row) : -22;
        int sourceY = this.node != null ? this.form.cellY(this.node.col) : targetY;
        // Example: source x 40 and target x 90 at step 5 give progress 40, so x = 40 + 40 * 50 /
        // 100 = 60. At step 6 a forward slide also rises by 70 percent of the jump height.
        int x = sourceX + progressX[this.step] * (targetX - sourceX) / 100;
        int y = sourceY + progressX[this.step] * (targetY - sourceY) / 100;
        int bounceY = bounce[this.step] * this.form.getJumpHeight() / 100;
        if (!this.reverse) {
            y -= bounceY;
        }
        if (this.heldItem != null) {
            int srcX = this.form.cellX(this.col, this.row);
            int srcY = this.form.cellY(this.col);
            int targetCol = Geometry.stepCol(this.col, this.index);
            int targetRow = Geometry.stepRow(this.col, this.row, this.index);
            int dstX = this.form.cellX(targetCol, targetRow);
            int dstY = this.form.cellY(targetCol);
            // The pushed item moves linearly, step / steps of the way to the neighbouring cell
            // that Geometry computes from col, row and index.
            heldX = srcX + (dstX - srcX) * this.step / this.steps;
            heldY = srcY + (dstY - srcY) * this.step / this.steps;
        } else {
            heldX = 0;
            heldY = 0;
        }
        // Whichever of the two sprites is higher on screen is drawn first, so the lower one is
        // painted over it.
        if (this.heldItem != null && heldY < y) {
            this.drawAt(heldX, heldY);
        }
        // Reverse slides cycle six frames of set 15; forward slides use frame step of set 9.
        Image image = this.form.getSprite(this.reverse ? 15 : 9, this.index, this.reverse ? this.step % 6 : this.step, this.item.getType());
        this.form.drawSprite(image, x, y, this.layer);
        if (this.heldItem != null && heldY >= y) {
            this.drawAt(heldX, heldY);
        }
    }

    private void drawAt(int x, int y) {
        // The pushed item always uses the cycling frames of set 15, on the mover's layer.
        Image heldImage = this.form.getSprite(15, this.index, this.step % 6, this.heldItem.getType());
        this.form.drawSprite(heldImage, x, y, this.layer);
    }
}
