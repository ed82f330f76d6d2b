/*
 * Receives a loaded drawable together with the URL it was requested for.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;

public abstract interface ImageCallback {
	public abstract void onImageLoaded(Drawable drawable, String url);
}
