/*
 * Drives a fixed scripted sequence of steps through a Display2 queue. Each start() call enqueues
 * the current step's messages, pickers, form actions or moves, then enqueues this screen again
 * behind them and increments step. Steps 38 and higher enqueue nothing, not even the screen, which
 * ends the sequence. Many odd-numbered steps add nothing of their own and only re-queue the
 * screen. pendingForm carries one FormAction from step 20 to step 21, and update() only calls
 * display.advance().
 */
import java.util.Vector;

public final class StepScreen extends Component {
    private final Display2 display;

    private final Profile profile;

    private int step = 0;

    /**
     * Profile item 0, passed to every picker and form action.
     */
    private final Item firstItem;

    /**
     * Profile item 1. It must be a SoundItem, or the constructor's cast throws. It supplies the
     * portrait icon and is the item moved in the move steps.
     */
    private final SoundItem soundItem;

    /**
     * Set in step 20, then enqueued a second time and cleared in step 21.
     */
    private FormAction pendingForm;

    public StepScreen(Profile profile, Display2 display) {
        this.profile = profile;
        this.display = display;
        this.firstItem = this.profile.getItem(0);
        this.soundItem = (SoundItem) this.profile.getItem(1);
    }

    // Queues the actions of the current step, then this screen again for the next step
    public final void start() {
        Vector vector;
        ItemPair pair;
        Placement placement;
        Form panel = this.display.getPanel();
        // Every call first makes both panel bars visible, so steps 0 and 1 must hide them again to
        // keep them hidden.
        panel.setTopVisible(true);
        panel.setBottomVisible(true);
        switch (this.step) {
            case 0:
                panel.setBottomVisible(false);
                panel.setTopVisible(false);
                // Every message shares string 59 as its first text; only this first one also
                // carries the portrait for soundItem's icon.
                this.display.enqueue(new ActionItem(Assets.getPortrait(this.soundItem.getIconId(), true), LocaleResources.getString(59), LocaleResources.getString(60), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(61), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(62), true, false));
                break;
            case 1:
                panel.setBottomVisible(false);
                // Steps 1 and 2 queue the panel action with false ahead of their messages.
                this.display.enqueue(new PanelAction(panel, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(63), true, false));
                break;
            case 2:
                this.display.enqueue(new PanelAction(panel, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(64), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(65), true, false));
                break;
            case 3:
                vector = this.profile.getEntries();
                // Picker steps 3, 8, 12 and 16 pass modes 0 to 3 with prompt string 30 over the
                // profile entries, and each is followed by an empty step.
                this.display.enqueue(new ItemPicker(panel, this.firstItem, vector, (byte) 0, LocaleResources.getString(30)));
                break;
            // Empty steps queue nothing of their own; start() still re-queues the screen and
            // advances step.
            case 4:
                break;
            case 5:
                // The panel is disabled before each move. Here that happens one step ahead of the
                // move in step 6; steps 10, 14 and 18 do both in the same step.
                this.display.getPanel().setEnabled(false);
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(66), true, false));
                break;
            case 6:
                pair = PairFactory.create(this.profile.getEntries());
                // pair.second goes where the placement moves pass location.y, and pair.first where
                // they pass location.x. The last argument is the same number the picker in step 3
                // used, as steps 10, 14 and 18 do with 1, 2 and 3.
                this.display.beginMove(this.soundItem, null, pair.second, pair.first, (byte) 0);
                break;
            case 7:
                break;
            case 8:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(67), true, false));
                vector = this.profile.getEntries();
                this.display.enqueue(new ItemPicker(panel, this.firstItem, vector, (byte) 1, LocaleResources.getString(30)));
                break;
            case 9:
                break;
            case 10:
                this.display.getPanel().setEnabled(false);
                pair = PairFactory.create(this.profile.getEntries());
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(68), true, false));
                this.display.beginMove(this.soundItem, null, pair.second, pair.first, (byte) 1);
                break;
            case 11:
                break;
            case 12:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(69), true, false));
                vector = this.profile.getEntries();
                this.display.enqueue(new ItemPicker(panel, this.firstItem, vector, (byte) 2, LocaleResources.getString(30)));
                break;
            case 13:
                break;
            case 14:
                this.display.getPanel().setEnabled(false);
                pair = PairFactory.create(this.profile.getEntries());
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(70), true, false));
                this.display.beginMove(this.soundItem, null, pair.second, pair.first, (byte) 2);
                break;
            case 15:
                break;
            case 16:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(71), true, false));
                vector = this.profile.getEntries();
                this.display.enqueue(new ItemPicker(panel, this.firstItem, vector, (byte) 3, LocaleResources.getString(30)));
                break;
            case 17:
                break;
            case 18:
                this.display.getPanel().setEnabled(false);
                pair = PairFactory.create(this.profile.getEntries());
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(72), true, false));
                this.display.beginMove(this.soundItem, null, pair.second, pair.first, (byte) 3);
                break;
            case 19:
                break;
            case 20:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(73), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(74), true, false));
                // Kept so that step 21 can enqueue the same action a second time.
                this.pendingForm = new FormAction(this.firstItem, panel, this.profile, true);
                this.display.enqueue(this.pendingForm);
                break;
            case 21:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(75), true, false));
                this.display.enqueue(this.pendingForm);
                // Cleared so the form is not held after its second use.
                this.pendingForm = null;
                break;
            case 22:
                break;
            case 23:
                this.display.getPanel().setEnabled(false);
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(76), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(77), true, false));
                // Steps 23, 27, 31 and 35 make soundItem the profile's current item before its
                // placement is computed, then move it from placement.from to the computed
                // location.
                this.profile.setCurrent(this.soundItem);
                placement = this.soundItem.computePlacement(this.profile);
                this.display.beginMove(this.soundItem, placement.from, placement.location.y, placement.location.x, placement.penguin);
                break;
            case 24:
                break;
            case 25:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(78), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(79), true, false));
                // Steps 25, 29 and 33 each queue a new form action with false, where step 20 used
                // true.
                this.display.enqueue(new FormAction(this.firstItem, panel, this.profile, false));
                break;
            case 26:
                break;
            case 27:
                this.display.getPanel().setEnabled(false);
                this.profile.setCurrent(this.soundItem);
                placement = this.soundItem.computePlacement(this.profile);
                this.display.beginMove(this.soundItem, placement.from, placement.location.y, placement.location.x, placement.penguin);
                break;
            case 28:
                break;
            case 29:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(80), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(81), true, false));
                this.display.enqueue(new FormAction(this.firstItem, panel, this.profile, false));
                break;
            case 30:
                break;
            case 31:
                this.display.getPanel().setEnabled(false);
                this.profile.setCurrent(this.soundItem);
                placement = this.soundItem.computePlacement(this.profile);
                this.display.beginMove(this.soundItem, placement.from, placement.location.y, placement.location.x, placement.penguin);
                break;
            case 32:
                break;
            case 33:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(82), true, false));
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(83), true, false));
                this.display.enqueue(new FormAction(this.firstItem, panel, this.profile, false));
                break;
            case 34:
                break;
            case 35:
                this.display.getPanel().setEnabled(false);
                this.profile.setCurrent(this.soundItem);
                placement = this.soundItem.computePlacement(this.profile);
                this.display.beginMove(this.soundItem, placement.from, placement.location.y, placement.location.x, placement.penguin);
                break;
            case 36:
                break;
            case 37:
                this.display.enqueue(new ActionItem(LocaleResources.getString(59), LocaleResources.getString(84), true, false));
                break;
            default:
                // Past step 37 nothing is queued, not even this screen, so step stops advancing
                // and start() does nothing further.
                return;
        }
        // Re-queues this screen behind the step's actions; step is incremented only after the
        // queueing.
        this.display.enqueue(this);
        this.step++;
    }

    /**
     * This screen takes no input of its own.
     */
    public final void handleInput(Display2 display) {
    }

    public final void draw() {
    }

    public final void update(Display2 display) {
        // The screen does no per-frame work itself; it only calls advance() on the display it is
        // given.
        display.advance();
    }
}
