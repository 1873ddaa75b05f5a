/*
 * Each decode makes two passes. A bounds-only pass reads the image size, sampleSize picks a
 * power-of-two reduction from it, and the second pass decodes at that reduction. scale then
 * stretches the result to exactly the requested size, without keeping the aspect ratio.
 */
package com.daldevex.sctps.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at about the size they are shown: sampled down while decoding, then scaled to
 * the requested width and height.
 */
public class CompressBitmap {

	public static Bitmap decodeBitmapResource(Resources res, int resId, int reqWidth,
			int reqHeight, boolean filter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return scale(BitmapFactory.decodeResource(res, resId, options), reqWidth, reqHeight, filter);
	}

	public static Bitmap decodeBitmapFile(String path, int reqWidth, int reqHeight, boolean filter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return scale(BitmapFactory.decodeFile(path, options), reqWidth, reqHeight, filter);
	}

	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		// A zero or negative request keeps sample 1 and full size, and scale then returns the
		// bitmap unchanged.
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample doubles while both halved sides still reach the request. For 4000x3000
			// with 800x600 requested, 2 and 4 pass (1000x750), 8 fails (500 < 800), so the decode
			// gives 1000x750.
			while (options.outWidth / (sample * 2) >= reqWidth
					&& options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static Bitmap scale(Bitmap bitmap, int reqWidth, int reqHeight, boolean filter) {
		// A failed decode returns null, which is passed straight back.
		if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, filter);
	}
}
