/*
 * String codes distinguishing an Android pad from an Android phone.
 */
package com.green.utils;

public class Constant {

	/**
	 * 安卓pad
	 */
	public static final String ANDROID_PAD = "1";
	/**
	 * 安卓手机
	 */
	public static final String ANDROID_PHONE = "0";

}
