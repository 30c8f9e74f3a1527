/*
 * Plain stand-in for WeChat's sign-in and pay services (see StandIn): the code the WeChat app gets
 * when the user agrees to sign in, its exchange for an access token and the token check of the web
 * API, and the pay orders the app's backend places, which it reports paid to that backend once the
 * WeChat app stand-in says the user paid.
 */
package com.green.standin;

import com.green.standin.StandIn.Json;
import com.green.standin.StandIn.Request;
import com.green.standin.StandIn.Response;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class WeChatServer {
    static final String MERCHANT_ID = "1900000109";
    static final String MERCHANT_KEY = "standin-merchant-key";
    /** The apps registered with WeChat: app id and its secret. */
    static final Map<String, String> APPS = Map.of("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
    static final long TOKEN_SECONDS = 7200;

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String> prepays = new HashMap<>();
    /** The WeChat account signed in on the device. */
    private final String openid;

    WeChatServer(Backend backend) {
        this.backend = backend;
        backend.wechat = this;
        openid = "o" + id();
    }

    synchronized Response handle(Request r) {
        switch (r.path) {
            case "/connect/app/authorize": {
                if (!APPS.containsKey(r.param("appid"))) {
                    return Response.json(Json.obj("errcode", 40013, "errmsg", "invalid appid"));
                }
                String code = id();
                codes.put(code, openid);
                return Response.json(Json.obj("code", code));
            }
            case "/sns/oauth2/access_token": {
                String user = codes.remove(r.param("code"));
                if (user == null || !r.param("secret").equals(APPS.get(r.param("appid")))) {
                    return Response.json(Json.obj("errcode", 40029, "errmsg", "invalid code"));
                }
                String token = id();
                accessTokens.put(token, new String[]{user, String.valueOf(System.currentTimeMillis() + TOKEN_SECONDS * 1000)});
                // The refresh token is kept nowhere, unlike WeChat, where it renews an access
                // token.
                return Response.json(Json.obj("access_token", token, "expires_in", TOKEN_SECONDS, "refresh_token", id(),
                        "openid", user, "scope", "snsapi_userinfo", "unionid", "u" + user));
            }
            case "/sns/auth": {
                String[] token = accessTokens.get(r.param("access_token"));
                boolean valid = token != null && token[0].equals(r.param("openid"))
                        && Long.parseLong(token[1]) > System.currentTimeMillis();
                return Response.json(valid ? Json.obj("errcode", 0, "errmsg", "ok") : Json.obj("errcode", 40001, "errmsg", "invalid credential"));
            }
            case "/pay/userpaid": {
                String payOrderId = prepays.remove(r.param("prepay_id"));
                if (payOrderId == null) {
                    return Response.json(Json.obj("return_code", "FAIL", "return_msg", "prepay_id invalid"));
                }
                backend.wxNotify(payOrderId, "wx" + id());
                return Response.json(Json.obj("return_code", "SUCCESS"));
            }
            default:
                return Response.text(404, "no such api");
        }
    }

    /** The app's backend places a pay order with WeChat and gets its prepay id. */
    String unifiedOrder(String payOrderId, double amount) {
        // No signature is checked, unlike WeChat Pay, which rejects an unsigned unified order.
        String prepayId = "wx" + id();
        prepays.put(prepayId, payOrderId);
        StandIn.log("WeChat pay order " + prepayId + " for " + payOrderId + ", amount " + amount);
        return prepayId;
    }

    private String id() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
