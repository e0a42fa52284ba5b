import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the error screen after a crash; its Exit command ends the MIDlet. The text is plain
 * English because the locale may not be loaded.
 */
public final class ErrorScreenTask implements Runnable, CommandListener {
	private final MIDlet midlet;
	private final Display display;

	public ErrorScreenTask(MIDlet midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
	}

	/**
	 * Builds a new LCDUI Form on each run and makes it the current screen.
	 */
	public void run() {
		Form form = new Form("Error");
		form.append("Sorry, the game has stopped because of an error.");
		form.addCommand(new Command("Exit", Command.EXIT, 1));
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Exit is the only command added, so any command ends the MIDlet; notifyDestroyed does not
		// call destroyApp.
		midlet.notifyDestroyed();
	}
}
