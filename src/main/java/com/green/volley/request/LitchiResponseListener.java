/*
 * Callback interface with three methods, taking a response string, an int code with an object, or
 * a VolleyError.
 */
package com.green.volley.request;

import com.android.volley.VolleyError;

public interface LitchiResponseListener {
	/**
	 * Interface fields are implicitly public static final.
	 */
	final int sActionLoginFail = 10008;
	final int sActionOther = 10009;

	void onResponse(String response);

	void onLitchiError(int code, Object response);

	void onErrorResponse(VolleyError error);


}
