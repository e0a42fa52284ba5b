import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * MMAPI sound. Track n is the resource "/s" + n plus the extension of its flag. Flag 0 tracks
 * (music) and the others (effects) have a player each, so an effect does not cut the music.
 * Every failure is swallowed: a missing file or sound device just stays silent.
 */
public final class SoundPlayerImpl extends SoundManager implements PlayerListener {
	private final Player[] players = new Player[2];
	private final int[] tracks = new int[2];
	/**
	 * Kept so a player created later starts at the last level set.
	 */
	private int level = 100;

	public SoundPlayerImpl(MIDlet midlet, int flag0Count, int flag1Count) {
		super(midlet, flag0Count, flag1Count, true, false);
	}

	public void play(int track) {
		startTrack(track, 1);
	}

	protected void setVolumeLevel(int percent) {
		level = percent;
		for (int i = 0; i < players.length; ++i) {
			applyVolume(players[i]);
		}
	}

	/**
	 * loopCount -1 loops until stopped.
	 */
	protected void startTrack(int track, int loopCount) {
		int flag = getFlag(track);
		// Slot 0 for music, 1 for effects; a new track replaces only the track of its own slot.
		int slot = flag == 0 ? 0 : 1;
		// Closed first, so a failed or missing load leaves the slot empty, not the old player.
		close(slot);
		try {
			InputStream in = getClass().getResourceAsStream("/s" + track + fileExtensions[flag]);
			if (in == null) {
				return;
			}
			Player player = Manager.createPlayer(in, mimeTypes[flag]);
			players[slot] = player;
			// tracks[slot] is only read while players[slot] is this player.
			tracks[slot] = track;
			player.addPlayerListener(this);
			// Realized before loop count and volume, which MMAPI allows only on a realized player.
			player.realize();
			player.setLoopCount(loopCount);
			applyVolume(player);
			player.start();
		} catch (Throwable e) {
			close(slot);
		}
	}

	protected void stop() {
		for (int i = 0; i < players.length; ++i) {
			close(i);
		}
	}

	public void playerUpdate(Player player, String event, Object data) {
		try {
			for (int i = 0; i < players.length; ++i) {
				// Matched by identity, so events of a player already closed reach no slot.
				if (player == players[i] && PlayerListener.END_OF_MEDIA.equals(event)) {
					SoundManager.onTrackEnd(tracks[i]);
				}
			}
		} catch (Throwable e) {
		}
	}

	private void applyVolume(Player player) {
		try {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(level);
			}
		} catch (Throwable e) {
			// also when player is null or not realized
		}
	}

	private void close(int slot) {
		try {
			if (players[slot] != null) {
				players[slot].close();
			}
		} catch (Throwable e) {
		}
		players[slot] = null;
	}
}
