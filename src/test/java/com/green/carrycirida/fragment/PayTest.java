/*
 * Tests page 1015 on an order a courier has just taken. One test uses a coupon that covers the
 * whole amount. The other has WeChat pay fail and then succeed. WXAPIFactory.setPaysSucceed is a
 * static switch, so unpaid() resets it after each test.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.carrycirida.wxapi.WXPayEntryActivity;
import com.green.data.Order;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

    @After
    public void unpaid() {
        // The second test relies on the failing answer for its first payment.
        WXAPIFactory.setPaysSucceed(false);
    }

    /** A new sender's order, taken by a courier; the pay page is open on it. */
    private CommonFragmentActivity payPage(float deposit, int tip) {
        TestSupport.signIn(standIn, TestSupport.phone());
        String orderId = TestSupport.publish("带一包茶", "289", "131", deposit, tip);
        OtherPhone courier = new OtherPhone(standIn, TestSupport.phone());
        courier.grab(orderId);
        return TestSupport.openPage(1015, courier.order(orderId));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aCouponThatCoversDepositAndTipPaysAtOnce() {
        CommonFragmentActivity page = payPage(3, 1);
        // The amount due is deposit plus tip: 3 + 1 = 4.0.
        assertEquals("4.0", text(page, R.id.tv_pay_needpay));
        page.findViewById(R.id.tv_pay_coupon).performClick();
        // Only peeked, so startNext can launch the same intent and the result can be matched back
        // to it.
        Intent asked = shadowOf(page).peekNextStartedActivity();
        CommonFragmentActivity coupons = TestSupport.startNext(CommonFragmentActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0);
        // Picking row 1 of the two coupons and handing its result back brings the amount due from
        // 4.0 to 0.0.
        shadowOf(page).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("0.0", text(page, R.id.tv_pay_needpay));

        page.findViewById(R.id.btn_pay_confirm).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("支付成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The order is re-read through a fresh phone using the id from args_bundle, and status 3
        // marks it paid.
        Order paid = new OtherPhone(standIn, TestSupport.phone()).order(((Order) page.getIntent()
                .getBundleExtra("args_bundle").getSerializable("key_feed_order")).getCarryOrderId());
        assertEquals(3, paid.getStatus());
    }

    @Test
    public void weChatAnswersUnpaidUntilTheTestPaysThenThePageLeaves() {
        CommonFragmentActivity page = payPage(50, 3);
        page.findViewById(R.id.btn_pay_confirm).performClick();
        TestSupport.awaitStart(WXPayEntryActivity.class);
        // With the switch off, the WeChat pay entry still starts, but the page reports failure.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setPaysSucceed(true);
        page.findViewById(R.id.btn_pay_confirm).performClick();
        TestSupport.awaitStart(WXPayEntryActivity.class);
        assertEquals("支付完成，等待确认", ShadowToast.getTextOfLatestToast());
        // On success a waiting toast shows first, then the page finishes and shows the success
        // dialog.
        TestSupport.waitFor(page::isFinishing);
        assertEquals("支付成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }
}
