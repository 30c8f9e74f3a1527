package com.green.carrycirida;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.green.carrycirida.fragment.WelcomeMenuFragment;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.standin.StandIn;
import com.green.volley.request.CheckVerifyCodeRequst;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderConfirm;
import com.green.volley.request.OrderInitRequest;
import com.green.volley.request.OrderPayRequest;
import com.green.volley.request.PreOrderForWxRequest;
import com.green.volley.request.PhoneRegisterRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What every test needs: the server stand-in, a fresh set of the app's singletons (a Robolectric
 * test gets a new Application, the JVM keeps the statics), waiting for answers on the main looper,
 * and a signed-in user.
 */
public final class TestSupport {
    /**
     * Each row is a class and the static field that holds its instance. A renamed class or field
     * throws in resetSingletons and fails the test at once.
     */
    private static final String[][] SINGLETONS = {
            {"com.green.holder.UserInfo", "mUserInfo"},
            {"com.green.holder.UserMessagesDataHelper", "mUserMessagesDataHelper"},
            {"com.green.holder.LocationProxy", "mLocationProxy"},
            {"com.green.holder.MonneyList", "mMonneyList"},
            {"com.green.holder.CommonTag", "mCommonTag"},
            {"com.green.volley.request.RequestQueueInstance", "mRequestQueueInstance"},
            {"com.green.utils.ToastUtil", "mToast"},
            {"com.green.utils.SharedDataHelper", "mSharedDataHelper"},
            {"com.green.utils.SharedPreferencesWrapper", "prefs"},
            {"com.green.carrycirida.api.OrderPool", "mOrderPool"},
            {"com.green.carrycirida.api.OrderApi", "mOrderProxy"},
            {"com.green.carrycirida.chat.RcToken", "mRcToken"},
            {"com.green.carrycirida.wxapi.WXTools", "mWXTools"},
            {"com.green.carrycirida.wxapi.WxOAuthManager", "mWxOAuthManager"},
    };

    /**
     * This is never reset between tests, so numbers stay unique for the whole JVM.
     */
    private static int sPhones = 0;

    private TestSupport() {
    }

    /** A phone number no other test in this run has used: the server stand-in outlives a test. */
    public static String phone() {
        // The number is 1370 plus seven digits, eleven in all. The first call gives 13700000001.
        return String.format("1370%07d", ++sPhones);
    }

    /** The server stand-in, and singletons made anew for this test's Application. */
    public static StandIn freshApp() {
        resetSingletons();
        return StandIn.start();
    }

