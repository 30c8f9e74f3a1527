/*
 * Sends an orderId and a t value to the user host's shareCoupon endpoint after the base
 * parameters.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class ShareCouponRequest extends BaseAccessTokenRequest {

	String orderId;
	String t ;

	public ShareCouponRequest(LitchiResponseListener listener,String orderId, String t) {
		super(listener);
		this.orderId = orderId ;
		this.t = t ;
	}
	
	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("orderId", orderId));
		// Both values are added as given, even when null or empty.
		params.add(new BasicNameValuePair("t", t));

	}

	@Override
	protected String getHost() {
		return HostUtil.getUserHost() + "/shareCoupon.htm";
	}
}
