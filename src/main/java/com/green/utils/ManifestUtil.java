/*
 * Reads this app's own entry from the PackageManager for its name, icon, label and version. Every
 * lookup catches any failure, logs it and returns a fixed fallback such as -1, 0 or an empty
 * string instead of throwing, so callers must handle those values.
 */
package com.green.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class ManifestUtil {

	public static String getPackageName(Context appContext) {
		String packageStr = "com.walkfree.push";
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			// Normally equal to context.getPackageName(); the literal above is returned only if
			// the lookup fails.
			packageStr = info.packageName;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}

		return packageStr;
	}

	public static int getPackageIcon(Context context) {
		// -1 marks a failed lookup, so check for it before using the value as a drawable id.
		int icon = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			icon = info.applicationInfo.icon;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		return icon;
	}

	public static String getAppName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo applicationInfo = info.applicationInfo;
			if (applicationInfo != null) {
				return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		// Empty both on failure and when no ApplicationInfo is present.
		return "";
	}

	/**
	 * 获取versionCode
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return versionCode;
	}

	/**
	 * 获取版本名字
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return versionName;
	}

}
