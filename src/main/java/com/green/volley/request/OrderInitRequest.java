/*
 * Creates a new order by copying eleven fields of the given Order into parameters for the server
 * host's initOrder endpoint. type, frontMoney and tip pass through String.valueOf. The order is
 * read when fillParams runs, not when the request is built.
 */
package com.green.volley.request;

import com.green.data.Order;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class OrderInitRequest extends BaseAccessTokenRequest {

	private Order mOrder;

	public OrderInitRequest(Order order, LitchiResponseListener listener) {
		super(listener);
		mOrder = order;
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/initOrder.htm";
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("suid", mOrder.getSuid()));
		params.add(new BasicNameValuePair("type", String.valueOf(mOrder
				.getType())));
		params.add(new BasicNameValuePair("receiveTime", mOrder
				.getReceiveTime()));
		params.add(new BasicNameValuePair("description", mOrder
				.getDescription()));
		params.add(new BasicNameValuePair("frontMoney", String.valueOf(mOrder
				.getFrontMoney())));
		params.add(new BasicNameValuePair("tip", String
				.valueOf(mOrder.getTip())));
		params.add(new BasicNameValuePair("addrArea", mOrder.getAddrArea()));
		params.add(new BasicNameValuePair("addrAreaCode", mOrder
				.getAddrAreaCode()));
		params.add(new BasicNameValuePair("buyAddr", mOrder.getBuyAddr()));
		params.add(new BasicNameValuePair("buyAddrCode", mOrder
				.getBuyAddrCode()));
		// Concatenating with an empty string converts evaluatePrice the same way String.valueOf
		// would, including "null" for a null object.
		params.add(new BasicNameValuePair("evaluatePrice", "" + mOrder.getEvaluatePrice()));
	}
}
