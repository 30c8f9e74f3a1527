/*
 * Settles a paid order on the price page (1016), once with a price equal to the 50 deposit and
 * once with a higher one. pricePage builds the state both tests need: a signed-in sender, a
 * courier's grab, a paid deposit and the order in the sent-orders map. It then opens the page on
 * the courier's view of the order. An equal price completes with nothing left to pay, while a
 * higher one goes through WXPayEntryActivity. Both end with backend status 7 and page 1017
 * started.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.carrycirida.api.OrderPool;
import com.green.carrycirida.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPriceTest extends AppTest {
    /**
     * Set by pricePage so the tests can query the backend status of the order it made.
     */
    private String orderId;

    @After
    public void unpaid() {
        WXAPIFactory.setPaysSucceed(false);
    }

    /** A sender's paid order (deposit 50), watched since home showed it; the price page is open on it. */
    private CommonFragmentActivity pricePage() {
        TestSupport.signIn(standIn, TestSupport.phone());
        orderId = TestSupport.publish("带一台相机", "289", "131");
        OtherPhone courier = new OtherPhone(standIn, TestSupport.phone());
        courier.grab(orderId);
        TestSupport.payDeposit(orderId);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.waitFor(() -> OrderPool.getInstance().getHashMapISend().containsKey(orderId));
        return TestSupport.openPage(1016, courier.order(orderId));
    }

    /**
     * Consumes the next started activity and returns its page number from the "litchi_page"
     * bundle.
     */
    private static int pageOf(CommonFragmentActivity page) {
        return shadowOf(page).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent");
    }

    @Test
    public void aPriceEqualToTheDepositCompletesTheOrder() {
        CommonFragmentActivity page = pricePage();
        page.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入实际价格", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.text_realprice)).setText(".");
        ((EditText) page.findViewById(R.id.text_realprice)).setText("50");
        // With the price equal to the deposit, the extra-amount row stays invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_amount_extra).getVisibility());
        page.findViewById(R.id.btn_pay).performClick();
        // The amount still due is 50 − 50 = 0.0.
        assertEquals("0.0", ((TextView) page.findViewById(R.id.tv_pay_needpay)).getText().toString());
        page.findViewById(R.id.btn_pay_confirm).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals(7, standIn.backend.orderStatus(orderId));
        assertEquals(1017, pageOf(page));
    }

    @Test
    public void aHigherPriceIsSettledThroughWeChat() {
        CommonFragmentActivity page = pricePage();
        ((EditText) page.findViewById(R.id.text_realprice)).setText("60.5");
        // 60.5 minus the 50 deposit leaves 10.5 to pay.
        assertEquals("定金不足，还需支付10.5元",
                ((TextView) page.findViewById(R.id.label_deposit_not_enough)).getText().toString());
        page.findViewById(R.id.btn_pay).performClick();
        // Payments must be set to succeed before the confirm click, which hands off to
        // WXPayEntryActivity.
        WXAPIFactory.setPaysSucceed(true);
        page.findViewById(R.id.btn_pay_confirm).performClick();
        TestSupport.awaitStart(WXPayEntryActivity.class);
        TestSupport.waitFor(page::isFinishing);
        assertEquals(7, standIn.backend.orderStatus(orderId));
        assertEquals(1017, pageOf(page));
    }
}
