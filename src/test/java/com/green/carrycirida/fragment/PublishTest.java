/*
 * Tests page 1010 in the overseas category, for a signed-in user at a set location. One test
 * publishes in full, with buy city, text, two photos and a pickup date. The other checks the
 * refusals of an incomplete order or a bad deposit. A published order is traced through the
 * OrderPool send map, the backend status and picture count, and the move to WelcomeActivity once
 * another phone takes it.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.green.carrycirida.city.CityActivity;
import com.green.data.LitchiCategory;
import com.green.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTest {
    private CommonFragmentActivity page;

    @Before
    public void openPublishPage() {
        TestSupport.signIn(standIn, TestSupport.phone());
        // The receive address is filled from this location, and the tests wait for it to read 上海市.
        TestSupport.setLocation(31.2352, 121.4802);
        Bundle args = new Bundle();
        args.putSerializable("order_category", LitchiCategory.sTakeOversea);
        page = TestSupport.openPage(1010, args);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the buy-city row and picks the first overseas shortcut, 东京, in the city picker. */
    private void pickBuyCity() {
        page.findViewById(R.id.layout_buy_goods_address).performClick();
        // Only peeked, so startNext can launch the city picker from this intent and return its
        // result to the page.
        Intent asked = shadowOf(page).peekNextStartedActivity();
        CityActivity picker = TestSupport.startNext(CityActivity.class);
        picker.findViewById(R.id.o_city1).performClick();
        shadowOf(page).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void publishingCreatesTheOrderUploadsItsPhotosAndGoesHomeWhenTaken() throws Exception {
        // The address fills asynchronously after the page opens, so it is polled.
        TestSupport.waitFor(() -> text(R.id.get_goods_address).equals("上海市"));
        pickBuyCity();
        assertEquals("东京", text(R.id.buy_goods_address));
        ((EditText) page.findViewById(R.id.et_carry_desc)).setText("带两瓶眼药水");
        page.findViewById(R.id.layout_upload_pic).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(TestSupport.picture("a.png"));
        photos.add(TestSupport.picture("b.png"));
        // The picker's answer is handed to the page as two picture paths under SELECTED_PHOTOS.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));

        // the date wheel: one row up from its first day, which is two days ahead
        page.findViewById(R.id.layout_time).performClick();
        // Lets the time panel lay out, so the wheel has a height to drag across.
        TestSupport.idleFor(100);
        View wheel = page.findViewById(R.id.wheel_view_day);
        long now = SystemClock.uptimeMillis();
        // Dragging from two thirds to one third of the wheel's height moves it one row, from two
        // days ahead to three.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() * 2 / 3f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, wheel.getHeight() / 3f, 0));
        page.findViewById(R.id.btn_time_confirm).performClick();
        // Three days is 3 × 24 × 3600 × 1000 = 259,200,000 ms after now. The field shows year,
        // month and day joined.
        long inThreeDays = System.currentTimeMillis() + 3 * 24L * 3600 * 1000;
        String[] day = DateUtil.getYearMonthDay(inThreeDays);
        assertEquals(day[0] + day[1] + day[2], text(R.id.get_goods_time));

        page.findViewById(R.id.btn_send_order).performClick();
        TestSupport.waitFor(() -> !OrderPool.getInstance().getHashMapISend().isEmpty());
        // The first key is taken as the new order's id, so the send map must hold no other order.
        String orderId = OrderPool.getInstance().getHashMapISend().keySet().iterator().next();
        // A fresh order has backend status 1, and receiveTime stores the picked day at midnight.
        assertEquals(1, standIn.backend.orderStatus(orderId));
        assertEquals(DateUtil.format(inThreeDays, "yyyy-MM-dd") + " 00:00:00",
                OrderPool.getInstance().getHashMapISend().get(orderId).getReceiveTime());
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.sTagFlying));
        // Pictures upload after the order is created, so the count and the toast are both polled.
        TestSupport.waitFor(() -> standIn.backend.pictureCount(orderId, 1) == 2);
        TestSupport.waitFor(() -> "上传图片成功啦".equals(ShadowToast.getTextOfLatestToast()));

        new OtherPhone(standIn, TestSupport.phone()).grab(orderId);
        // Each poll takes one started intent off the queue. It passes once WelcomeActivity starts
        // after the other phone's grab.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            return next != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void thePageRefusesAnIncompleteOrderAndATooLargeDeposit() {
        // Checks run in a fixed order: text, buy city, receive address, then deposit. Each step
        // fills only what the last toast asked for.
        page.findViewById(R.id.btn_send_order).performClick();
        assertEquals("请填写要带的东西", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_carry_desc)).setText("带一本书");
        page.findViewById(R.id.btn_send_order).performClick();
        assertEquals("请选择购买地", ShadowToast.getTextOfLatestToast());

        pickBuyCity();
        ((TextView) page.findViewById(R.id.get_goods_address)).setText("");
        page.findViewById(R.id.btn_send_order).performClick();
        assertEquals("请选择收货地", ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> text(R.id.get_goods_address).equals("上海市"));
        page.findViewById(R.id.tv_money_diy).performClick();
        android.app.Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.et_input_money)).setText("10000");
        custom.findViewById(R.id.btn_confirm).performClick();
        assertEquals("金额不能超过9999元", ShadowToast.getTextOfLatestToast());
        ((EditText) custom.findViewById(R.id.et_input_money)).setText(".");
        custom.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) custom.findViewById(R.id.et_input_money)).setText("0");
        custom.findViewById(R.id.btn_confirm).performClick();
        assertEquals("自定义(0.0元)", text(R.id.tv_money_diy));
        page.findViewById(R.id.btn_send_order).performClick();
        assertEquals("请选择定金", ShadowToast.getTextOfLatestToast());
        assertEquals(0, OrderPool.getInstance().getHashMapISend().size());
    }
}
