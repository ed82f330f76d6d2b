/* Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: hands on to Android's own MediaPlayer, VideoView and MediaController. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Android's VideoView, telling Vitamio-style listeners of its player's prepared, buffering and
 * info events.
 */
public class VideoView extends android.widget.VideoView {

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private android.media.MediaPlayer androidPlayer;
	private MediaPlayer player;
	private int bufferPercentage = 0;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				// This replaces VideoView's own buffering listener, so getBufferPercentage answers
				// from here.
				mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
						bufferPercentage = percent;
						if (onBufferingUpdateListener != null) {
							onBufferingUpdateListener.onBufferingUpdate(wrap(mp), percent);
						}
					}
				});
				// android.widget.VideoView takes an info listener only from API 17
				// (JELLY_BEAN_MR1), so on older Android this stub sets it on the player once it is
				// prepared, and info the player sends before then does not reach the listener.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					mp.setOnInfoListener(infoListener);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(wrap(mp));
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			super.setOnInfoListener(infoListener);
		}
	}

	private final android.media.MediaPlayer.OnInfoListener infoListener = new android.media.MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			return onInfoListener != null && onInfoListener.onInfo(wrap(mp), what, extra);
		}
	};

	private MediaPlayer wrap(android.media.MediaPlayer mp) {
		if (player == null || androidPlayer != mp) {
			androidPlayer = mp;
			player = new MediaPlayer(mp);
		}
		return player;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.onPreparedListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		this.onBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}
}
