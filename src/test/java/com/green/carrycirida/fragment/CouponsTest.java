/*
 * Checks the coupon page (1004) in listing mode and pick mode, and the coupon list kept by
 * MonneyList. A newly signed-in user has one coupon, shown on row 1 with its value, validity and
 * days to expiry. The rules label opens a web page at HostUtil.getHostCouponRule(). In pick mode a
 * usable coupon finishes the page, while a coupon held by an unpaid pay order, one already used,
 * or one expired answers with a toast instead. The last test checks that reloading with no coupons
 * empties the kept list.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.data.Order;
import com.green.holder.IHolderDataCallback;
import com.green.holder.MonneyList;
import com.green.utils.HostUtil;
import com.green.volley.request.OrderPayRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppTest {

    /**
     * Opens the coupon page with "isclick" set to the pick flag and waits until the list holds two
     * rows; the coupon is read at position 1.
     */
    private CommonFragmentActivity coupons(boolean pick) {
        Bundle args = new Bundle();
        args.putBoolean("isclick", pick);
        CommonFragmentActivity page = TestSupport.openPage(1004, args);
        ListView list = (ListView) page.findViewById(R.id.coupon_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        return page;
    }

    /** The first coupon's answer in pick mode: its toast, or "picked". */
    private String pickFirst() {
        CommonFragmentActivity page = coupons(true);
        ((ListView) page.findViewById(R.id.coupon_list)).performItemClick(null, 1, 0);
        // Picking a usable coupon finishes the page; otherwise the latest toast text is returned.
        return page.isFinishing() ? "picked" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theWelcomeCouponIsListedWithItsValidityAndTheRulesOpen() {
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity page = coupons(false);
        ListView list = (ListView) page.findViewById(R.id.coupon_list);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("5", ((TextView) row.findViewById(R.id.label_account)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.label_invaild_date)).getText().toString().startsWith("有效期至"));
        assertTrue(((TextView) row.findViewById(R.id.label_expired)).getText().toString().endsWith("天后过期"));

        page.findViewById(R.id.label_rule).performClick();
        CommonFragmentActivity rules = TestSupport.startNext(CommonFragmentActivity.class);
        assertEquals("使用规则", ((TextView) rules.findViewById(R.id.label_title)).getText().toString());
        assertEquals(HostUtil.getHostCouponRule(), shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void onlyAUsableCouponCanBePicked() throws Exception {
        TestSupport.signIn(standIn, TestSupport.phone());
        // A fresh user's welcome coupon can be picked.
        assertEquals("picked", pickFirst());

        // a pay order that the coupon does not cover holds it until paid
        String orderId = TestSupport.publish("带一本字典", "289", "131");
        new OtherPhone(standIn, TestSupport.phone()).grab(orderId);
        String[] coupon = new String[1];
        new com.green.volley.request.UserCouponRequst(TestSupport.answerInto(coupon)).sendRequst(false);
        TestSupport.waitFor(() -> coupon[0] != null);
        Order order = new Order();
        order.setCarryOrderId(orderId);
        // The coupon id is taken from the first entry of the "data" array in the coupon reply and
        // put on the order, so the pay request holds that coupon.
        order.setCouponId(String.valueOf(new JSONObject(coupon[0]).getJSONArray("data").getJSONObject(0).getInt("id")));
        String[] pay = new String[1];
        new OrderPayRequest(order, TestSupport.answerInto(pay)).sendRequst(true);
        TestSupport.waitFor(() -> pay[0] != null);
        assertEquals("优惠券正在使用中", pickFirst());
        // Paying the held order through WeChat turns the coupon from in use to used.
        TestSupport.payThroughWeChat(new JSONObject(pay[0]).getString("payOrderId"));
        assertEquals("优惠券已使用", pickFirst());

        // A second signed-in user, whose coupons are expired on the backend, gets the expired
        // toast.
        String other = TestSupport.signIn(standIn, TestSupport.phone());
        standIn.backend.expireCoupons(other);
        assertEquals("优惠券已过期", pickFirst());
    }

    @Test
    public void anEmptyCouponListEmptiesTheKeptOne() {
        String user = TestSupport.signIn(standIn, TestSupport.phone());
        boolean[] answered = new boolean[1];
        // Only success sets the flag, so an error leaves the wait below unsatisfied.
        IHolderDataCallback callback = new IHolderDataCallback() {
            @Override
            public void onDataObtained() {
                answered[0] = true;
            }

            @Override
            public void onDataError() {
            }
        };
        MonneyList.getInstance().initCouponList(callback);
        TestSupport.waitFor(() -> answered[0]);
        assertEquals(1, MonneyList.getInstance().getCouponList().size());

        // After the backend drops the user's coupons, a reload must replace the one kept coupon
        // with an empty list rather than keep it.
        standIn.backend.removeCoupons(user);
        answered[0] = false;
        MonneyList.getInstance().initCouponList(callback);
        TestSupport.waitFor(() -> answered[0]);
        assertTrue(MonneyList.getInstance().getCouponList().isEmpty());
    }
}
