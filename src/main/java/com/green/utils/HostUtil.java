/*
 * Builds server base URLs from a fixed host key and a compile-time network environment. Each
 * getter joins a service prefix, the key from getHostKey and a fixed domain suffix. The static
 * page URLs ignore the environment, while the user, order and search getters drop the hw. prefix
 * outside LIVE.
 */
package com.green.utils;

import com.green.data.NetEnvirment;

/**
 * 域名工具类
 *
 */
public class HostUtil {
	/**
	 * Final and set to LIVE, so the non-LIVE branches below are chosen only after this constant is
	 * edited.
	 */
	public final static NetEnvirment mNetEnvirment = NetEnvirment.LIVE;
	
	public static String getHostUserRule(){
		return "http://hw.static."+ getHostKey() + ".example/client/agreement.html";
	}
	
	public static String getHostCouponRule(){
		return "http://hw.static."+ getHostKey() + ".example/client/rule.html";
	}
	
	public static String getHostQARule(){
		return "http://hw.static."+ getHostKey() + ".example/client/question/qa.html";
	}
	public static String getHostAbout(){
		return "http://hw.static."+ getHostKey() + ".example/client/about.html";
	}
	public final static String hostKey_1 = "hostone";
	public final static String hostKey_2 = "hosttwo";
	/**
	 * Every URL getter takes its key from here, so changing the returned constant switches all
	 * hosts at once.
	 */
	private static String getHostKey() {
		return hostKey_2;
	}
	
	public static String getUserHost() {
		return mNetEnvirment == NetEnvirment.LIVE ? "http://hw.user."	+ getHostKey() + ".example" : "http://user."
				+ getHostKey() + ".example";
	}
	public static String getOrderHost() {
		return mNetEnvirment == NetEnvirment.LIVE ? "http://hw.order." + getHostKey() + ".example" : "http://order."
				+ getHostKey() + ".example";
	}
	public static String getServerHost() {
		return mNetEnvirment == NetEnvirment.LIVE ? "http://hw.server." + getHostKey() + ".example" : "http://hw.server."
				+ getHostKey() + ".example";
	}
	public static String getSearchHost() {
		return mNetEnvirment == NetEnvirment.LIVE ? "http://hw.search."	+ getHostKey() + ".example/search" : "http://search."
				+ getHostKey() + ".example/search";
	}
}
