/* Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: hands on to Android's own MediaPlayer, VideoView and MediaController. */
package io.vov.vitamio;

import android.app.Activity;

/**
 * Vitamio unpacks native decoders before first use; Android's own player needs none.
 */
public class LibsChecker {

	/** Always true: there is no library to unpack. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
