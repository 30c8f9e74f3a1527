/*
 * Turns bytes into a 32-character hex string, two digits per digest byte, or null when the runtime
 * has no MD5.
 */
package com.green.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Lower-case hex MD5 of the bytes.
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// A negative byte still prints as two digits, e.g. -1 as ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(e);
		}
		return null;
	}
}
