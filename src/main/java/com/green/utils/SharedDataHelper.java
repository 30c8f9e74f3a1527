/*
 * Wraps one SharedPreferences file behind typed getters and setters. getInstance returns a lazily
 * created shared instance over the "carrylitchi" file, while the public constructor opens a file
 * of the caller's choosing, as subclasses do. From Honeycomb the file is opened multi-process,
 * earlier world-readable. Every setter commits, and every getter falls back to its default while
 * no preferences are open.
 */
package com.green.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.green.carrycirida.CarryLitchiApplication;

public class SharedDataHelper {
	public static final String CONTENT_SPLITE = "#@#";
	static SharedDataHelper mSharedDataHelper;

	public String KEY_SP = "carrylitchi";
	public SharedPreferences mPref;

	private SharedDataHelper() {
		Context context = CarryLitchiApplication.getInstance();
		// KEY_SP is set by its field initializer before this body runs, so checkMpref sees the
		// "carrylitchi" name.
		checkMpref(context);
	}

	public SharedDataHelper(String spKey) {
		Context context = CarryLitchiApplication.getInstance();
		if (mPref == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mPref = context.getSharedPreferences(spKey, Context.MODE_MULTI_PROCESS);
			} else {
				mPref = context.getSharedPreferences(spKey, Context.MODE_WORLD_READABLE);
			}
		}
	}

	private void checkMpref(Context context) {
		if (mPref == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mPref = context.getSharedPreferences(KEY_SP, Context.MODE_MULTI_PROCESS);
			} else {
				mPref = context.getSharedPreferences(KEY_SP, Context.MODE_WORLD_READABLE);
			}
		}
	}

	public static SharedDataHelper getInstance() {
		if (mSharedDataHelper == null) {
			mSharedDataHelper = new SharedDataHelper();
		}
		// Rechecked on every call so the shared instance reopens its preferences if they were ever
		// left null.
		mSharedDataHelper.checkMpref(CarryLitchiApplication.getInstance());
		return mSharedDataHelper;
	}

	public int getInt(String key, int defaultValue) {
		return mPref != null ? mPref.getInt(key, defaultValue) : defaultValue;
	}

	public void setInt(String key, int value) {
		if (mPref != null) {
			// commit writes to storage before returning, so these setters block the calling
			// thread.
			mPref.edit().putInt(key, value).commit();
		}
	}

	public long getLong(String key, long defaultValue) {
		return mPref != null ? mPref.getLong(key, defaultValue) : defaultValue;
	}

	public void setLong(String key, long value) {
		if (mPref != null) {
			mPref.edit().putLong(key, value).commit();
		}
	}

	public String getString(String key, String defaultValue) {
		return mPref != null ? mPref.getString(key, defaultValue) : defaultValue;
	}

	public void setString(String key, String value) {
		if (mPref != null) {
			mPref.edit().putString(key, value).commit();
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPref != null ? mPref.getBoolean(key, defaultValue) : defaultValue;
	}

	public void setBoolean(String key, boolean value) {
		if (mPref != null) {
			mPref.edit().putBoolean(key, value).commit();
		}

	}
}
