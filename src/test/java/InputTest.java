import static org.junit.Assert.*;

import org.junit.Test;

/** The multi-tap entry of a player name (RingtoneMenu state 5), frame by frame as the game loop runs it. */
public class InputTest {
	// one frame of ms with these keys hit: true when the entry used a key
	static boolean frame(long ms, int... keys) {
		// Each key goes down and up within the frame; endFrame hands the frame's keys to the
		// entry.
		for (int k : keys) {
			Input.onKeyPressed(k);
			Input.onKeyReleased(k);
		}
		Input.endFrame();
		return Input.handleTextInput(ms);
	}

	static void is(String text, String pending) {
		assertEquals(text, Input.getText());
		assertEquals(pending, Input.getPendingChar());
	}

	@Test
	public void multiTap() {
		Input.beginInput("", 5, 4);
		assertTrue(frame(100, '2', '2'));
		// Two taps on 2 in one frame give B; the first letter is upper case.
		is("", "B");
		assertTrue(frame(100, '5'));
		// Another key commits the pending letter.
		is("B", "j");
		// 5 cycles j, k, l, 5: four more taps come back to j.
		frame(100, '5', '5', '5', '5');
		is("B", "j");
		// 900 ms without a key is not yet enough to commit.
		assertFalse(frame(900));
		frame(100, '5');
		frame(900);
		is("B", "k");
		frame(100);
		// 900 and 100 ms without a key commit the pending letter.
		is("Bk", null);
		frame(100, '0', '2');
		is("Bk ", "A");
		// The first back drops the pending letter, the second deletes a committed one.
		frame(100, GameHarness.SOFT_RIGHT);
		is("Bk ", null);
		frame(100, GameHarness.SOFT_RIGHT);
		is("Bk", null);
		frame(100, '#', '3');
		is("Bk", "D");
		// abc, then 123: digits at once, up to 5 characters
		frame(100, '#', '4', '#', '5', '6');
		is("BkDg5", null);
		frame(100, '#', '7');
		assertEquals(0, Input.getMode());
		assertEquals("BkDg5", Input.getCommittedText());
	}
}
