/*
 * Plays a video through the Vitamio library. onCreate checks the Vitamio libraries, sets the
 * player layout, starts a VideoPlayTask for a positive numeric menuId, and then finds the video
 * view, the progress bar and two rate labels. When registered as Vitamio's buffering and info
 * listener, it pauses playback and shows the progress indicators when buffering starts. It
 * restarts playback and hides them when buffering ends, and it writes the download rate and
 * buffered percentage into the labels.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import com.lorsavan.config.ResourceUtil;
import com.lorsavan.utils.StringUtils;

public class Other_VideoPlayerActivity extends Activity implements io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener, io.vov.vitamio.MediaPlayer.OnInfoListener {

	VideoView videoView;
	private String menuId;
	String videoUrl;
	Uri videoUri;
	private ProgressBar progressBar;
	private TextView downloadRateText;
	private TextView loadRateText;

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// Shows the buffered percent as text, so 45 becomes "45%". loadRateText must already be
		// set by onCreate.
		loadRateText.setText(percent + "%");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkVitamioLibs returns false, onCreate returns before the layout and any view
		// field are set.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "other_video_view"));

		try {
			menuId = getIntent().getExtras().getString("menuId");
			// A non-numeric menuId makes parseInt throw. The empty catch swallows the exception,
			// and the view lookups below still run.
			if(!StringUtils.isEmpty(menuId) && Integer.parseInt(menuId) > 0){
				VideoPlayTask task = new VideoPlayTask(this, "" + menuId);
				task.execute();
			}
		} catch (Exception e) {

		}
		// The listener callbacks use these four views, so they must be assigned before any
		// callback arrives.
		videoView = (VideoView) findViewById(ResourceUtil.getResourceId(getApplication(), "id", "buffer"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getResourceId(getApplication(), "id", "probar"));
		downloadRateText = (TextView) findViewById(ResourceUtil.getResourceId(getApplication(), "id", "download_rate"));
		loadRateText = (TextView) findViewById(ResourceUtil.getResourceId(getApplication(), "id", "load_rate"));
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:

			// The pause and the indicators happen only while playback is running, so buffering
			// before playback starts shows nothing.
			if (videoView.isPlaying()) {
				videoView.pause();
				progressBar.setVisibility(View.VISIBLE);
				downloadRateText.setText("");
				loadRateText.setText("");
				downloadRateText.setVisibility(View.VISIBLE);
				loadRateText.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Buffering end always calls start and hides the indicators, whether or not the start
			// case paused playback.
			videoView.start();
			progressBar.setVisibility(View.GONE);
			downloadRateText.setVisibility(View.GONE);
			loadRateText.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the rate; for example, 128 shows "128kb/s" followed by two spaces.
			downloadRateText.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returns true for every info code, including codes not matched above.
		return true;
	}

}
