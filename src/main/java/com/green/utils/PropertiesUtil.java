package com.green.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	private static final String PROPERTIES_PATH = "channel.properties";
	public static final String CHANNEL_IDS = "channel_ids";

	/**
	 * If the asset cannot be opened the properties stay empty and null is returned.
	 */
	public static String get(Context context, final String key) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(PROPERTIES_PATH);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}
		String value = properties.getProperty(key);
		return value;
	}

}
