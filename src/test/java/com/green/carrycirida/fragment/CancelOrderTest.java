/*
 * Cancels a sender's order from the detail page (1014), covering two cases. An order no one has
 * taken is cancelled straight from the confirmation dialog; the backend reaches status 4, a dialog
 * confirms it and home is started. A taken order leads through a reasons page, which refuses an
 * empty reason, sends the picked one and returns RESULT_OK so the detail page finishes.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest extends AppTest {

    @Test
    public void anOrderNobodyTookIsCancelledAtOnce() {
        TestSupport.signIn(standIn, TestSupport.phone());
        String orderId = TestSupport.publish("带一副手套", "289", "131");
        OtherPhone someone = new OtherPhone(standIn, TestSupport.phone());
        // The detail page is opened on the order as fetched through another phone's client.
        CommonFragmentActivity page = TestSupport.openPage(1014, someone.order(orderId));

        TextView cancel = (TextView) page.findViewById(R.id.btn_cancel);
        // A hidden button yields "(hidden)", so the failure says why instead of comparing text
        // nobody can see.
        assertEquals("取消订单", cancel.isShown() ? cancel.getText().toString() : "(hidden)");
        cancel.performClick();
        // The lower dialog button confirms the cancel when nobody has taken the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_down).performClick();
        TestSupport.waitFor(() -> standIn.backend.orderStatus(orderId) == 4);
        TestSupport.waitFor(() -> "订单已取消".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_title1)));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTakenOrderIsCancelledWithAReasonFromTheList() {
        TestSupport.signIn(standIn, TestSupport.phone());
        String orderId = TestSupport.publish("带一把尺子", "289", "131");
        OtherPhone courier = new OtherPhone(standIn, TestSupport.phone());
        courier.grab(orderId);
        CommonFragmentActivity page = TestSupport.openPage(1014, courier.order(orderId));

        page.findViewById(R.id.btn_cancel).performClick();
        // For a taken order the upper dialog button opens the reasons page instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_top).performClick();
        Intent asked = shadowOf(page).peekNextStartedActivity();
        CommonFragmentActivity reasons = TestSupport.startNext(CommonFragmentActivity.class);
        reasons.findViewById(R.id.btn_cancel_commit).performClick();
        assertEquals("请选择或填写取消原因", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) reasons.findViewById(R.id.lv_cancel_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
        // Row 0 is the reason the backend then records; it is read back later through the
        // courier's view of the order.
        list.performItemClick(null, 0, 0);
        reasons.findViewById(R.id.btn_cancel_commit).performClick();
        TestSupport.waitFor(reasons::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        assertEquals(4, standIn.backend.orderStatus(orderId));
        assertEquals("不想要了", courier.order(orderId).getCancelReason());

        // The detail page finishes only once the reasons page's RESULT_OK is handed back to it.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        assertEquals(true, page.isFinishing());
    }

    /**
     * Returns null while no dialog exists yet, so the polling wait can run before the dialog is
     * shown without a NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
