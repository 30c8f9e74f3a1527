/*
 * Builds an authenticated request to configData/list.htm on the server host with typeKey fixed to
 * "comment".
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class CancelReasonRequest extends BaseAccessTokenRequest {
	
	public CancelReasonRequest(LitchiResponseListener listener) {
		super(listener);
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("typeKey", "comment"));
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/configData/list.htm";
	}

}
