/*
 * Signs in, opens the settings page (page 1005) and checks where each entry leads. Each page code
 * is read from the "page_intent" int inside the "litchi_page" bundle of the intent that the click
 * starts. The rating entry must start a market link. The QA entry's screen must show its title and
 * load HostUtil.getHostQARule() in its WebView. Signing out must finish the page, leave no active
 * user and restart WelcomeActivity, which must then open page 1001. The profile form, page 1002,
 * is checked with no sign-in.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Test
    public void eachEntryOpensItsPageAndTheWebPagesLoadTheirAddress() {
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity settings = TestSupport.openPage(1005);
        // Each pair is a view id and the page code its click must start; for example, clicking
        // item_feedback must queue an intent whose page_intent is 1007.
        int[][] entries = {{R.id.item_used_to_address, 1009}, {R.id.item_tell_around, 1008}, {R.id.item_feedback, 1007}};
        for (int[] entry : entries) {
            settings.findViewById(entry[0]).performClick();
            // getNextStartedActivity takes the oldest intent off the activity's queue, so the
            // clicks and checks must stay one to one or a check would read an earlier click's
            // intent.
            assertEquals(entry[1], shadowOf(settings).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
        }
        // This entry is reached by position, as the last child of the group that holds item_about;
        // if the rows of that group are reordered, this check follows whatever row ends up last.
        ViewGroup items = (ViewGroup) settings.findViewById(R.id.item_about).getParent();
        items.getChildAt(items.getChildCount() - 1).performClick();
        assertEquals(1006, shadowOf(settings).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
        settings.findViewById(R.id.item_market_comment).performClick();
        assertEquals("market://details?id=com.green.carrycirida", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.item_qa).performClick();
        // The QA entry is checked on the opened screen itself, not only by its intent, so both the
        // title text and the URL its WebView last loaded are asserted.
        CommonFragmentActivity qa = TestSupport.startNext(CommonFragmentActivity.class);
        assertEquals("常见问题", ((TextView) qa.findViewById(R.id.label_title)).getText().toString());
        assertEquals(HostUtil.getHostQARule(), shadowOf((WebView) qa.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void signingOutStartsTheAppAgainAtSignIn() {
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity settings = TestSupport.openPage(1005);
        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(settings.isFinishing());
        // Both checks come before WelcomeActivity is built below, so it starts with the user
        // already inactive.
        assertTrue(!UserInfo.getInstance().isUserActive());
        Intent welcome = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        // WelcomeActivity is built from the very intent that the exit queued; with no active user
        // it must lead to the sign-in page 1001.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals(1001, shadowOf(again).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
    }

    @Test
    public void theProfileFormShowsAsWritten() {
        // Unlike the other two tests, this one runs without signIn. The form must show the "创建账号"
        // title and both the nickname and password fields.
        CommonFragmentActivity profile = TestSupport.openPage(1002);
        assertEquals("创建账号", ((TextView) profile.findViewById(R.id.label_title)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.et_nickname).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.et_psw).getVisibility());
    }
}
