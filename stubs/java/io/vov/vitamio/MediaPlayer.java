/* Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: hands on to Android's own MediaPlayer, VideoView and MediaController. */
package io.vov.vitamio;

import android.os.Build;
import android.util.Log;

/**
 * Wraps the android.media.MediaPlayer that a VideoView plays with. Info codes are Android's.
 */
public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
	/** Android's network bandwidth info (703, hidden in its SDK); extra is the rate in kbps. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		public boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		public void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player;

	/** Made by VideoView around the player it plays with. */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** Changes the playback speed; Android can do this from API 23 on, and ignores it before. */
	public void setPlaybackSpeed(float speed) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
		} catch (RuntimeException e) {
			Log.w("MediaPlayer", "playback speed not set", e);
		}
	}
}
