/*
 * Builds a request to the order host's payOrder/fetchMoney endpoint. Field initialisers read the
 * open id and app id when the object is created. The constructor sets the check mode from the
 * recipient name and formats the amount. fillParams later sends all six values after the base
 * class's parameters.
 */
package com.green.volley.request;

import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.WXTools;
import com.green.carrycirida.wxapi.WxOAuthManager;
import com.green.utils.HostUtil;

import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class FetchMoneyRequest extends BaseAccessTokenRequest {

    String openid = WxOAuthManager.getInstance().getWeixinInfo().openid;

    String appId = WXTools.getAppId();

    String check_name;  //NO_CHECK：不校验真实姓名
    // OPTION_CHECK：针对已实名认证的用户才校验真实姓名

    String re_user_name;

    String amount;

    String desc;

    /**
     * The name decides the check mode; m is formatted to two decimals.
     */
    public FetchMoneyRequest(String name, float m, LitchiResponseListener listener) {

        super(listener);
        re_user_name = name;
        // This must run after re_user_name is stored, or the empty field would always yield
        // NO_CHECK.
        setCheckName();
        // Two decimals with no grouping and a decimal point in any locale, e.g. 1234.5 becomes
        // "1234.50".
        amount = String.format(Locale.US, "%1$.2f", m);
        // The description comes from a string resource of the application instance, not from the
        // caller.
        desc = CarryLitchiApplication.getInstance().getString(R.string.label_fetch_money_desc);
    }

    /**
     * A null or empty name gives NO_CHECK and any other name gives OPTION_CHECK, e.g. "" gives
     * NO_CHECK and "Li" gives OPTION_CHECK.
     */
    private void setCheckName() {
        if (TextUtils.isEmpty(re_user_name)) {
            check_name = "NO_CHECK";
        } else
            check_name = "OPTION_CHECK";
    }


    @Override
    protected void fillParams() {
        super.fillParams();
        params.add(new BasicNameValuePair("openid", openid));
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("check_name", check_name));
        // re_user_name is added even when null or empty; only check_name changes with it.
        params.add(new BasicNameValuePair("re_user_name", re_user_name));
        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("desc", desc));
    }


    @Override
    protected String getHost() {
        return HostUtil.getOrderHost() + "/payOrder/fetchMoney.htm";
    }
}
