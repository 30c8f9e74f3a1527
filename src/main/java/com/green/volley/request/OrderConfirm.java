/*
 * Confirms an order's price by posting the order's suid, carryOrderId and realPrice to the server
 * host's confirmPrice endpoint.
 */
package com.green.volley.request;

import com.green.data.Order;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderConfirm extends BaseAccessTokenRequest {

	private Order mOrder;

	public OrderConfirm(Order order, LitchiResponseListener listener) {
		super(listener);
		mOrder = order;
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/confirmPrice.htm";
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// The order is read when fillParams runs, not when the request is built, so changes made
		// to it in between are sent.
		params.add(new BasicNameValuePair("suid", mOrder.getSuid()));
		params.add(new BasicNameValuePair("carryOrderId", mOrder
				.getCarryOrderId()));
		params.add(new BasicNameValuePair("realPrice", String.valueOf(mOrder
				.getRealPrice())));
	}
}
