/*
 * Queries the server host's configData/configAmount endpoint with a single int type parameter,
 * sent as its decimal string after the base parameters.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class UserConfigAmountReqeust extends BaseAccessTokenRequest {

	int type;

	public UserConfigAmountReqeust(int type,
			LitchiResponseListener listener) {
		super(listener);
		this.type = type;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// e.g. a type of 3 is sent as "3".
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/configData/configAmount.htm";
	}
}
