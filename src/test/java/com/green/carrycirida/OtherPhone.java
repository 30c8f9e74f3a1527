/*
 * Plays a second user against the server with plain HTTP GET calls; each name/value pair goes into
 * the query with its value URL-encoded, and each reply is parsed as JSON. The constructor
 * registers the phone, confirms it with the SMS code that standIn's backend reports, and keeps the
 * user id and token, which send puts in front of its calls. The order helpers are built on send,
 * and any failure surfaces as IllegalStateException.
 */
package com.green.carrycirida;

import com.green.standin.StandIn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Another user's phone, signed in on the server stand-in and calling it as the app does: the other
 * side of an order in a test.
 */
public final class OtherPhone {
    public final String userId;
    private final String token;

    public OtherPhone(StandIn standIn, String phone) {
        try {
            // Registration yields only a pending token; the token kept for later calls comes from
            // the code check below.
            JSONObject registered = call("http://hw.user.hosttwo.example/register.htm", "phone", phone).getJSONObject("data");
            String pending = registered.getString("token");
            JSONObject user = call("http://hw.user.hosttwo.example/checkVerCode.htm", "token", pending, "phone", phone,
                    "verCode", standIn.backend.smsCode(phone)).getJSONObject("data");
            userId = user.getString("userId");
            token = user.getString("token");
        } catch (Exception e) {
            // Any network or JSON error fails construction at once, and throwing also satisfies
            // the definite assignment of the final fields.
            throw new IllegalStateException(e);
        }
    }

    /** A call with this user's token, as the app's token requests make it. */
    public JSONObject send(String url, String... params) {
        // The caller's pairs are shifted four places: ("a", "1") becomes userId, id, token, t, a,
        // 1.
        String[] all = new String[params.length + 4];
        all[0] = "userId";
        all[1] = userId;
        all[2] = "token";
        all[3] = token;
        System.arraycopy(params, 0, all, 4, params.length);
        return call(url, all);
    }

    /** Publishes an order (type 3, deposit 50, tip 3); returns its id. Codes: where to buy, where to deliver. */
    public String publish(String description, String buyCode, String deliverCode) {
        try {
            // Every value is sent as text, money as decimal strings; the new id is read from the
            // reply's carryOrder object.
            return send("http://hw.server.hosttwo.example/carryOrder/initOrder.htm", "suid", userId, "type", "3",
                    "description", description, "receiveTime", "2030-01-01 00:00:00", "frontMoney", "50.0", "tip", "3.0",
                    "buyAddr", "购买城市" + buyCode, "buyAddrCode", buyCode, "addrArea", "收货城市" + deliverCode,
                    "addrAreaCode", deliverCode, "evaluatePrice", "0").getJSONObject("carryOrder").getString("carryOrderId");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pays an order's deposit and tip through WeChat, as the sender. */
    public void payDeposit(String carryOrderId) {
        try {
            // Three steps in order: the order's pay id, a prepay id for that pay id, then the
            // payment service's paid endpoint with the prepay id, called without this user's
            // token.
            String payOrderId = send("http://hw.server.hosttwo.example/carryOrder/doPay.htm", "carryOrderId", carryOrderId)
                    .getString("payOrderId");
            String prepayId = send("http://hw.order.hosttwo.example/payOrder/preOrder.htm", "appId", "YOUR_WX_APP_ID",
                    "payOrderId", payOrderId).getJSONObject("wxpayorder").getString("prepayid");
            call("https://api.mch.weixin.qq.com/pay/userpaid", "prepay_id", prepayId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject confirmPrice(String carryOrderId, String realPrice) {
        return send("http://hw.server.hosttwo.example/carryOrder/confirmPrice.htm", "suid", userId,
                "carryOrderId", carryOrderId, "realPrice", realPrice);
    }

    /** The order as the server has it, parsed as the app parses it. */
    public com.green.data.Order order(String carryOrderId) {
        try {
            com.green.data.Order order = new com.green.data.Order();
            // Turned back into text because the app's parse takes a string.
            order.parse(send("http://hw.server.hosttwo.example/carryOrder/getUserOrder.htm", "orderId", carryOrderId)
                    .getJSONObject("carryOrder").toString());
            return order;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject grab(String carryOrderId) {
        // ruid names this user as the one taking the order, where publish sends suid.
        return send("http://hw.server.hosttwo.example/carryOrder/receiveOrder.htm", "ruid", userId, "carryOrderId", carryOrderId);
    }

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException,
     * which is wrapped like every other failure.
     */
    private static JSONObject call(String url, String... params) {
        try {
            StringBuilder query = new StringBuilder(url).append('?');
            for (int i = 0; i < params.length; i += 2) {
                // Only the values are URL-encoded; the names are appended as given.
                query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
            // A status of 400 or above reads the error stream, so an error reply still yields its
            // JSON body instead of an IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
