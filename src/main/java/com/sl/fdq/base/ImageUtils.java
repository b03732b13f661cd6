package com.sl.fdq.base;

import android.graphics.Bitmap;

public class ImageUtils {
	private static final int MAX_SIDE = 480;

	/**
	 * Scales a picture down so that its longer side is at most MAX_SIDE pixels, keeping its
	 * shape. A smaller picture is returned as it is.
	 */
	public static Bitmap comp(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		if (w <= MAX_SIDE && h <= MAX_SIDE) {
			return image;
		}
		float scale = (float) MAX_SIDE / Math.max(w, h);
		return Bitmap.createScaledBitmap(image, Math.round(w * scale), Math.round(h * scale), true);
	}
}
