/*
 * Stores comma-separated integer lists as strings in one shared preferences file, keyed by an int.
 * Tips use the same file, with 100 added to the key, and each getter parses its value back into an
 * int array.
 */
package com.green.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.green.carrycirida.CarryLitchiApplication;

public class MoneyPrefrence {
	private static final String NAME = "MoneyPrefrence";

	public static void setMoney(int key, String Value) {
		SharedPreferences sp = CarryLitchiApplication.getInstance()
				.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		Editor editer = sp.edit();
		editer.putString(String.valueOf(key), Value);
		editer.commit();
	}

	public static int[] getMoney(int key) {
		int values[] = null;
		SharedPreferences sp = CarryLitchiApplication.getInstance()
				.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		String stringValue = sp.getString(String.valueOf(key), null);
		if (stringValue != null) {
			String[] stringValues = stringValue.split(",");
			values = new int[stringValues.length];
			for (int i = 0; i < stringValues.length; i++) {
				// Each piece is trimmed before parsing, so "10, 20,30" yields {10,20,30}; a
				// non-numeric piece throws NumberFormatException, and an absent key returns null.
				values[i] = Integer.parseInt(stringValues[i].trim());
			}
		}
		return values;
	}

	public static void setTips(int key, String value) {
		setMoney(key + 100, value);
	}

	public static int[] getTips(int key) {
		return getMoney(key + 100);
	}
}
