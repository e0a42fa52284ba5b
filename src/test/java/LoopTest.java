/*
 * Drives one running game through the harness, in method-name order, so each test starts where the
 * last one stopped. The first test answers the sound prompt with FIRE, which leaves the volume at
 * 2. The second enters play, hides the canvas behind a Form and waits for the confirm popup. The
 * third makes an update fail by reflection, then checks that the error screen's only command exits
 * the MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.device.ui.CommandUI;

/** A game (the tutorial) paused by hiding the canvas, then a crash of the game loop. */
@RunWith(GameHarness.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoopTest {
	static Object player() {
		return GameHarness.get(GameHarness.get(SoundManager.class, "instance"), "level");
	}

	/**
	 * Polls for up to 5 s until the popup's presence matches confirm and the reflected level field
	 * equals level. The int is boxed, so the check matches only an Integer of that value.
	 */
	static void until(final boolean confirm, final int level) {
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return (GameHarness.get(Assets.class, "confirmPopup") != null) == confirm && player().equals(level);
			}
		}, 5000);
	}

	@Test
	public void a_startWithSound() {
		StartTest.startToMenu(GameHarness.FIRE);
		assertEquals(2, SoundManager.getVolume());
		// music asked for and stopped before the loop applies it does not start
		SoundManager.playSound(1, true);
		SoundManager.stopAll();
		assertEquals(-1, GameHarness.get(SoundManager.class, "pendingTrack"));
	}

	@Test
	public void b_hidingPausesTheGame() {
		GameHarness.press(GameHarness.FIRE);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		StartTest.at(Assets.GAME_PLAYING);
		until(false, 66);
		Displayable canvas = GameHarness.display().getCurrent();
		// Showing another Displayable must raise the popup and drop the polled value to 0, while
		// the volume stays unchanged.
		GameHarness.display().setCurrent(new Form("other"));
		until(true, 0);
		assertEquals(2, SoundManager.getVolume());
		GameHarness.display().setCurrent(canvas);
		// Five frames on the canvas again still leave the popup up; only the FIRE press that
		// follows resumes play.
		GameHarness.frames(5);
		until(true, 0);
		GameHarness.press(GameHarness.FIRE);
		until(false, 66);
		assertEquals(Assets.GAME_PLAYING, Assets.screenState);
	}

	@Test
	public void c_crashShowsErrorScreen() throws Exception {
		Object game = GameHarness.get(Assets.class, "activeScreen");
		Field f = game.getClass().getDeclaredField("menuState");
		f.setAccessible(true);
		// the menu state with no menu: the next update throws
		f.setInt(game, 1);
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "Error".equals(GameHarness.display().getCurrent().getTitle());
			}
		}, 5000);
		Vector commands = GameHarness.display().getCurrentUI().getCommandsUI();
		assertEquals(1, commands.size());
		Command exit = ((CommandUI) commands.elementAt(0)).getCommand();
		assertEquals(Command.EXIT, exit.getCommandType());
		// The waiter is made before the command so that it holds this MIDlet, not whatever is
		// current after the exit.
		Runnable destroyed = StartTest.destroyed();
		GameHarness.display().commandAction(exit, GameHarness.display().getCurrent());
		destroyed.run();
	}
}
