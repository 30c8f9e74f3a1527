/*
 * Masks a string for display, keeping its last four characters and, past eight characters, its
 * first three.
 */
package com.green.utils;

import android.text.TextUtils;

public class LitchiTextUtils {
	public static String getHideNum(String userName) {
		if (TextUtils.isEmpty(userName)) {
			userName = "";
		}else{
			int length = userName.length();
			int preNum = 3;
			int suffixNum = 4;
			// Up to four characters come back unmasked; five to eight give a fixed "****" plus the
			// last four, e.g. "123456" becomes "****3456".
			if (length > suffixNum) {
				if (length <= 8) {
					String subfterNum = userName.substring(length - suffixNum, length);
					userName = "****" + subfterNum;
				}else{
					String subfterNum = userName.substring(length - suffixNum, length);
					// Longer input keeps its length: "13812345678" gives 3 kept, 4 stars and 4
					// kept, i.e. "138****5678".
					int starCount = (length - preNum - suffixNum);
					String presNum = userName.substring(0, preNum);
					StringBuilder sbuild = new StringBuilder();
					sbuild.append(presNum);
					for (int i = 0 ; i < starCount; i++ ) {
						sbuild.append("*");
					}
					sbuild.append(subfterNum);
					userName = sbuild.toString();
				}
			}
		}
		return userName;
	}
}
