/*
 * Follows a sender from a completed order through page 1021, then the rating page it starts, then
 * the share page after rating. completedOrder builds the order with another phone as courier. Each
 * next page is launched from its predecessor's started intent through startNext.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.wxapi.WXEntryActivity;
import com.green.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends AppTest {

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theSenderRatesTheCourierThenSharesTheCouponItEarned() {
        Order order = TestSupport.completedOrder(standIn, new OtherPhone(standIn, TestSupport.phone()));
        CommonFragmentActivity summary = TestSupport.openPage(1021, order);
        // The label, the amount and the btn_cancel text show a sender's view of a paid order, and
        // that button opens rating.
        assertEquals("支付金额", text(summary, R.id.label_receivales_or_pay));
        assertEquals("50.0元", text(summary, R.id.tv_detail_cash_content));
        assertEquals("评价", text(summary, R.id.btn_cancel));
        summary.findViewById(R.id.btn_cancel).performClick();

        CommonFragmentActivity rating = TestSupport.startNext(CommonFragmentActivity.class);
        ViewGroup tags = (ViewGroup) rating.findViewById(R.id.fl_user_tags);
        // Tags load after the page opens, so the test waits until at least one is present.
        TestSupport.waitFor(() -> tags.getChildCount() > 0);
        rating.findViewById(R.id.btn_payok).performClick();
        // Submitting with no tag selected is refused with a toast.
        assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());
        tags.getChildAt(0).performClick();
        rating.findViewById(R.id.btn_payok).performClick();
        TestSupport.waitFor(rating::isFinishing);

        // Only peeked, so startNext can still launch it. It names page 1018 through the
        // litchi_page bundle.
        Intent share = shadowOf(rating).peekNextStartedActivity();
        assertEquals(1018, share.getBundleExtra("litchi_page").getInt("page_intent"));
        CommonFragmentActivity sharePage = TestSupport.startNext(CommonFragmentActivity.class);
        assertEquals("获得3元优惠券", text(sharePage, R.id.tv_share_label));
        sharePage.findViewById(R.id.img_weixin).performClick();
        TestSupport.awaitStart(WXEntryActivity.class);
    }
}
