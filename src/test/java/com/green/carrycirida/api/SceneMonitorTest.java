package com.green.carrycirida.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.fragment.BaseDialogFragment;
import com.green.carrycirida.OrderService;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.volley.request.OrderReceiveRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SceneMonitorTest extends AppTest {
    /**
     * The Robolectric application whose shadow records the services, activities and system
     * services used by every test here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The sender's order is watched once home has loaded the sender's running orders. */
    private String watchedSentOrder() {
        TestSupport.signIn(standIn, TestSupport.phone());
        String orderId = TestSupport.publish("带一盒饼干", "289", "131");
        // Setting up the home activity is what loads the sender's running orders, and the wait
        // below blocks until the published id appears in the sent-orders map.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.waitFor(() -> OrderPool.getInstance().getHashMapISend().containsKey(orderId));
        return orderId;
    }

    /**
     * Drains the recorded started-service queue until it finds an intent with the given action.
     * Intents with other actions are consumed on the way, and null comes back once the queue is
     * empty, so a caller polling again sees only services started later.
     */
    private Intent nextStartedService(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aCourierTakingTheOrderShowsTheCaughtDialogInTheForeground() {
        String orderId = watchedSentOrder();
        String courierPhone = TestSupport.phone();
        new OtherPhone(standIn, courierPhone).grab(orderId);
        // A one-element array lets the lambda below store the found intent, since a lambda can
        // only read effectively final locals.
        Intent[] caught = new Intent[1];
        TestSupport.waitFor(() -> (caught[0] = nextStartedService("com.green.carrylitchi.showdialog.catch")) != null);

        // The caught intent is replayed into a fresh OrderService so its command runs here and
        // opens the dialog.
        Robolectric.buildService(OrderService.class, caught[0]).create().startCommand(0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_detail_user_name)).getText().length() > 0);
        // The courier's number is shown masked, keeping the first three and last four digits:
        // 13900000051 becomes "139****0051".
        assertEquals(courierPhone.substring(0, 3) + "****" + courierPhone.substring(7),
                ((TextView) dialog.findViewById(R.id.tv_detail_user_name)).getText().toString());
        dialog.findViewById(R.id.btn_view_detail).performClick();
        // The detail button starts a page whose "litchi_page" bundle carries page number 1014.
        assertEquals(1014, shadowOf(app).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
    }

    @Test
    public void inTheBackgroundTheChangeBecomesANotification() {
        String orderId = watchedSentOrder();
        // A single process entry for this app's pid, marked IMPORTANCE_BACKGROUND, makes the app
        // look as if it is not in the foreground, so the grab below is reported as a notification.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        new OtherPhone(standIn, TestSupport.phone()).grab(orderId);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("你的订单已被接单", shadowOf(notification).getContentText().toString());
        // The notification's content PendingIntent wraps an intent for the same page 1014 that the
        // dialog button opens.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1014, open.getBundleExtra("litchi_page").getInt("page_intent"));
    }

    @Test
    public void theCourierIsToldWhenTheMoneyArrives() {
        OtherPhone sender = new OtherPhone(standIn, TestSupport.phone());
        Order order = new Order();
        order.setCarryOrderId(sender.publish("带一瓶酱油", "289", "131"));
        TestSupport.signIn(standIn, TestSupport.phone());
        String[] grabbed = new String[1];
        // The courier takes the order with a direct request, and answerInto stores the reply in
        // grabbed so the wait can tell when it has come back.
        new OrderReceiveRequest(order, TestSupport.answerInto(grabbed)).sendRequst(true);
        TestSupport.waitFor(() -> grabbed[0] != null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Home must first put the order into the received-orders map, or the later deposit and
        // price changes are not watched.
        TestSupport.waitFor(() -> OrderPool.getInstance().getHashMapIReceive().containsKey(order.getCarryOrderId()));

        sender.payDeposit(order.getCarryOrderId());
        sender.confirmPrice(order.getCarryOrderId(), "50");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString();
        // The dialog text is passed as the assertion message so a mismatch shows the whole title.
        assertTrue(text, text.endsWith("53.0元已到账"));
    }

    @Test
    public void theWaitingPageShowsTheCaughtDialogWhenAnOrderIsTaken() {
        OtherPhone sender = new OtherPhone(standIn, TestSupport.phone());
        Order order = sender.order(sender.publish("带一包糖", "289", "131"));
        TestSupport.signIn(standIn, TestSupport.phone());
        // Page 1019 is opened and given 100 ms to idle before the order is taken, so it is already
        // waiting when the change arrives.
        CommonFragmentActivity page = TestSupport.openPage(1019);
        TestSupport.idleFor(100);

        OrderApi.getInstance().receiveOrder(order);
        // The page shows its reaction as a dialog fragment, found by the
        // BaseDialogFragment.sTagCatched tag.
        TestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.sTagCatched) != null);
    }

    @Test
    public void aPollRefusedForASignedOutUserTellsTheUserInADebugBuild() {
        watchedSentOrder();
        // Clearing the signed-in user while an order is watched makes the next poll be refused,
        // and the refusal shows up as the expected toast.
        UserInfo.getInstance().clear();
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
