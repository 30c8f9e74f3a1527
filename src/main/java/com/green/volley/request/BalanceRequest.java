/*
 * Requests payOrder/userAccount.htm on the order host with only the base user id, the token and
 * the device parameters.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

public class BalanceRequest extends BaseAccessTokenRequest {

	public BalanceRequest(LitchiResponseListener listener) {
		super(listener);
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
	}

	@Override
	protected String getHost() {
		return HostUtil.getOrderHost() + "/payOrder/userAccount.htm";
	}

}
