package com.green.carrycirida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    private CommonFragmentActivity page;

    @Before
    public void openSignIn() {
        // startPageIntent needs an activity to start from, so a bare, set-up Activity serves;
        // startNext then checks that the recorded intent names CommonFragmentActivity and starts
        // it.
        Activity anywhere = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.startPageIntent(anywhere, 1001);
        page = TestSupport.startNext(CommonFragmentActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndSmsCodeSignInAndOpenHome() {
        type(R.id.edit_phone_num, "13900000001");
        page.findViewById(R.id.btn_obtain_verifycode).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.tv_regist_timer).getVisibility() == TextView.VISIBLE);

        type(R.id.edit_verify, standIn.backend.smsCode("13900000001"));
        page.findViewById(R.id.btn_next_step).performClick();
        // The page finishing marks a successful sign-in; waitFor fails after ten seconds
        // otherwise.
        TestSupport.waitFor(page::isFinishing);

        assertTrue(UserInfo.getInstance().isUserActive());
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("carry_litchi_user", 0).getString("u_info", "");
        assertTrue(saved, saved.contains(UserInfo.getInstance().getUserId()));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeAndBadPhoneAreRefused() {
        // Seven digits are refused on the page itself, so the toast is checked at once, with no
        // waiting.
        type(R.id.edit_phone_num, "1390000");
        page.findViewById(R.id.btn_obtain_verifycode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.edit_phone_num, "13900000002");
        page.findViewById(R.id.btn_obtain_verifycode).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.tv_regist_timer).getVisibility() == TextView.VISIBLE);
        // Takes whichever of two codes differs from the real one: a real "000000" gives "111111".
        String wrong = standIn.backend.smsCode("13900000002").equals("000000") ? "111111" : "000000";
        type(R.id.edit_verify, wrong);
        page.findViewById(R.id.btn_next_step).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        // A refused code leaves nothing stored under "u_info".
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("carry_litchi_user", 0).getString("u_info", ""));
    }

    @Test
    public void agreementLinkShowsTheAgreementPage() {
        page.findViewById(R.id.tv_agreement).performClick();
        CommonFragmentActivity agreement = TestSupport.startNext(CommonFragmentActivity.class);
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.label_title)).getText().toString());
        WebView web = (WebView) agreement.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last URL passed to it.
        assertEquals(HostUtil.getHostUserRule(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAccountFormChecksItsFieldsThenOpensHome() {
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity form = TestSupport.openPage(1002);
        form.findViewById(R.id.btn_register).performClick();
        // An empty nickname is refused with a toast before any other check.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("小明");
        ((EditText) form.findViewById(R.id.et_psw)).setText("secret");
        form.findViewById(R.id.btn_register).performClick();
        // startNext asserts that the app asked for WelcomeActivity next.
        TestSupport.startNext(WelcomeActivity.class);
        assertTrue(form.isFinishing());
    }
}
