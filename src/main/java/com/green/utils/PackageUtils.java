/*
 * Tells whether the app is in the foreground by scanning the running processes for one named
 * exactly like the package with foreground importance.
 */
package com.green.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class PackageUtils {

	/**
	 * True while this app's process is the foreground one. Safe to call from any thread.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly as the package counts, so a separate process such as
			// name:remote never matches.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
