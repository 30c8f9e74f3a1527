package com.green.data;

/**
 * used for tesing.
 *
 */
public enum NetEnvirment {
	/**
	 * Selects the live server.
	 */
	LIVE,
	TEST,    //the test server 
}
