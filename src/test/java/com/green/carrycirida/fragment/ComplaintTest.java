/*
 * Has a courier appeal an order that the sender cancelled after it was taken. The courier takes
 * the order with a direct request, and the sender cancels it with a message through another phone.
 * The detail page (1014) then shows the appeal label on its cancel button. The appeal page refuses
 * an empty reason and accepts a picked one, then returns RESULT_OK, starts home and shows a
 * confirmation dialog.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends AppTest {

    @Test
    public void theCourierComplainsAboutAnOrderTheSenderCancelled() {
        OtherPhone sender = new OtherPhone(standIn, TestSupport.phone());
        String orderId = sender.publish("带一个杯子", "289", "131");
        TestSupport.signIn(standIn, TestSupport.phone());
        Order taken = sender.order(orderId);
        String[] grabbed = new String[1];
        // answerInto stores the reply in grabbed, which the next line waits on before the sender
        // cancels.
        new com.green.volley.request.OrderReceiveRequest(taken, TestSupport.answerInto(grabbed)).sendRequst(true);
        TestSupport.waitFor(() -> grabbed[0] != null);
        sender.send("http://hw.server.hosttwo.example/carryOrder/cancelOrder.htm", "suid", sender.userId,
                "carryOrderId", orderId, "message", "不买了");

        CommonFragmentActivity detail = TestSupport.openPage(1014, sender.order(orderId));
        TextView applyArgu = (TextView) detail.findViewById(R.id.btn_cancel);
        // After the sender's cancel, R.id.btn_cancel carries the appeal text rather than a cancel
        // label.
        assertEquals("申诉", applyArgu.getText().toString());
        applyArgu.performClick();
        CommonFragmentActivity complaint = TestSupport.startNext(CommonFragmentActivity.class);

        complaint.findViewById(R.id.btn_complaints_commit).performClick();
        assertEquals("请选择或填写申诉原因", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) complaint.findViewById(R.id.lv_complaints_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
        // Position 1 is picked once the list is known to hold more than one row.
        list.performItemClick(null, 1, 0);
        complaint.findViewById(R.id.btn_complaints_commit).performClick();
        // back home: WelcomeActivity is single-task, so on a device this clears the pages above it
        TestSupport.awaitStart(com.green.carrycirida.WelcomeActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(complaint).getResultCode());
        assertEquals("申诉已提交", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }
}
