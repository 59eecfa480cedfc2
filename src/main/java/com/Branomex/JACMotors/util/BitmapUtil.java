/*
 * Makes fixed-size thumbnails from image and video files, returning null when the file cannot be
 * decoded.
 */
package com.Branomex.JACMotors.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of the gallery's local files.
 */
public class BitmapUtil {

	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's size, without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For a 4000×3000 photo and a 200×150 target this gives min(20, 20) = 20. Taking the
		// smaller ratio keeps both sides at least as large as the target. An unreadable file
		// leaves the sizes at -1, and the scale falls to 1.
		int scale = Math.max(1, Math.min(options.outWidth / Math.max(1, width), options.outHeight / Math.max(1, height)));
		options.inJustDecodeBounds = false;
		// The decoder rounds the sample size down to a power of two, so 20 becomes 16 and gives
		// about 250×187.
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Scales and centre-crops to exactly width×height and recycles the decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * kind is a MediaStore.Images.Thumbnails kind (1 mini, 3 micro).
	 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		// Null is returned when no frame can be read from the file.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
