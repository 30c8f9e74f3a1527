/*
 * Estimates device memory use. The total is parsed from the first line of /proc/meminfo and cached
 * in a static field, free memory comes from ActivityManager, and this app's own proportional set
 * size is found by matching its package to a running process and querying that pid through a
 * reflectively looked-up method. getUsedMemoryPercentage combines the three and needs the
 * application instance to exist.
 */
package com.green.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class MemoryUtils {

	private static long sTotalMem;

	public static long getTotalMem() {
		if (sTotalMem > 0) {
			return sTotalMem;
		}
		String meminfo_path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(meminfo_path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8 * 1024);
			String line = bufferedReader.readLine();
			if (!TextUtils.isEmpty(line)) {
				// The first line has the form "MemTotal: <n> kB"; the text between the colon and
				// "kB" is the size in kB, multiplied by 1024 below to get bytes.
				line = line.substring(line.indexOf(":") + 1, line.indexOf("kB")).trim();
				initial_memory = Integer.valueOf(line);
			}

			bufferedReader.close();
			initial_memory = initial_memory * 1024;
			sTotalMem = initial_memory;
		} catch (Exception e) {
			// On failure 1 is returned and nothing is cached, so the file is read again next time.
			initial_memory = 1;
		}
		return initial_memory;
	}

	public static int getUsedMemoryPercentage() {
		long mTotalMemory = getTotalMem();

		ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
		int selfMemory = getSelfMemory();
		// getTotalPss reports kB while the other two terms are bytes.
		long usedMem = mTotalMemory - memoryInfo.availMem - selfMemory * 1024L;
		// Example: total 4,000,000,000, available 1,000,000,000 and own PSS 102,400 kB give
		// 2,895,142,400 used bytes, so 72 after integer division; the app's own memory is left out
		// of the used share.
		int percentage = (int) (usedMem * 100 / mTotalMemory);
		return percentage;
	}

	public static int getSelfMemory() {
		int mSelfMemory = 0;
		Context context = CarryLitchiApplication.getInstance();
		if (context != null) {
			int myPid = -1;
			String packName = "";
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
				if (procInfo == null)
					continue;
				String[] pkgList = procInfo.pkgList;
				// Only the first package of each process is compared, ignoring case, and the first
				// match supplies the pid.
				packName = pkgList[0];
				if (packName.equalsIgnoreCase(context.getPackageName())) {
					myPid = procInfo.pid;
					break;
				}
			}

			if (myPid != -1) {
				Debug.MemoryInfo[] myMems = getMemoryInfosByPids(mActivityManager, new int[] { myPid });
				if (myMems != null && myMems.length == 1) {
					mSelfMemory = myMems[0].getTotalPss();
				}
			}

		}
		return mSelfMemory;
	}

	/**
	 * Cached after the first lookup; any reflection failure yields null, and getSelfMemory then
	 * reports 0.
	 */
	static Method sMethodGetProcessMemoryInfo;

	private static Debug.MemoryInfo[] getMemoryInfosByPids(ActivityManager am, int[] pids) {
		Debug.MemoryInfo[] infos = null;
		try {
			if (sMethodGetProcessMemoryInfo == null) {
				sMethodGetProcessMemoryInfo = ActivityManager.class.getMethod("getProcessMemoryInfo", new Class[] { int[].class });
			}
			infos = (Debug.MemoryInfo[]) sMethodGetProcessMemoryInfo.invoke(am, new Object[] { pids });
		} catch (Exception e) {

		}
		return infos;
	}

	public static ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager activityManager = (ActivityManager) CarryLitchiApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(minfo);
		return minfo;
	}

}
