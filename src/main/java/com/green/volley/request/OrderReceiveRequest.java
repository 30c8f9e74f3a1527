/*
 * Accepts an order for the current user at the server host's receiveOrder endpoint.
 */
package com.green.volley.request;

import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderReceiveRequest extends BaseAccessTokenRequest {

	Order order;

	public OrderReceiveRequest(Order order, LitchiResponseListener listener) {
		super(listener);
		this.order = order;
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/receiveOrder.htm";
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		// The accepting user's id, taken from the UserInfo singleton, goes under ruid; the order
		// itself is identified only by carryOrderId.
		params.add(new BasicNameValuePair("ruid",UserInfo.getInstance().userId));
		params.add(new BasicNameValuePair("carryOrderId", order.getCarryOrderId()));
	}
}
