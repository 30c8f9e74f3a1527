/*
 * Posts a payment notification for a pay order id to a fixed wxnotify URL, sending the id as
 * out_trade_no with a fixed transaction_id.
 */
package com.green.volley.request;

import org.apache.http.message.BasicNameValuePair;

public class OrderWxNotifyRequest extends BaseRequest {
    private String payOrderId;

    public OrderWxNotifyRequest(String payOrderId, LitchiResponseListener listener) {
        super(listener);
        this.payOrderId = payOrderId;
    }

    @Override
    protected void fillParams() {
        // Extends BaseRequest and does not call super.fillParams(), so only these two pairs are
        // added here.
        params.add(new BasicNameValuePair("out_trade_no", payOrderId));
        params.add(new BasicNameValuePair("transaction_id", "wx3333333"));
    }

    @Override
    protected String getHost() {
        return "http://order.orders-host.example/payOrder/wxnotify.htm";
    }


}
