/*
 * Exercises page 1014 on a carry order from three sides: a courier grabbing an open order, a
 * courier who loses the race to another phone, and the sender working with the courier who took
 * the order. OtherPhone instances create and grab the orders against standIn's backend, while the
 * signed-in user drives the page. Results are read back from the backend, the OrderPool singleton,
 * shared preferences, toasts, dialogs and started activities.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.carrycirida.api.OrderPool;
import com.green.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.ConversationActivity;
import me.iwf.photopicker.PhotoPickerActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends AppTest {

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourierSeesTheOpenOrderAndGrabsIt() {
        OtherPhone sender = new OtherPhone(standIn, "13900000091");
        String orderId = sender.publish("带一箱水果", "289", "131");
        TestSupport.signIn(standIn, "13900000092");
        CommonFragmentActivity page = TestSupport.openPage(1014, sender.order(orderId));

        assertEquals("带一箱水果", text(page, R.id.tv_detail_required_content));
        assertEquals("购买城市289", text(page, R.id.tv_detail_buy_address_content));
        assertEquals("50.0元", text(page, R.id.tv_detail_cash_content));
        // The user name arrives after the page opens, so it is polled. It shows the first three
        // and last four digits, so 13900000091 becomes 139****0091.
        TestSupport.waitFor(() -> text(page, R.id.tv_detail_user_name).equals("139****0091"));
        // A courier viewing an untaken order gets a disabled phone button and a visible grab
        // button.
        assertTrue(!page.findViewById(R.id.iv_detail_phone).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_tohelp).getVisibility());

        page.findViewById(R.id.btn_tohelp).performClick();
        TestSupport.waitFor(page::isFinishing);
        // After a grab the backend holds status 2 and the order enters the OrderPool receive map.
        // Its id is also added to order_log_receiver in the litchiqueue preferences, which may be
        // written later and so is polled.
        assertEquals(2, standIn.backend.orderStatus(orderId));
        assertTrue(OrderPool.getInstance().getHashMapIReceive().containsKey(orderId));
        TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("litchiqueue", 0)
                .getString("order_log_receiver", "").contains(orderId));
        assertEquals("接单成功，快去购买吧", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        // getNextStartedActivity removes the intent it returns from the queue.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderAnotherCourierTookFirstIsRefused() {
        OtherPhone sender = new OtherPhone(standIn, TestSupport.phone());
        String orderId = sender.publish("带一包咖啡", "289", "131");
        // The order is read before the faster phone grabs it, so the page opens on a copy that
        // still looks open.
        Order seen = sender.order(orderId);
        OtherPhone faster = new OtherPhone(standIn, TestSupport.phone());
        faster.grab(orderId);
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity page = TestSupport.openPage(1014, seen);

        page.findViewById(R.id.btn_tohelp).performClick();
        // The refusal comes back as a toast. Nothing enters the receive map, the faster phone
        // stays the receiver, and the page stays open.
        TestSupport.waitFor(() -> "订单已被别人接走了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OrderPool.getInstance().getHashMapIReceive().isEmpty());
        assertEquals(faster.userId, faster.order(orderId).getRuid());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void theSenderCallsTheCourierPaysAndAddsPhotos() {
        // The signed-in user is the sender here, so the page shows the courier's masked number
        // once it loads.
        TestSupport.signIn(standIn, "13900000093");
        String orderId = TestSupport.publish("带一支笔", "289", "131");
        OtherPhone courier = new OtherPhone(standIn, "13900000094");
        courier.grab(orderId);
        CommonFragmentActivity page = TestSupport.openPage(1014, courier.order(orderId));
        TestSupport.waitFor(() -> text(page, R.id.tv_detail_user_name).equals("139****0094"));

        page.findViewById(R.id.iv_detail_phone).performClick();
        // The intent is consumed as it is read, so each check reads the intent from the click just
        // before it. The call uses the full, unmasked number.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000094", call.getDataString());

        page.findViewById(R.id.tv_detail_chat).performClick();
        Activity chat = TestSupport.awaitStart(ConversationActivity.class);
        assertEquals(courier.userId, chat.getIntent().getStringExtra("targetId"));

        page.findViewById(R.id.btn_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        // Confirming with the dialog's lower button dials the same tel: URI as the phone icon.
        cancel.findViewById(R.id.btn_dialog_down).performClick();
        assertEquals("tel:13900000094", shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.layout_upload).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.text2).performClick();
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.btn_pay).performClick();
        // Pay opens page 1015, passed as page_intent inside the litchi_page bundle.
        assertEquals(1015, shadowOf(page).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
    }
}
