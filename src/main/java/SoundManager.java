/*
 * Keeps static sound settings and pending requests for one player instance built by init.
 * queueTrack, playSound, stopAll, setVolume and setMode only record flags. flush then applies them
 * to the instance in this order: stop, volume, one-shot track, current track. Mode 2 passes both
 * queueTrack and playSound, mode 1 only queueTrack and mode 0 only playSound, and neither records
 * a request while volume is 0. playRandom, playNext and onTrackEnd step through a range of tracks.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class SoundManager {
	private static int levelCount = -1;
	private static boolean looping = false;
	protected static final String[] mimeTypes = new String[]{"audio/midi",
			"audio/basic", "audio/mpeg", "audio/x-wav", "audio/amr",
			"audio/tone", "audio/iMelody", "audio/mmf"};
	protected static final String[] fileExtensions = new String[]{".mid",
			".au", ".mp3", ".wav", ".amr", ".ott", ".imy", ".mmf"};
	protected int current = -1;
	private int[] flags;
	private MIDlet midlet;
	private static SoundManager instance = null;
	private static int pendingPlay = -1;
	private static int pendingTrack = -1;
	private static boolean stopRequested = false;
	private static boolean volumeDirty = true;
	private static boolean trackLoop = false;
	private static int volume = 0;
	private static int savedVolume = -1;
	private static int queuedTrack = -1;
	private static boolean vibration = true;
	private static int mode = 2;
	private static Random random = new Random();
	private static boolean playing = false;
	private static int lastTrack = -1;
	private static int rangeStart = -1;
	private static int rangeLength = -1;

	protected SoundManager(MIDlet midlet, int flag0Count, int flag1Count,
			boolean looping, boolean unused) {
		// Four volume levels, starting at 4 / 2 = 2. looping is set true, so playRandom and
		// playNext request tracks that play once, letting onTrackEnd pick the next.
		levelCount = 4;
		this.setVolume(levelCount / 2);
		SoundManager.looping = true;
		this.midlet = midlet;
		this.flags = new int[flag0Count + flag1Count];
		// The first flag0Count flags are 0 and the rest are 1; getFlag turns 0 into 0 and anything
		// else into 4.
		for (int i = 0; i < flag0Count; ++i) {
			this.flags[i] = 0;
		}
		for (int i = flag0Count; i < flag0Count + flag1Count; ++i) {
			this.flags[i] = 1;
		}
	}

	public static void init(MIDlet midlet, int flag0Count, int flag1Count) {
		// The instance is always built with flag counts 5 and 6.
		instance = new SoundPlayerImpl(midlet, 5, 6);
	}

	public static void setMode(int newMode) {
		if (queuedTrack != -1) {
			// While a track is queued, leaving mode 1 starts it again and entering mode 1 stops
			// it.
			if (mode == 1 && newMode != 1) {
				pendingTrack = queuedTrack;
			} else if (mode != 1 && newMode == 1) {
				stopRequested = true;
			}
		}
		mode = newMode;
	}

	public static void playNow(int track) {
		try {
			// Plays at once rather than through flush; any Throwable, including one from an
			// instance not yet built, is swallowed.
			instance.play(track);
		} catch (Throwable ex) {
			return;
		}
	}

	public static void queueTrack(int track) {
		if (volume > 0 && (mode == 2 || mode == 1)) {
			pendingPlay = track;
		}
	}

	public static void playSound(int track, boolean loop) {
		// Asking for the already queued track starts nothing new, but it still clears playing,
		// which ends the random sequence.
		if (track != queuedTrack) {
			if (volume > 0 && (mode == 2 || mode == 0)) {
				pendingTrack = track;
				trackLoop = loop;
			}
			queuedTrack = track;
		}
		playing = false;
	}

	public static void playRandom(int startIndex, int count) {
		int next = 0;
		// A repeated range avoids replaying the last track. With start 10, count 4 and last 12,
		// nextInt(3) gives 10 to 12, and 12 becomes 13. A repeated range needs count of at least
		// 2, since nextInt(0) throws.
		if (startIndex == rangeStart) {
			next = startIndex + random.nextInt(count - 1);
			if (next == lastTrack) {
				++next;
			}
		} else {
			next = startIndex + random.nextInt(count);
		}
		SoundManager.playSound(next, !looping);
		rangeStart = startIndex;
		rangeLength = count;
		lastTrack = next;
		playing = true;
	}

	public static void playNext() {
		if (playing) {
			int next = lastTrack + 1;
			// Wraps within the range: start 10, length 4 and last 13 give 14, which wraps to 10.
			if (next >= rangeStart + rangeLength) {
				next = rangeStart;
			}
			SoundManager.playSound(next, !looping);
			lastTrack = next;
			playing = true;
		}
	}

	public static void stopAll() {
		stopRequested = true;
		pendingTrack = -1;
		queuedTrack = -1;
		playing = false;
	}

	public static int getLevelCount() {
		return levelCount;
	}

	public static void setVolume(int levelIndex) {
		// Raising the volume from 0 restarts the queued track where the mode allows; dropping to 0
		// requests a stop.
		if (volume == 0 && levelIndex > 0) {
			if (mode == 2 || mode == 0) {
				pendingTrack = queuedTrack;
			}
		} else if (volume > 0 && levelIndex == 0) {
			stopRequested = true;
		}
		volume = levelIndex;
		volumeDirty = true;
	}

	protected static void onTrackEnd(int track) {
		// Only the end of the range's current track continues the sequence.
		if (playing && track == lastTrack) {
			SoundManager.playRandom(rangeStart, rangeLength);
		}
	}

	public static int getVolume() {
		// While paused, the saved level is reported rather than the 0 in effect.
		if (savedVolume != -1) {
			return savedVolume;
		}
		return volume;
	}

	public static void pauseOrResume(boolean pause) {
		if (pause) {
			// savedVolume -1 means not paused, so repeated pause or resume calls do nothing.
			if (savedVolume == -1) {
				savedVolume = volume;
				SoundManager.setVolume(0);
			}
		} else if (savedVolume != -1) {
			SoundManager.setVolume(savedVolume);
			savedVolume = -1;
		}
	}

	public static void vibrate(int duration) {
		if (vibration) {
			try {
				// Vibrates for 100 milliseconds whatever duration is passed; failures are ignored.
				Display.getDisplay(instance.midlet).vibrate(100);
			} catch (Exception ex) {
				// vibration is optional; ignore failures
			}
		}
	}

	public static void setVibrate(boolean enabled) {
		vibration = enabled;
	}

	public static boolean isVibrate() {
		return vibration;
	}

	public static void flush() {
		if (instance != null) {
			// Before init nothing is applied, and the recorded flags stay set.
			if (stopRequested) {
				instance.stop();
				stopRequested = false;
			}
			if (volumeDirty) {
				// Levels map to percent: with 4 levels, level 2 gives 200 / 3 = 66 and level 3
				// gives 100.
				instance.setVolumeLevel(volume * 100 / (levelCount - 1));
				volumeDirty = false;
			}
			if (pendingPlay != -1) {
				// One-shot tracks get loop count 1; the current track gets -1 when trackLoop is
				// set, otherwise 1.
				instance.startTrack(pendingPlay, 1);
				pendingPlay = -1;
			}
			if (pendingTrack != -1) {
				instance.startTrack(pendingTrack, trackLoop ? -1 : 1);
				pendingTrack = -1;
			}
		}
	}

	public abstract void play(int track);

	protected abstract void setVolumeLevel(int percent);

	protected abstract void startTrack(int track, int loopCount);

	protected abstract void stop();

	protected final int getFlag(int index) {
		if (this.flags[index] == 0) {
			return 0;
		}
		return 4;
	}
}
