/*
 * Fetches one order from the server host's getUserOrder endpoint, pairing the current user id with
 * the order's carryOrderId.
 */
package com.green.volley.request;

import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderDetailRequest extends BaseAccessTokenRequest {

	Order order;

	public OrderDetailRequest(Order order, LitchiResponseListener listener) {
		super(listener);
		this.order = order;
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/getUserOrder.htm";
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// The user id comes from the UserInfo singleton at fill time, not from the order.
		params.add(new BasicNameValuePair("userId", UserInfo.getInstance().userId));
		params.add(new BasicNameValuePair("orderId", order.getCarryOrderId()));
	}
}
