/*
 * Drives two pages as a signed-in user under a fresh number. One page sends written feedback to
 * the backend held by standIn. The other starts the WeChat share activity.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndInviteTest extends AppTest {

    @Test
    public void feedbackIsRefusedEmptyAndStoredWhenWritten() {
        String userId = TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity page = TestSupport.openPage(1007);
        page.findViewById(R.id.btn_feedback).performClick();
        // An empty field is refused at once with a toast, before anything is sent.
        assertEquals("请写下你的意见", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_feedback)).setText("希望能选择更多城市");
        page.findViewById(R.id.btn_feedback).performClick();
        // The send is asynchronous, so the test waits for the page to finish before checking the
        // toast and the stored entry.
        TestSupport.waitFor(page::isFinishing);
        assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast());
        // The entry must read as the id returned by signIn, a colon and a space, then the text.
        assertTrue(standIn.backend.feedbacks().contains(userId + ": 希望能选择更多城市"));
    }

    @Test
    public void friendsAreInvitedThroughWeChat() {
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity page = TestSupport.openPage(1008);
        page.findViewById(R.id.img_weixincircle).performClick();
        TestSupport.awaitStart(WXEntryActivity.class);
    }
}
