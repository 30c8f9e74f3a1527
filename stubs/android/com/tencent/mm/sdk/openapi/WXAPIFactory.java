/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package. It
 * plays the WeChat app: it reports itself installed; a sign-in asks the sign-in service stand-in for
 * a code; a share is taken and reported sent; a pay request is answered unpaid, unless a test has
 * called setPaysSucceed(true), and then it tells WeChat's pay server stand-in that the user paid.
 * Each answer goes to the app's wxapi.WXEntryActivity or wxapi.WXPayEntryActivity, as WeChat sends
 * it. Not the SDK's code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_CODE = "_wxapi_resp_code";

    private static boolean sPaysSucceed = false;

    /** For tests only: whether the user pays the pay requests that follow. */
    public static void setPaysSucceed(boolean paysSucceed) {
        sPaysSucceed = paysSucceed;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true in this stub, and the id is ignored; the SDK's registerApp registers
                // the app id with WeChat and can fail.
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, unlike the SDK, which reports whether the WeChat app
                // is actually installed on the device.
                return true;
            }

            @Override
            public boolean sendReq(final BaseReq req) {
                new Thread() {
                    @Override
                    public void run() {
                        answer(app, appId, req);
                    }
                }.start();
                // Returns true at once and answers later from a new thread; the SDK's sendReq
                // hands the request to the WeChat app instead.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.type = intent.getIntExtra(EXTRA_TYPE, 0);
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static void answer(Context app, String appId, BaseReq req) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (req instanceof PayReq) {
                intent.setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_TYPE, BaseResp.TYPE_PAY);
                int errCode = BaseResp.ERR_COMM;
                if (sPaysSucceed) {
                    JSONObject paid = get("https://api.mch.weixin.qq.com/pay/userpaid?prepay_id="
                            + URLEncoder.encode(((PayReq) req).prepayId, "UTF-8"));
                    errCode = "SUCCESS".equals(paid.optString("return_code")) ? BaseResp.ERR_OK : BaseResp.ERR_COMM;
                }
                intent.putExtra(EXTRA_ERR_CODE, errCode);
            } else if (req instanceof SendAuthReq) {
                intent.setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TYPE, BaseResp.TYPE_AUTH);
                JSONObject auth = get("https://open.weixin.qq.com/connect/app/authorize?appid="
                        + URLEncoder.encode(appId, "UTF-8") + "&scope=" + ((SendAuthReq) req).scope);
                intent.putExtra(EXTRA_ERR_CODE, auth.has("code") ? BaseResp.ERR_OK : BaseResp.ERR_AUTH_DENIED);
                intent.putExtra(EXTRA_CODE, auth.optString("code"));
            } else if (req instanceof SendMessageToWXReq) {
                SendMessageToWXReq share = (SendMessageToWXReq) req;
                Log.i("wechat", "shared to scene " + share.scene + ": " + share.title + " " + share.webpageUrl);
                intent.setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TYPE, BaseResp.TYPE_SHARE);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            }
        } catch (Exception e) {
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
        }
        app.startActivity(intent);
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8"));
    }
}
