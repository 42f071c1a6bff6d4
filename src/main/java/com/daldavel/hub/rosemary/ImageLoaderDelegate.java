package com.daldavel.hub.rosemary;

import android.graphics.Bitmap;
import java.io.File;

/**
 * Handed in by ImageLoader's caller.
 */
public interface ImageLoaderDelegate {
	void onReadyCachePath(File cacheDir);

	/**
	 * Gets the downloaded image and the file it will be cached in; returns the bitmap to cache and show.
	 */
	Bitmap onReadyHardCacheImage(Bitmap downloaded, File cacheFile);
}
