/*
 * Builds a request to the user host's findCommonTag endpoint that carries only the parameters the
 * base access-token request fills in.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

public class CommonTagRequest extends BaseAccessTokenRequest {

	public CommonTagRequest(LitchiResponseListener listener) {
		super(listener);
	}

	@Override
	protected void fillParams() {
		super.fillParams();
	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/findCommonTag.htm";
	}
	
}
