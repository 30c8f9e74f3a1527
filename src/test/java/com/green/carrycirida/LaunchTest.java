/*
 * Robolectric tests of the launch screen. A user with no session is sent to page 1001 and the
 * order service is told to stop. A signed-in user gets the home list after the splash and must
 * press back twice in quick succession to leave. The certificate check raises a dialog only while
 * LogUtil.release is set.
 */
package com.green.carrycirida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.green.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void newUserIsSentToSignInAndTheOrderTimerStops() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertTrue(welcome.isFinishing());
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(1001, page.getBundleExtra("litchi_page").getInt("page_intent"));
        Intent service;
        // Started services are taken in order until one carries an action, skipping starts that
        // have none.
        do {
            service = shadowOf(welcome).getNextStartedService();
        } while (service.getAction() == null);
        assertEquals(OrderService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.green.carrylitchi.stop_orderapi", service.getAction());
    }

    @Test
    public void signedInUserGetsHomeAfterTheSplashAndLeavesOnTheSecondBack() {
        TestSupport.signIn(standIn, "13900000011");
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        assertFalse(welcome.isFinishing());
        // Robolectric ends animations on their first frame: the ended splash is gone
        assertEquals(View.GONE, welcome.findViewById(R.id.layout_anim).getVisibility());
        assertTrue(welcome.findViewById(R.id.welcome_data_list).isShown());

        welcome.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
        // Three seconds of main-looper time pass, longer than the double-press window, so the next
        // press counts as a first press and only the one after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        welcome.onBackPressed();
        assertFalse("a press after 2.5 s counts as a first press again", welcome.isFinishing());
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void unknownCertificateStopsOnlyAReleaseBuild() {
        TestSupport.signIn(standIn, "13900000012");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.idleFor(1000);
        // With the debug flag set, no dialog appears whatever the certificate is.
        assertNull(ShadowDialog.getLatestDialog());

        // release is a public static field the app reads, so it is set here and reset in finally,
        // which keeps later tests on the debug path.
        LogUtil.release = true;
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The dialog arrives later, so the test polls for it instead of checking at once.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("应用签名不正确，请从官方渠道下载", shadowOf(dialog).getMessage().toString());
        } finally {
            LogUtil.release = false;
        }
    }
}
