/*
 * Stores lists of strings in the "litchiqueue" preferences file, each list encoded as one string
 * value with every item followed by "&". Reads split that string back and drop empty pieces, while
 * add and remove read the list, change it and write all of it back. The preferences object is
 * opened once from the first context given and kept in a static field.
 */
package com.green.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesWrapper {

	static SharedPreferences prefs;
	static String spKey = "litchiqueue";
	static final String regularEx = "&";

	private static void init(Context context) {
		if (prefs == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				prefs = context.getSharedPreferences(spKey, Context.MODE_MULTI_PROCESS);
			} else {
				prefs = context.getSharedPreferences(spKey, Context.MODE_WORLD_READABLE);
			}
		}
	}

	public static ArrayList<String> getStringSet(Context context, String key) {
		init(context);
		return getStringSet(prefs, key);
	}

	public static ArrayList<String> getStringSet(SharedPreferences prefs, String key) {
		ArrayList<String> defValues = new ArrayList<String>();
		String str = prefs.getString(key, "");
		if (!TextUtils.isEmpty(str)) {
			// Items must not contain "&", or they come back as several items; "a&b&" reads as [a,
			// b].
			String[] values = str.split(regularEx);
			for (String value : values) {
				if (!TextUtils.isEmpty(value)) {
					defValues.add(value);
				}
			}
		}
		return defValues;
	}

	public static void addStringSet(Context context, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			init(context);
			List<String> list = getStringSet(context, key);
			// Duplicates are skipped here, but putStringSet stores a list exactly as given.
			if (!list.contains(value)) {
				list.add(value);
				putStringSet(context, key, list);
			}
		}
	}

	public static void removeStringSet(Context context, String key, List<String> values) {
		init(context);
		List<String> list = getStringSet(context, key);
		list.removeAll(values);
		putStringSet(context, key, list);
	}

	public static void clear(Context context,String key) {
		init(context);
		SharedPreferences.Editor ed = prefs.edit();
		// The key is set to an empty string rather than removed, which reads back as an empty
		// list.
		ed.putString(key, "");
		ed.commit();
	}

	public static void putStringSet(Context context, String key, List<String> values) {
		init(context);
		SharedPreferences.Editor ed = prefs.edit();
		putStringSet(ed, key, values);
		ed.commit();
	}

	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed, String key, List<String> values) {

		String str = "";
		// A non-null list always passes this test, so an empty list writes an empty string; this
		// overload leaves the commit to its caller.
		if (values != null | !values.isEmpty()) {
			Object[] objects = values.toArray();
			for (Object obj : objects) {
				str += obj.toString();
				str += regularEx;
			}
			ed.putString(key, str);
		}

		return ed;
	}

}
