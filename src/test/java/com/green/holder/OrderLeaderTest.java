/*
 * Checks which page OrderLeader.sendOrder opens, by order status and by whether the order's suid
 * is the current user id. That id is set to U1 directly, without a sign-in. pageFor sends one
 * order from a fresh Activity and reads the page code of the intent it started. For U1's own
 * orders the page follows the status; for U2's orders with statuses 1, 2, 3 and 7 it must be 1014.
 */
package com.green.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.green.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderLeaderTest {

    private static Integer pageFor(String suid, int status) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Order order = new Order();
        order.setSuid(suid);
        order.setStatus(status);
        new OrderLeader(order).sendOrder(from);
        Intent page = shadowOf(from).getNextStartedActivity();
        // Integer rather than int, so that "no activity started" (null, as for status 6) can be
        // told apart from any page code.
        return page == null ? null : page.getBundleExtra("litchi_page").getInt("page_intent");
    }

    @Test
    public void theSenderGoesWhereTheStatusLeadsAndTheCourierToTheDetail() {
        UserInfo.getInstance().setUserId("U1");
        int[][] sender = {{1, 1014}, {2, 1015}, {3, 1016}, {4, 1014}, {5, 1014}, {7, 1021}};
        for (int[] route : sender) {
            assertEquals("status " + route[0], Integer.valueOf(route[1]), pageFor("U1", route[0]));
        }
        assertNull("status 6 opens nothing", pageFor("U1", 6));
        for (int status : new int[]{1, 2, 3, 7}) {
            assertEquals(Integer.valueOf(1014), pageFor("U2", status));
        }
    }
}
