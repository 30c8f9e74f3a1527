package com.green.volley.toolbox;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Volley's StringRequest that also takes its form parameters as name/value pairs.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	private Map<String, String> mParams;

	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * The pairs become the body parameters of a POST; a GET carries them in its URL already.
	 */
	public void fillParams(List<BasicNameValuePair> params) {
		// Each call replaces the earlier map; a repeated name keeps its last value.
		mParams = new HashMap<String, String>();
		for (BasicNameValuePair pair : params) {
			mParams.put(pair.getName(), pair.getValue());
		}
	}

	@Override
	protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		// Null until fillParams runs, in which case Volley sends no parameters in the body.
		return mParams;
	}
}
