/*
 * Builds a request to the user host's findCommonComplain endpoint, sending only the parameters the
 * base access-token request fills in.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

public class FindUserArguRequest extends BaseAccessTokenRequest {

	public FindUserArguRequest(LitchiResponseListener listener) {
		super(listener);
	}

	@Override
	protected void fillParams() {
		super.fillParams();
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/findCommonComplain.htm";
	}
	
}
