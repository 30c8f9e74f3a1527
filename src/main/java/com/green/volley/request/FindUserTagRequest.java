/*
 * Requests a user's tags from the user host, setting userId and t through replaceBasicNamepair
 * once the base parameters are filled.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

public class FindUserTagRequest extends BaseAccessTokenRequest {

	String userId;
	int t;

	public FindUserTagRequest(String userId, LitchiResponseListener listener,int t) {
		super(listener);
		this.userId = userId;
		this.t = t;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		replaceBasicNamepair("userId", userId);
		// t is sent as its decimal string, e.g. 2 becomes "2".
		replaceBasicNamepair("t", String.valueOf(t));
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/findUserTag.htm";
	}

}
