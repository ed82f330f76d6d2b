/* Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: hands on to Android's own MediaPlayer, VideoView and MediaController. */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
