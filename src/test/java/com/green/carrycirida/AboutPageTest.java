/*
 * Robolectric test that starts page 1006 through CommonFragmentActivity.startPageIntent from a
 * plain activity. It builds CommonFragmentActivity from the captured intent, checks the title and
 * version texts, and checks that the back button finishes it.
 */
package com.green.carrycirida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @Test
    public void aboutPageShowsNameAndVersionAndBackCloses() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.startPageIntent(settings, 1006);
        // The shadow only records the intent, so the test replays it into a new activity
        // controller.
        Intent intent = shadowOf(settings).getNextStartedActivity();

        CommonFragmentActivity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();

        assertEquals("关于我们", ((TextView) page.findViewById(R.id.label_title)).getText().toString());
        assertEquals("跑腿助手 v1.0", ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }
}
