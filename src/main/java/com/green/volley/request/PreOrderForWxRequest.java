/*
 * Creates a payment pre-order at the order host's preOrder endpoint for a pay order id and an
 * amount. The constructor captures the application context. fillParams then picks the body text
 * from one of two string resources, according to the preMoney flag. It also adds appId,
 * payOrderId, amount and a fixed APP trade type.
 */
package com.green.volley.request;

import android.content.Context;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.WXTools;
import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class PreOrderForWxRequest extends BaseAccessTokenRequest {
    private String payOrderId;
    private float amount;
    private Context mContext;
    private boolean isPreMoney = false;

    public PreOrderForWxRequest(LitchiResponseListener listener, String payOrderId, float amount, boolean preMoney) {
        super(listener);
        this.payOrderId = payOrderId;
        this.amount = amount;
        mContext = CarryLitchiApplication.getInstance();
        isPreMoney = preMoney;
    }

    @Override
    protected void fillParams() {
        super.fillParams();
        // The app id is read at fill time, not when the request is built.
        params.add(new BasicNameValuePair("appId", WXTools.getAppId()));
        String body;
        if (isPreMoney) {
            body = mContext.getString(R.string.label_wx_body_premoney);
        } else
            body = mContext.getString(R.string.label_wx_body_confirmmoney);
        params.add(new BasicNameValuePair("body", body));
        params.add(new BasicNameValuePair("payOrderId", payOrderId));
        // The float goes through String.valueOf without rounding, e.g. 12.5f becomes "12.5" and 3f
        // becomes "3.0".
        params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
        params.add(new BasicNameValuePair("tradeType", "APP"));
    }

    @Override
    protected String getHost() {
        return HostUtil.getOrderHost() + "/payOrder/preOrder.htm";
    }
}
