/*
 * Fetches user info from the user host's getUserInfo endpoint, either for a given user id or, with
 * no id, without one.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class UserInfoRequest extends BaseAccessTokenRequest {
	private String userId = "";

	public UserInfoRequest(String userId, LitchiResponseListener listener) {
		super(listener);
		this.userId = userId;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// A non-empty id sets userId through replaceBasicNamepair and sends t=1. A null or empty
		// id leaves userId as the base parameters have it and sends t=0.
		if (!TextUtils.isEmpty(userId)) {
			replaceBasicNamepair("userId", userId);
			params.add(new BasicNameValuePair("t", "1"));
		} else
			params.add(new BasicNameValuePair("t", "0"));
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/getUserInfo.htm";
	}
}
