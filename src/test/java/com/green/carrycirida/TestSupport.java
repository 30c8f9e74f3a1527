package com.green.carrycirida;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.green.holder.UserInfo;
import com.green.standin.StandIn;
import com.green.volley.request.CheckVerifyCodeRequst;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.PhoneRegisterRequest;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What every test needs: the server stand-in, a fresh set of the app's singletons (a Robolectric
 * test gets a new Application, the JVM keeps the statics), waiting for answers on the main looper,
 * and a signed-in user.
 */
public final class TestSupport {
    private static final String[][] SINGLETONS = {
            {"com.green.holder.UserInfo", "mUserInfo"},
            {"com.green.holder.UserMessagesDataHelper", "mUserMessagesDataHelper"},
            {"com.green.holder.LocationProxy", "mLocationProxy"},
            {"com.green.holder.MonneyList", "mMonneyList"},
            {"com.green.holder.CommonTag", "mCommonTag"},
            {"com.green.volley.request.RequestQueueInstance", "mRequestQueueInstance"},
            {"com.green.utils.ToastUtil", "mToast"},
            {"com.green.utils.SharedDataHelper", "mSharedDataHelper"},
            {"com.green.carrycirida.api.OrderPool", "mOrderPool"},
            {"com.green.carrycirida.api.OrderApi", "mOrderProxy"},
            {"com.green.carrycirida.chat.RcToken", "mRcToken"},
            {"com.green.carrycirida.wxapi.WXTools", "mWXTools"},
            {"com.green.carrycirida.wxapi.WxOAuthManager", "mWxOAuthManager"},
    };

    private TestSupport() {
    }

    /** The server stand-in, and singletons made anew for this test's Application. */
    public static StandIn freshApp() {
        try {
            for (String[] s : SINGLETONS) {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return StandIn.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        assertTrue("timed out", false);
    }

    /** Signs a phone in through the app's own register and code-check requests; returns the user id. */
    public static String signIn(StandIn standIn, String phone) {
        final String[] answer = new String[1];
        new PhoneRegisterRequest(phone, listener(answer)).sendRequst(true);
        waitFor(() -> answer[0] != null);
        parse(answer[0]);
        answer[0] = null;
        new CheckVerifyCodeRequst(standIn.backend.smsCode(phone), listener(answer), "").sendRequst(true);
        waitFor(() -> answer[0] != null);
        parse(answer[0]);
        UserInfo.getInstance().saveUserInfo(answer[0]);
        return UserInfo.getInstance().getUserId();
    }

    private static void parse(String json) {
        try {
            UserInfo.getInstance().parse(json);
        } catch (Exception e) {
            throw new IllegalStateException(json, e);
        }
    }

    private static LitchiResponseListener listener(final String[] answer) {
        return new LitchiResponseListener() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onLitchiError(int code, Object response) {
                answer[0] = "error " + code + " " + response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answer[0] = "error " + error;
            }
        };
    }
}
