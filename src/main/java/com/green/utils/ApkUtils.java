/*
 * Wraps PackageManager and Intent calls for installed packages. It lists installed apps with many
 * system packages filtered out, and checks whether a package or an APK archive is usable. It also
 * launches an app or the package installer, and reads an app's first signing certificate, which
 * getSignMd5Str hashes through Md5Util. Failures are swallowed or logged, so callers see empty,
 * null or false results instead of exceptions.
 */
package com.green.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 安卓应用程序助手类
 */
public class ApkUtils {

/**
* 获取已安装的应用程序（过滤部分系统应用）
* @param context
* @return
*/
	public static List<PackageInfo> getAllApks(Context context) {
		List<PackageInfo> arrayListStrings = new ArrayList<PackageInfo>();
		try {
			List<PackageInfo> packs = context.getPackageManager()
					.getInstalledPackages(0);
			if (packs == null || packs.size() == 0) {
				return arrayListStrings;
			}
			int count = packs.size();
			for (int i = 0; i < count; i++) {
				PackageInfo pi = packs.get(i);
				// Packages with no versionName are dropped. A system package is kept only when its
				// name neither starts with com.android nor contains any listed fragment; every
				// non-system package is kept.
				if (pi.versionName != null) {
					if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
						if (!TextUtils.isEmpty(pi.packageName)) {
							if (!pi.packageName.startsWith("com.android")
									&& !pi.packageName.contains(".video")
									&& !pi.packageName.contains(".music")
									&& !pi.packageName.contains(".camera")
									&& !pi.packageName.contains(".theme")
									&& !pi.packageName.contains(".service")
									&& !pi.packageName.contains(".system")) {
								arrayListStrings.add(pi);
							}
						}

					} else {
						arrayListStrings.add(pi);
					}
				}
			}
		} catch (Exception e) {
			// Any failure returns whatever was collected so far, possibly an empty list, instead
			// of throwing.
			e.printStackTrace();
		}
		return arrayListStrings;
	}

	
/**
* 安装应用（提供一次确认）
* @param ac
* @param path，应用程序所在路径
* @param filename，程序名字
*/
	public static void installFileNormal(Context ac, String path, String filename) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(path, filename);
			// The URI joins path and filename directly, so path must end with a separator, e.g.
			// "/sdcard/dl/" plus "a.apk".
			intent.setDataAndType(Uri.parse("file://" + path + filename),
					"application/vnd.android.package-archive");
			ac.startActivity(intent);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

/**
* 根据软件包名是否存在查询相应应用是否安装
* @param context
* @param pkg	软件包名
*/		
	public static boolean isInstalled(Context context, String pkg) {
		boolean setup = false;
		try {
			// getPackageInfo throws for a package that is not installed; the empty catch turns
			// that into false.
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0); 
			if (pi != null) {
				setup = true;
			}
		} catch (Exception e) {
		}
		return setup;
	}
/**
* 解析包的资源信息，如果返回INFO表示，该资源文件normal
* 
* @param mContext
* @param apkPath
* @return
*/
	public static boolean isApkNormal(Context mContext, String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		// True only when the archive at apkPath parses into package info; a missing or unparsable
		// file gives null and therefore false.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return true;
		}
		return false;
	}
/**
* 运行应用
* @param activity
* @param packageName 软件包名
*/
 
	public static void startApp(Context activity, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager manager = activity.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(packageName);
			if (i != null) {
				try {
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					activity.startActivity(i);
				} catch (Exception e) {
				}
			}
		}
	}

/**
* 得到应用md5字符串，以完整性
*/
	public static String getSignMd5Str(Context context, String pkgName) {
		byte[] sign = getSignInfo(context, pkgName);
		String s = null;
		// Null is returned when getSignInfo yields null or no bytes, e.g. for an empty name or a
		// package that is not installed.
		if (sign != null && sign.length != 0) {
			s = Md5Util.getMD5String(sign);
		}
		return s;
	}

/**
* 得到软件应用签名
*/	
	public static byte[] getSignInfo(Context context, String pkgName) {
		byte[] bs = null;
		try {
			if (!TextUtils.isEmpty(pkgName)) {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				// Only the first signature is read; a failure here is logged and leaves the result
				// null.
				Signature sign = packageInfo.signatures[0];
				bs = sign.toByteArray();
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		return bs;
	}

}