    /**
     * Drops the app's singletons, so that the next test's Application starts without this test's
     * user.
     */
    public static void resetSingletons() {
        try {
            for (String[] s : SINGLETONS) {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                // A null target sets the static field.
                f.set(null, null);
            }
            // This is a plain static rather than a singleton field, so it is reset here by hand.
            WelcomeMenuFragment.sLitchiBalance = -1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's part that Robolectric leaves out: binding OrderService hands out its real binder. */
    public static void serveOrderService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OrderService.class),
                Robolectric.setupService(OrderService.class).onBind(null));
    }

    /** The host's part: starts the activity the app asked for last, which must be of the class given. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        // A start of another class fails the test here. The intent is consumed either way.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds; its clock moves on
     * with the real one, so that delayed work comes due as on a device.
     */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 10000);
    }

    private static void waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                // Due work runs first, so a condition already met returns without sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Sleeping and advancing the looper clock by the same 20 ms keeps delayed posts
                // due on real time.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Reaching here means the deadline passed, so the test fails.
        assertTrue("timed out", false);
    }

    /**
     * Waits until the app asks to start an activity of the given class, passing over others it asks
     * for meanwhile, and starts it: the host's part.
     */
    public static <T extends Activity> T awaitStart(Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll consumes one started intent, and ones of another class are lost to a later
            // startNext.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Opens a page as another screen of the app does, and starts it: the host's part. */
    public static CommonFragmentActivity openPage(int pageId, Bundle args) {
        CommonFragmentActivity.startPageIntent(Robolectric.buildActivity(Activity.class).setup().get(), pageId, args);
        return startNext(CommonFragmentActivity.class);
    }

    public static CommonFragmentActivity openPage(int pageId) {
        // The cast picks the Bundle overload, since a bare null would match the Order one too.
        return openPage(pageId, (Bundle) null);
    }

    /** Opens an order's page: the order goes under "key_feed_order", as the app passes it. */
    public static CommonFragmentActivity openPage(int pageId, Order order) {
        Bundle args = new Bundle();
        args.putSerializable("key_feed_order", order);
        return openPage(pageId, args);
    }

    /** Where the device's location service says the device is. */
    public static void setLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // This sets only the last known location. Listeners get no update from it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** A small picture in the app's files, as a photo on the device; returns its path. */
    public static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Runs the main looper for the given real time, for checks that nothing happens. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The limit is millis plus 10 s, so the wait cannot time out before its own end time.
        waitFor(() -> System.currentTimeMillis() >= end, millis + 10000);
    }

    /**
     * The signed-in user publishes an order (deposit 50, tip 3) through the app's own request;
     * returns its id. Codes are Baidu city codes: where to buy, where to deliver.
     */
    public static String publish(String description, String buyCode, String deliverCode) {
        return publish(description, buyCode, deliverCode, 50, 3);
    }

    public static String publish(String description, String buyCode, String deliverCode, float deposit, int tip) {
        Order.Builder builder = new Order.Builder().setSuid(UserInfo.getInstance().getUserId()).setType(3)
                .setDescription(description).setReceiveTime("2030-01-01 00:00:00").setFrontMoney(deposit).setTip(tip);
        builder.setBuyAddrCode(buyCode);
        builder.setAddrAreaCode(deliverCode);
        builder.setBuyAddr("购买城市" + buyCode);
        builder.setAddrArea("收货城市" + deliverCode);
        final String[] answer = new String[1];
        new OrderInitRequest(builder.create(), listener(answer)).sendRequst(true);
        waitFor(() -> answer[0] != null);
        try {
            // A failure answer starts with "error", is not JSON, and is rethrown with the answer
            // as the message.
            return new JSONObject(answer[0]).getJSONObject("carryOrder").getString("carryOrderId");
        } catch (Exception e) {
            throw new IllegalStateException(answer[0], e);
        }
    }

    /**
     * The signed-in sender pays a taken order's deposit and tip: the pay order through the app's own
     * request, then WeChat.
     */
    public static void payDeposit(String carryOrderId) {
        Order order = new Order();
        order.setCarryOrderId(carryOrderId);
        String[] answer = new String[1];
        new OrderPayRequest(order, listener(answer)).sendRequst(true);
        waitFor(() -> answer[0] != null);
        try {
            payThroughWeChat(new JSONObject(answer[0]).getString("payOrderId"));
        } catch (Exception e) {
            throw new IllegalStateException(answer[0], e);
        }
    }

    /** WeChat's prepay through the app's own request, then WeChat's pay server hears that the user paid. */
    public static void payThroughWeChat(String payOrderId) throws Exception {
        String[] answer = new String[1];
        new PreOrderForWxRequest(listener(answer), payOrderId, 0, true).sendRequst(true);
        waitFor(() -> answer[0] != null);
        String prepayId = new JSONObject(answer[0]).getJSONObject("wxpayorder").getString("prepayid");
        // Reading the stream sends the request. HttpURLConnection throws on an error status, and
        // that fails the caller.
        java.net.HttpURLConnection paid = (java.net.HttpURLConnection) new java.net.URL(
                "https://api.mch.weixin.qq.com/pay/userpaid?prepay_id=" + prepayId).openConnection();
        paid.getInputStream().close();
    }

    /** A new sender's order that a courier took, paid and, at the deposit's price, completed. */
    public static Order completedOrder(StandIn standIn, OtherPhone courier) {
        // The order matters: the sender publishes, the courier grabs, then the sender pays the
        // deposit on the taken order.
        signIn(standIn, phone());
        String orderId = publish("带一条围巾", "289", "131");
        courier.grab(orderId);
        payDeposit(orderId);
        Order order = courier.order(orderId);
        // This price equals the deposit of 50 that publish sets.
        order.setRealPrice(50);
        String[] answer = new String[1];
        new OrderConfirm(order, listener(answer)).sendRequst(true);
        waitFor(() -> answer[0] != null);
        // The order is read again so that it carries the state after confirmation.
        return courier.order(orderId);
    }

    /** Signs a phone in through the app's own register and code-check requests; returns the user id. */
    public static String signIn(StandIn standIn, String phone) {
        final String[] answer = new String[1];
        new PhoneRegisterRequest(phone, listener(answer)).sendRequst(true);
        waitFor(() -> answer[0] != null);
        // An error answer throws here, with the answer as the message.
        parse(answer[0]);
        // The answer is cleared so the next wait is for the code check, not the register answer.
        answer[0] = null;
        new CheckVerifyCodeRequst(standIn.backend.smsCode(phone), listener(answer), "").sendRequst(true);
        waitFor(() -> answer[0] != null);
        parse(answer[0]);
        // parse alone does not store the user. saveUserInfo stores it as the app does.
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

    /** A listener that keeps the answer, or "error ..." for a failure. */
    public static LitchiResponseListener answerInto(final String[] answer) {
        return listener(answer);
    }

    /**
     * The array is the only channel back. Volley delivers on the main looper, which waitFor runs.
     */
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
