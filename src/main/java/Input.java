import javax.microedition.lcdui.Canvas;

/**
 * Keys of the game canvas as logical keys: 0 left, 1 right, 2 up, 3 down, 4 fire, 9 left softkey,
 * 10 right softkey. The keys hit while a frame runs count for the next frame: endFrame hands
 * them over, so update sees each hit in one whole frame. Also the multi-tap text entry of the
 * player name.
 */
public final class Input {
	private static Canvas canvas;
	/**
	 * Bit k is logical key k, so keys 0 to 10 fit in an int. held is what is down now, hits the
	 * hits of the current frame, newHits those gathering for the next frame.
	 */
	private static int held, hits, newHits;
	// phone key codes (digits, '#') for the text entry, of this frame and of the next one
	private static int[] codes = new int[8], newCodes = new int[8];
	private static int codeCount, newCodeCount;

	public static final String[] modeNames = { "Abc", "ABC", "abc", "123" };
	// the letters of keys 0 to 9; the last one is the digit
	private static final String[] letters = { " 0", ".-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	private static final StringBuffer text = new StringBuffer();
	private static int maxLength, modeCount, mode;
	// the key whose letter is still being chosen (-1 none), the letter's place and its idle time
	private static int pendingKey = -1, pendingIndex;
	private static long pendingTime;

	public static void init(Canvas c) {
		canvas = c;
	}

	private static int toLogical(int code) {
		// Fixed codes are checked first, so the number keys and softkeys map the same on every
		// phone; only other codes ask the canvas for a game action.
		switch (code) {
			case -6: case -21: return 9;
			case -7: case -22: return 10;
			case Canvas.KEY_NUM4: return 0;
			case Canvas.KEY_NUM6: return 1;
			case Canvas.KEY_NUM2: return 2;
			case Canvas.KEY_NUM8: return 3;
			case Canvas.KEY_NUM5: return 4;
		}
		int action = 0;
		// A code the canvas rejects leaves action 0, which matches no case below, so the key maps
		// to -1.
		try {
			action = canvas.getGameAction(code);
		} catch (Exception e) {
		}
		switch (action) {
			case Canvas.LEFT: return 0;
			case Canvas.RIGHT: return 1;
			case Canvas.UP: return 2;
			case Canvas.DOWN: return 3;
			case Canvas.FIRE: return 4;
		}
		return -1;
	}

	public static synchronized void onKeyPressed(int code) {
		int k = toLogical(code);
		if (k >= 0) {
			held |= 1 << k;
			newHits |= 1 << k;
		}
		// Only positive codes are queued for the text entry. At most eight per frame are kept and
		// later ones are dropped.
		if (code > 0 && newCodeCount < newCodes.length) newCodes[newCodeCount++] = code;
	}

	public static synchronized void onKeyReleased(int code) {
		int k = toLogical(code);
		if (k >= 0) held &= ~(1 << k);
	}

	public static synchronized void endFrame() {
		hits = newHits;
		newHits = 0;
		// The buffers swap rather than copy. The old array's stale contents are never read,
		// because newCodeCount is reset to 0.
		int[] t = codes;
		codes = newCodes;
		newCodes = t;
		codeCount = newCodeCount;
		newCodeCount = 0;
	}

	// key k was hit in this frame
	public static boolean isKeyPressed(int k) {
		return (hits & (1 << k)) != 0;
	}

	public static boolean isHeld(int k) {
		return (held & (1 << k)) != 0;
	}

	public static boolean isFireHit() {
		// The left softkey confirms like fire.
		return isKeyPressed(4) || isKeyPressed(9);
	}

	/**
	 * Starts editing s, at most maxLen characters; '#' cycles through the first count modes of
	 * modeNames.
	 */
	public static void beginInput(String s, int maxLen, int count) {
		text.setLength(0);
		text.append(s);
		maxLength = maxLen;
		modeCount = count;
		mode = 0;
		pendingKey = -1;
	}

	/**
	 * Types the digit and '#' keys of this frame; the right softkey deletes. Returns true when a
	 * key was used, so it does not also count as fire (key 5). A letter left alone for a second is
	 * committed.
	 */
	public static boolean handleTextInput(long ms) {
		boolean used = false;
		for (int i = 0; i < codeCount; ++i) {
			int c = codes[i];
			if (c == Canvas.KEY_POUND) {
				// The pending letter is committed before the mode changes, so it keeps the case of
				// the mode it was typed in.
				commit();
				// modeCount must be at least 1, or this divides by zero.
				mode = (mode + 1) % modeCount;
			} else if (c >= Canvas.KEY_NUM0 && c <= Canvas.KEY_NUM9) {
				// KEY_NUM0 to KEY_NUM9 are the character codes '0' to '9', so this gives the key 0
				// to 9.
				type(c - Canvas.KEY_NUM0);
			} else {
				continue;
			}
			used = true;
		}
		if (isKeyPressed(10)) {
			// The right softkey first drops the letter still being chosen. Only when none is
			// pending does it delete a committed character.
			if (pendingKey >= 0) pendingKey = -1;
			else if (text.length() > 0) text.setLength(text.length() - 1);
			used = true;
		}
		// Idle time adds up only over frames with no key used. Example: with 50 ms frames, 20 idle
		// frames commit the letter.
		if (!used && pendingKey >= 0 && (pendingTime += ms) >= 1000) commit();
		return used;
	}

	private static void type(int key) {
		if (key == pendingKey) {
			// Pressing the same key again cycles its letters. Key 2 pressed four times gives a, b,
			// c, 2, and the fifth press wraps back to a.
			pendingIndex = (pendingIndex + 1) % letters[key].length();
		} else {
			commit();
			// The check runs after the commit, so a pending letter can still be chosen when the
			// text is one short of maxLength.
			if (text.length() >= maxLength) return;
			if (mode == 3) {
				// Digit mode appends at once, with no pending letter.
				text.append((char) ('0' + key));
				return;
			}
			pendingKey = key;
			pendingIndex = 0;
		}
		pendingTime = 0;
	}

	private static void commit() {
		if (pendingKey >= 0) text.append(getPendingChar());
		pendingKey = -1;
	}

	// the committed text, without the letter still being chosen
	public static String getText() {
		return text.toString();
	}

	public static String getCommittedText() {
		// The pending letter is committed first, so it becomes part of the text.
		commit();
		return text.toString();
	}

	public static String getPendingChar() {
		if (pendingKey < 0) return null;
		char c = letters[pendingKey].charAt(pendingIndex);
		int n = text.length();
		// mode 0 starts the name and each word with a capital
		if (mode == 1 || mode == 0 && (n == 0 || text.charAt(n - 1) == ' ')) c = Character.toUpperCase(c);
		return String.valueOf(c);
	}

	public static int getMode() {
		return mode;
	}
}
