/*
 * Builds and sends a GET request to a Baidu map web service and hands the raw reply to a
 * LitchiResponseListener. Subclasses supply the query pairs through fillParams and the endpoint
 * through getHost. sendRequst encodes these into a URL, queues a Volley StringRequest, and treats
 * a reply as valid only when it parses as a JSON object that has a status key.
 */
package com.green.location;

import android.text.TextUtils;

import com.green.carrycirida.R;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.green.volley.request.BaseRequest;
import com.green.volley.request.LitchiResponseListener;
import com.android.volley.toolbox.StringRequest;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaiduLbsAPI extends BaseRequest {

	public BaiduLbsAPI(LitchiResponseListener l) {
		super(l);
	}

	@Override
	public void sendRequst(boolean userAction) {
		// Subclasses append their pairs to the inherited params list here, so this must run before
		// the URL is assembled.
		fillParams();
		String host = getHost();
		if (TextUtils.isEmpty(host)) {
			ToastUtil.showMessage(R.string.label_invaild_host);
			return;
		}
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(host).append("?");
		if (!params.isEmpty()) {
			// Pairs are joined with & and percent-encoded: output=json and location=30.5,114.3
			// become "output=json&location=30.5%2C114.3".
			String paramsAfterString = URLEncodedUtils.format(params, "UTF-8");
			sBuilder.append(paramsAfterString);
		}
		LogUtil.d("carry", "reqeust url is " + sBuilder.toString());
		StringRequest mStringRequest = new StringRequest(sBuilder.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							LogUtil.d("carry_lbs", "response is " + response);
							JSONObject json = new JSONObject(response);
							// A JSON reply with no status key and unparseable text both reach the
							// listener as an error with a null VolleyError, so listeners must
							// accept null.
							if (!json.has("status")) {
								if (mLitchiResponseListener != null) {
									mLitchiResponseListener.onErrorResponse(null);
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mLitchiResponseListener != null) {
								mLitchiResponseListener.onErrorResponse(null);
							}
							return;
						}
						// The listener gets the raw string, not the parsed object, and parses it
						// again itself.
						if (mLitchiResponseListener != null) {
							mLitchiResponseListener.onResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLitchiResponseListener != null) {
							mLitchiResponseListener.onErrorResponse(error);
						}
					}
				});
		mRequestQueue.add(mStringRequest);
	}
}
