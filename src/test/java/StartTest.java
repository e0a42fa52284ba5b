import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** First start (language list, muted), main menu, exit: the settings are saved. LoopTest: pause, crash. */
@RunWith(GameHarness.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	/** Waits until Assets shows screen s, then lets it settle for three frames. */
	static void at(final int s) {
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return Assets.screenState == s;
			}
		}, 30000);
		GameHarness.frames(3);
	}

	/** Waits, when run, until the MIDlet running now has been destroyed. */
	static Runnable destroyed() {
		// Captured now, so run() waits for this MIDlet even if another one starts later.
		final MIDlet game = MIDletBridge.getCurrentMIDlet();
		return new Runnable() {
			public void run() {
				GameHarness.waitFor(new BooleanSupplier() {
					public boolean getAsBoolean() {
						return MIDletBridge.getMIDletContext(game) == null;
					}
				}, 5000);
			}
		};
	}

	/** The first start up to the main menu; promptKey answers the sound prompt. */
	static void startToMenu(int promptKey) {
		at(Assets.GAME_RELOADING);
		// No locale is set until the language list is answered. FIRE picks English.
		assertNull(LocaleResources.currentLocale);
		GameHarness.press(GameHarness.FIRE);
		at(Assets.GAME_SOUND_PROMPT);
		assertEquals(16, Assets.loadProgress);
		assertEquals("en", LocaleResources.currentLocale);
		GameHarness.press(promptKey);
		at(Assets.GAME_TITLE);
		GameHarness.press(GameHarness.FIRE);
		at(Assets.GAME_MAINMENU);
		assertEquals(6, ((ListMenu) GameHarness.get(Assets.class, "mainMenu")).getItemCount());
	}

	@Test
	public void a_startMuted() {
		// SOFT_RIGHT declines sound, so the volume becomes 0.
		startToMenu(GameHarness.SOFT_RIGHT);
		assertEquals(0, SoundManager.getVolume());
	}

	@Test
	public void b_exitSavesSettings() {
		// UP from the first item wraps to Exit.
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		at(Assets.GAME_EXIT);
		// Nothing is stored before the exit is confirmed.
		assertNull(SaveStore.read("SETTINGS"));
		Runnable destroyed = destroyed();
		GameHarness.press(GameHarness.FIRE);
		destroyed.run();
		// what a second start reads
		LocaleResources.currentLocale = null;
		// Changed so that only loadSettings can bring the volume back to 0.
		SoundManager.setVolume(3);
		Assets.loadSettings();
		assertEquals("en", LocaleResources.currentLocale);
		assertEquals(0, SoundManager.getVolume());
	}
}
