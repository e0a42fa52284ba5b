/*
 * Lets the player pick one node from a given list of targets for an item, then hands the move to
 * the display. start shows the targets and a preview at the current choice. handleInput steps an
 * index through the list in quick-select mode, or follows the form's pointer otherwise. On key 4
 * or 9 it accepts the choice only if the node is in the list, restores the cursor, and calls
 * beginMove followed by advance. The list must hold at least one node.
 */
import java.util.Vector;

public final class ItemPicker extends Component {
    private final Form form;
    private final Vector nodes;
    private final Item item;
    private final String title;
    private final byte penguin;
    /**
     * Position in nodes, used only in quick-select mode; it starts at the first target.
     */
    private int index = 0;

    public ItemPicker(Form form, Item item, Vector nodes, byte penguin, String title) {
        this.form = form;
        this.item = item;
        this.nodes = nodes;
        this.penguin = penguin;
        this.title = title;
    }

    @Override
    public final void start() {
        this.form.setCursorVisible(false);
        Assets.setIcons(0, -1);
        Assets.setPrompt(this.title);
        Node node = (Node) this.nodes.elementAt(this.index);
        this.form.setPreview(this.item.getType(), node.col, node.row);
        this.form.setTargets(this.nodes);
    }

    @Override
    public final void handleInput(Display2 display) {
        if (!Input.isKeyPressed(4) && !Input.isKeyPressed(9)) {
            if (OptionsScreen.isQuickSelectOn()) {
                if (Input.isKeyPressed(0)) {
                    this.moveCursor(-1);
                } else if (Input.isKeyPressed(1)) {
                    this.moveCursor(1);
                }
            } else {
                this.form.updatePointer();
                Node formNode = this.form.getPointedNode();
                // The left icon is 0 when confirming now would succeed and 4 when the pointer is
                // off the target list.
                if (formNode != null && this.nodes.contains(formNode)) {
                    Assets.setLeftIcon(0);
                } else {
                    Assets.setLeftIcon(4);
                }
            }
            Node currentNode = this.item.getNode(this.penguin);
            this.form.highlight(currentNode);
            return;
        }
        Node node = null;
        if (OptionsScreen.isQuickSelectOn()) {
            node = (Node) this.nodes.elementAt(this.index);
        } else {
            node = this.form.getPointedNode();
            // In pointer mode, a node outside the list (or no node) shows a popup, and the move
            // below is skipped.
            if (!this.nodes.contains(node)) {
                Assets.showPopup(null, LocaleResources.getString(48));
            }
        }
        if (node != null && this.nodes.contains(node)) {
            Assets.setPrompt(null);
            this.form.hidePreview();
            this.form.hideTargets();
            this.form.setCursorVisible(true);
            Node from = this.item.getNode(this.penguin);
            display.beginMove(this.item, from, node.col, node.row, this.penguin);
            display.advance();
        }
    }

    private void moveCursor(int offset) {
        // Adding size before the modulo keeps the result non-negative: with 3 targets, index 0 and
        // offset -1 give (3 + 0 - 1) % 3 = 2, the last target.
        this.index = (this.nodes.size() + this.index + offset) % this.nodes.size();
        Node node = (Node) this.nodes.elementAt(this.index);
        this.form.setPreview(this.item.getType(), node.col, node.row);
        this.form.refresh();
    }

    @Override
    public final void draw() {
    }

    @Override
    public final void update(Display2 display) {
    }
}
