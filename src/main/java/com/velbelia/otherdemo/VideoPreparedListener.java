/*
 * Once the Vitamio player reports it is prepared, this listener sets its playback speed to 1.0.
 */
package com.velbelia.otherdemo;

import io.vov.vitamio.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayTask task;

	VideoPreparedListener(VideoPlayTask task) {
		this.task = task;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setPlaybackSpeed(1.0f);
	}
}
