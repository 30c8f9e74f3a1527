package com.green.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * The whole asset as UTF-8 text; an empty string when it cannot be read.
	 */
	public static String readAssets(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read may return fewer bytes than the buffer holds, so only len bytes are copied each
			// pass.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e(e);
		}
		// Reached only when opening or reading the asset threw.
		return "";
	}
}
