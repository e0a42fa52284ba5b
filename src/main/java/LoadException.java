/**
 * Thrown when a resource or the saved settings cannot be read or written. Unchecked, so it ends
 * the game loop and HeyFish shows the error screen.
 */
public class LoadException extends RuntimeException {
	public LoadException(String message) {
		// Only the message is kept; the type of the cause is lost.
		super(message);
	}
}
