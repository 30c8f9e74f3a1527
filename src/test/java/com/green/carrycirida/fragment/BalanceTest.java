/*
 * Follows a courier from taking an order to withdrawing money. Another phone publishes an order
 * and the courier takes it. The sender then pays the deposit and confirms a price of 50, after
 * which the balance page (1025) shows 53元. Withdrawing passes through WXEntryActivity and then
 * opens the amount page, which refuses amounts above the balance and unparseable input with a
 * toast.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.wxapi.WXEntryActivity;
import com.green.data.Order;
import com.green.volley.request.OrderReceiveRequest;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends AppTest {

    @Test
    public void theCourierSignsInWithWeChatAndWithdrawsAtMostTheBalance() {
        OtherPhone sender = new OtherPhone(standIn, TestSupport.phone());
        Order order = new Order();
        order.setCarryOrderId(sender.publish("带一块手表", "289", "131"));
        String courier = TestSupport.signIn(standIn, TestSupport.phone());
        String[] grabbed = new String[1];
        new OrderReceiveRequest(order, TestSupport.answerInto(grabbed)).sendRequst(true);
        TestSupport.waitFor(() -> grabbed[0] != null);
        sender.payDeposit(order.getCarryOrderId());
        sender.confirmPrice(order.getCarryOrderId(), "50");

        CommonFragmentActivity balance = TestSupport.openPage(1025);
        TextView amount = (TextView) balance.findViewById(R.id.tv_balance_num);
        // Polls until the balance reads 53元. The final check of 33.0 is this 53 minus the 20
        // withdrawn.
        TestSupport.waitFor(() -> amount.getText().toString().equals("53元"));

        balance.findViewById(R.id.btn_fetch_money).performClick();
        TestSupport.awaitStart(WXEntryActivity.class);
        CommonFragmentActivity fetch = TestSupport.awaitStart(CommonFragmentActivity.class);
        EditText sum = (EditText) fetch.findViewById(R.id.et_amount);
        // 60 is more than the 53 available, so it is refused.
        sum.setText("60");
        fetch.findViewById(R.id.btn_fetch_money).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        // A lone "." is not a number and gets the same toast.
        sum.setText(".");
        fetch.findViewById(R.id.btn_fetch_money).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        sum.setText("20");
        // a phone whose language writes a decimal comma
        Locale locale = Locale.getDefault();
        // The withdrawal must still go through under a locale that writes decimals with a comma.
        // The default is restored in finally so other tests keep their locale even if the click
        // throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            fetch.findViewById(R.id.btn_fetch_money).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        TestSupport.waitFor(fetch::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(33.0, standIn.backend.balance(courier), 0.001);
    }
}
