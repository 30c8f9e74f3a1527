/*
 * Checks the order lists of a user who sent two orders, cancelled the older one, and took a third
 * order sent by another phone. The @Before builds this state with the request classes against
 * standIn's backend. The tests read page 1003's history lists, page 1027's running orders across
 * two tabs, and the pull-to-refresh on an empty history.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.api.OrderApi;
import com.green.data.Order;
import com.green.view.LitchiSwipeRefreshLayout;
import com.green.volley.request.OrderCancelRequest;
import com.green.volley.request.OrderReceiveRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends AppTest {
    private String older;
    private String newer;
    private String helped;

    /** The user sent two orders and cancelled the older one, and helps with a third. */
    @Before
    public void orders() {
        TestSupport.signIn(standIn, TestSupport.phone());
        older = TestSupport.publish("带一把伞", "289", "131");
        newer = TestSupport.publish("带一顶帽子", "289", "131");
        // A one-slot holder that the answerInto callback fills, so a lambda can poll for the
        // reply.
        String[] answer = new String[1];
        Order cancelled = new Order();
        cancelled.setCarryOrderId(older);
        // The cancel carries only the order id and the signed-in user's id from the UserInfo
        // singleton.
        cancelled.setSuid(com.green.holder.UserInfo.getInstance().getUserId());
        new OrderCancelRequest(cancelled, TestSupport.answerInto(answer)).sendRequst(true);
        TestSupport.waitFor(() -> answer[0] != null);
        // Another phone sends this order under buy code 257, so the signed-in user can take it as
        // courier.
        helped = new OtherPhone(standIn, TestSupport.phone()).publish("带一盒巧克力", "257", "131");
        Order other = new Order();
        other.setCarryOrderId(helped);
        // Cleared so the next wait sees the receive reply, not the cancel reply still in the slot.
        answer[0] = null;
        new OrderReceiveRequest(other, TestSupport.answerInto(answer)).sendRequst(true);
        TestSupport.waitFor(() -> answer[0] != null);
    }

    private static String id(ListView list, int position) {
        // Adapter rows are Order objects, and tests compare their carry order ids.
        return ((Order) list.getAdapter().getItem(position)).getCarryOrderId();
    }

    @Test
    public void historyListsSentOrdersWithTheCancelledLastAndHelpedOnes() {
        CommonFragmentActivity page = TestSupport.openPage(1003);
        ListView sent = (ListView) page.findViewById(R.id.lv_listview1);
        TestSupport.waitFor(() -> sent.getAdapter().getCount() == 2);
        // The order published second comes first, and the cancelled one comes after it.
        assertEquals(newer, id(sent, 0));
        assertEquals(older, id(sent, 1));
        ListView received = (ListView) page.findViewById(R.id.lv_listview2);
        assertEquals(helped, id(received, 0));

        // Tapping a sent row opens page 1014, read from page_intent in the litchi_page bundle.
        sent.performItemClick(null, 0, 0);
        assertEquals(1014, shadowOf(page).getNextStartedActivity().getBundleExtra("litchi_page").getInt("page_intent"));
    }

    @Test
    public void myRunningOrdersAreSplitBetweenSentAndHelped() {
        CommonFragmentActivity page = TestSupport.openPage(1027);
        ListView list = (ListView) page.findViewById(R.id.listview);
        // Only the newer order counts as running, so the cancelled one is absent.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(newer, id(list, 0));
        // a second push refills both tabs, the hidden one too
        OrderApi.getInstance().requestOrders(0, false);
        // Gives the refill from requestOrders 1500 ms to reach both tabs before switching.
        TestSupport.idleFor(1500);
        page.findViewById(R.id.btn_my_helpother).performClick();
        assertEquals(1, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(helped, id((ListView) page.findViewById(R.id.listview), 0));
        assertEquals("等待对方付款", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_state)).getText().toString());
    }

    @Test
    public void pullingAnEmptyHistoryEndsTheRefresh() {
        // Signs in again with a fresh number, so the history is empty instead of the one orders()
        // built.
        TestSupport.signIn(standIn, TestSupport.phone());
        CommonFragmentActivity page = TestSupport.openPage(1003);
        LitchiSwipeRefreshLayout swipe = (LitchiSwipeRefreshLayout) page.findViewById(R.id.swipe_container1);
        swipe.onRefresh();
        // Even with nothing to load, the refresh indicator must turn off.
        TestSupport.waitFor(() -> !swipe.isRefreshing());
    }
}
