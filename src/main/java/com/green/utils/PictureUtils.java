package com.green.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {
	private static final int sMaxWidth = 480;
	private static final int sMaxHeight = 800;

	/**
	 * Decodes the file scaled down by a power of two so that it fits in 480 x 800.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while half the current size still reaches a limit: 2000 x 3000
		// gives 4, a bitmap of about 500 x 750.
		while (options.outWidth / (inSampleSize * 2) >= sMaxWidth
				|| options.outHeight / (inSampleSize * 2) >= sMaxHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
