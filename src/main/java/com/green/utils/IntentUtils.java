/*
 * Helpers that launch the welcome activity, optionally carrying boolean extras keyed by the EXTRA_
 * names below, and that open this package's page in the app store.
 */
package com.green.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.green.carrycirida.WelcomeActivity;

public class IntentUtils {
	public static final String EXTRA_GOTO_FIRST_ORDER = "extra_goto_first_order";
	public static final String EXTRA_LOG_OFF = "extra_logo_ff";

	public static final String EXTRA_REFRESH_ORDERS = "extra_refresh_orders";

	public static void backToWelcomeWhenLogOff(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra(EXTRA_LOG_OFF, true);
		context.startActivity(intent);
	}

	/**
	 * Each flag string becomes an extra key with the value true; with no flags the intent carries
	 * no extras, like the one-argument overload.
	 */
	public static void backToWelcome(Context context, String... flags) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		if (flags != null && flags.length > 0) {
			for (String flag : flags) {
				intent.putExtra(flag, true);
			}
		}
		context.startActivity(intent);
	}

	public static void backToWelcome(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		context.startActivity(intent);
	}

	// 打开应用商店中本应用的详情页
	public static void startGooglePlay(Context context) {
		String url = "market://details?id=" + context.getPackageName();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets a non-activity context start the viewer; any failure, such as no app
			// handling market links, is swallowed and nothing opens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
