package com.ralrelio.relaxingmusicsleepsounds;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that keeps track of whether it is being displayed or cached. When the drawable is no longer being displayed or
 * cached, {@link android.graphics.Bitmap#recycle()} will be called on this drawable's bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	/**
	 * Recycling needs both counters at or below zero, so each true call must be matched by a false
	 * call.
	 */
	private int cacheCount = 0;
	private int displayCount = 0;

	/**
	 * Stops a bitmap that was only cached, never shown, from being recycled.
	 */
	private boolean hasBeenDisplayed;

	@SuppressWarnings("deprecation")
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Notify the drawable that the displayed state has changed. Internally a count is kept so that the drawable knows when it is no longer
	 * being displayed.
	 *
	 * @param isDisplayed - Whether the drawable is being displayed or not
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
				hasBeenDisplayed = true;
			} else {
				displayCount--;
			}
		}
		// Check to see if recycle() can be called
		checkState();
	}

	/**
	 * Notify the drawable that the cache state has changed. Internally a count is kept so that the drawable knows when it is no longer
	 * being cached.
	 *
	 * @param isCached - Whether the drawable is being cached or not
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheCount++;
			} else {
				cacheCount--;
			}
		}
		// Check to see if recycle() can be called
		checkState();
	}

	private synchronized void checkState() {
		// If the drawable cache and display counters are 0 and the drawable has been displayed, then recycled
		if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
