/*
 * Cancels an order by posting its suid and carryOrderId to the server host's cancelOrder endpoint.
 * Values set through appendParams and appendMsg count only if they are set before fillParams runs.
 * Cancel type, reason and message are each sent only when set.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.data.Order;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户取消订单
 */
public class OrderCancelRequest extends BaseAccessTokenRequest {

	String cancelType;
	String cancelReason;
	String msg ;
	private Order order;

	public OrderCancelRequest(Order order, LitchiResponseListener listener) {
		super(listener);
		this.order = order;
	}

	public void appendParams(String type, String reason) {
		cancelType = type;
		cancelReason = reason;
	}
	
	public void appendMsg(String msg) {
		this.msg = msg ;
	}

	@Override
	protected String getHost() {
		return HostUtil.getServerHost() + "/carryOrder/cancelOrder.htm";
	}

	@Override
	protected void fillParams() {
		super.fillParams();
		params.add(new BasicNameValuePair("suid", order.getSuid()));
		params.add(new BasicNameValuePair("carryOrderId", order
				.getCarryOrderId()));
		// Type and reason travel as a pair: if either is null or empty, neither is sent.
		if (!TextUtils.isEmpty(cancelType) && !TextUtils.isEmpty(cancelReason)){			
			params.add(new BasicNameValuePair("cancelType", cancelType));
			params.add(new BasicNameValuePair("cancelReason", cancelReason));
		}
		// A null or empty message is left out rather than sent as an empty value.
		if (!TextUtils.isEmpty(msg)){			
			params.add(new BasicNameValuePair("message", msg));
		}
	}
}
