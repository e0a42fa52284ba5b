/**
 * One entry of the game screen's queue (Display2): start() when it becomes the current one, then
 * each frame handleInput() and update() until it calls display.advance(), and draw() while the
 * screen paints.
 */
public abstract class Component {
	public abstract void start();

	/**
	 * Called only for the current component; calling display.advance ends it.
	 */
	public abstract void handleInput(Display2 display);

	public abstract void update(Display2 display);

	public abstract void draw();
}
