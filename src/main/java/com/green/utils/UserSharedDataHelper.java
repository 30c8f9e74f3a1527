/*
 * SharedDataHelper accessors backed by the "carry_litchi_user" preferences file instead.
 */
package com.green.utils;

public class UserSharedDataHelper extends SharedDataHelper {
	private static final String sKeyUser = "carry_litchi_user";

	public UserSharedDataHelper() {
		super(sKeyUser);
	}

}
