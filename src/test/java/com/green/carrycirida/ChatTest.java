/*
 * Runs a chat notification end to end: one user publishes an order, a second user grabs it, and a
 * message from the first user to the second must bring back the menu dot and put a count on the
 * order row. The dot must also show on a home screen built after the message arrived.
 */
package com.green.carrycirida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.green.data.Order;
import com.green.volley.request.OrderReceiveRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.ConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Test
    public void incomingMessageSetsTheMenuDotAndTheRowCounter() {
        String sender = TestSupport.signIn(standIn, "13900000031");
        Order order = new Order();
        order.setCarryOrderId(TestSupport.publish("带一盒月饼", "289", "131"));
        String courier = TestSupport.signIn(standIn, "13900000032");
        String[] grabbed = new String[1];
        // Sent after the second sign-in; waiting for the answer makes sure the grab is done before
        // the home screen loads.
        new OrderReceiveRequest(order, TestSupport.answerInto(grabbed)).sendRequst(true);
        TestSupport.waitFor(() -> grabbed[0] != null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleFor(1100);
        View flag = welcome.findViewById(R.id.iv_flag_news);
        // opening the conversation list, once connected, clears the dot
        welcome.findViewById(R.id.layout_chat).performClick();
        // The dot is cleared first, so the later wait for VISIBLE can only pass because of the new
        // message.
        TestSupport.waitFor(() -> flag.getVisibility() == View.GONE);
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        standIn.chat.send(sender, courier, "东西买到了吗？");
        TestSupport.waitFor(() -> flag.getVisibility() == View.VISIBLE);

        welcome.findViewById(R.id.tab_title_container).findViewById(R.id.welcome_header_tab3).performClick();
        ListView list = (ListView) welcome.findViewById(R.id.welcome_data_list);
        // The row is built straight from the adapter, so the count is checked without scrolling or
        // layout.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_num_chat)).getText().toString());

        // the dot is still there for a menu built later
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleFor(1100);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_flag_news).getVisibility());
    }
}
