/*
 * Collects device, build and locale facts as strings, mostly passing platform values through
 * unchanged. The screen, channel and country helpers instead map values onto fixed codes or
 * fallbacks, and the USB product id is read from a sysfs file. No state is kept between calls.
 */
package com.green.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileReader;
import java.nio.CharBuffer;
import java.util.Locale;

public class PhonePropertiesUtils {

	public static String getOpenglVer(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower
		// 16, so OpenGL ES 3.0 comes back as "30000" and 2.0 as "20000".
		return Integer.toHexString(info.reqGlEsVersion);
	}

	/**
	 * 获取系统API级别与屏幕信息，格式为 "API级别_屏幕信息"
	 */
	public static String getScreenAndOSVersioninfo(Context context) {
		String code = getScreenInfo(context);
		// For example API 23 with screen info "300480" gives "23_300480".
		return (Build.VERSION.SDK_INT) + "_" + code;
	}

	public static String getMacAddress(Context ctx) {
		WifiManager wimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		if (macAddress == null) {
			// A missing address is reported as the literal text "null", not a null reference.
			macAddress = "null";
		}
		return macAddress;
	}

	public static String getScreenInfo(Context context) {
		String screeninfo = "";
		String screendpi = "0";
		if (context == null) {
			// Without a context the fixed value "300" followed by "240" is returned.
			screeninfo = "3002" + "40";
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			String densitydpi = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi + "";
			Configuration configration = context.getResources().getConfiguration();
			if ((configration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				screendpi = "200";
			} else if ((configration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				screendpi = "300";
			} else if ((configration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				screendpi = "400";
			} else if ((configration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
				screendpi = "300";
			}

			if ("0".equals(screendpi)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// The extra-large size constant exists only from Gingerbread, hence the
					// version check; a match gives the code "500".
					if ((configration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						screendpi = "500";
					}
				}
			} else {
				screendpi = "300";
			}
			// The size code is joined directly to densityDpi, e.g. "500" and 320 give "500320".
			screeninfo = screendpi + densitydpi;
		}
		return screeninfo;
	}

	/** CPU型号 **/
	public static String getCpuName() {
		return Build.CPU_ABI;
	}

	/** CPU型号 **/
	public static String getTwoCpuName() {
		return Build.CPU_ABI + "," + Build.CPU_ABI2;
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
	 * 从channel.properties获取channel_ids ;
	 */
	public static String getChannelID(Context context) {
		String channelID = "";
		try {
			channelID = PropertiesUtil.get(context, PropertiesUtil.CHANNEL_IDS);
			// 当配置的channel_ids为多个时，只取第一个。
			if (channelID.contains(",")) {
				// For example "12,34,56" yields "12".
				channelID = channelID.substring(0, channelID.indexOf(","));
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// A missing asset or key leaves null from PropertiesUtil, whose contains call then
			// throws into this catch, so "999" is the result in those cases too.
			channelID = "999";
		}
		return channelID;
	}

	/**
	 * 获取IMEI
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	/**
	 * 获取系统版本号
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取安卓API级别
	 */
	public static String getOsVersionCode() {
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	public static String getLang() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry(Context c) {
		String phoneCountry = c.getResources().getConfiguration().locale.getCountry();
		// The configuration locale's country code, e.g. "US", is reduced to a scope name below.
		return getNameFromScope(phoneCountry);
	}

	public static String getNameFromScope(String value) {
		String result = "unknown";
		if (!TextUtils.isEmpty(value)) {
			// Matching ignores case; a listed code comes back lower-cased, e.g. "US" gives "us",
			// an unlisted one gives "OTHERS", and empty input gives "unknown".
			String[] nameArray = { "IN", "RU", "BR", "ID", "EG", "IR", "IQ", "SA", "PH", "MX", "TW", "VN", "TR", "UA", "PK", "LA", "KR", "US", "CA", "DZ", "CN",
					"CO", "HR", "OTHERS" };
			boolean inScope = false;
			for (int i = 0; i < nameArray.length; i++) {
				String s = nameArray[i].toLowerCase();
				value = value.toLowerCase();
				if (s.equals(value)) {
					inScope = true;
					break;
				}
			}
			if (!inScope) {
				result = "OTHERS";
			} else {
				result = value;
			}
		}

		return result;
	}

	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId 获取手机的IMSI
		return tm.getSubscriberId();
	}

	public static String getPID(Context c) {
		// A missing file or a read failure yields an empty string.
		return readFile(c, "/sys/class/android_usb/android0/idProduct");
	}

	// 获取文件中信息
	private static String readFile(Context ctx, String path) {
		try {
			File df = new File(path);
			if (df.exists() && df.isFile()) {
				FileReader f = new FileReader(df);
				// The buffer is sized from the file length and filled by a single read, and the
				// text is then trimmed of surrounding whitespace such as a trailing newline.
				CharBuffer cb = CharBuffer.allocate((int) df.length());
				f.read(cb);
				String str = new String(cb.array());
				f.close();
				return str.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

}
