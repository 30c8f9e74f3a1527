/*
 * Starts payment for an order at the server host's doPay endpoint, sending its carryOrderId and,
 * when one is set, its couponId.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.data.Order;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderPayRequest extends BaseAccessTokenRequest {

	Order mOrder ;
	
	public OrderPayRequest(Order order, LitchiResponseListener listener) {
		super(listener);
		mOrder = order ;
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// A null or empty coupon id leaves the parameter out entirely instead of sending an empty
		// value.
		if(!TextUtils.isEmpty(mOrder.getCouponId())){			
			params.add(new BasicNameValuePair("couponId", mOrder.getCouponId()));
		}
		params.add(new BasicNameValuePair("carryOrderId", mOrder.getCarryOrderId()));
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/doPay.htm";
	}

}
