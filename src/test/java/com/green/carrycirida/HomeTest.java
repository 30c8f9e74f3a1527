/*
 * Robolectric tests of the home screen. Before each test the first user publishes two orders and a
 * second user signs in and stays signed in. The tests cover the open-order feed and its banner,
 * the tabs listing a grabbed order, the money presets and coupons fetched at launch, the slide
 * menu and its page links, and a recreated activity keeping a single feed fragment.
 */
package com.green.carrycirida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.api.OrderPool;
import com.green.holder.MonneyList;
import com.green.view.AutoFlingPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    /**
     * Id of the first published order, which the tests grab or look for in the feed.
     */
    private String orderId;
    /**
     * Phone of the user who stays signed in, used to check the masked name.
     */
    private String phone;

    @Before
    public void twoUsers() {
        // The first user publishes both orders; signing in the second user afterwards makes that
        // user the one whose name the menu shows.
        TestSupport.signIn(standIn, TestSupport.phone());
        orderId = TestSupport.publish("带两盒茶叶", "289", "131");
        TestSupport.publish("带一本书", "257", "131");
        phone = TestSupport.phone();
        TestSupport.signIn(standIn, phone);
    }

    private static ListView list(WelcomeActivity welcome) {
        return (ListView) welcome.findViewById(R.id.welcome_data_list);
    }

    private static int orders(ListView list) {
        // Counts only the wrapped adapter, so header rows are left out of the order count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void homeFeedListsOpenOrdersAndBannersOpenTheirLinks() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ListView list = list(welcome);
        // newest first, after the header row
        TestSupport.waitFor(() -> orders(list) >= 2);
        // Index 1 holds the newest order, the one published last; index 2 holds the earlier one.
        assertEquals("带一本书", ((com.green.data.Order) list.getAdapter().getItem(1)).getDescription());
        assertEquals(orderId, ((com.green.data.Order) list.getAdapter().getItem(2)).getCarryOrderId());

        AutoFlingPager pager = (AutoFlingPager) welcome.findViewById(R.id.header_pager);
        TestSupport.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // Read from the application's shadow, where the banner's start is recorded.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith("http://hw.static.hosttwo.example/client/"));
    }

    @Test
    public void myTabsListMyRunningOrdersAndStartMonitoringThem() {
        final String[] grabbed = new String[1];
        // The second user grabs the first order before the home screen opens, so its lists start
        // with a running order.
        new com.green.volley.request.OrderReceiveRequest(orderOf(orderId), TestSupport.answerInto(grabbed)).sendRequst(true);
        TestSupport.waitFor(() -> grabbed[0] != null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the order pool knows of the grab before the tab switch, so tab 3 is not read
        // too early.
        TestSupport.waitFor(() -> OrderPool.getInstance().getHashMapIReceive().containsKey(orderId));
        welcome.findViewById(R.id.tab_title_container).findViewById(R.id.welcome_header_tab3).performClick();
        ListView list = list(welcome);
        // Exactly the grabbed order; its state text is then read from a row built by the adapter.
        assertEquals(1, orders(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("等待对方付款", ((TextView) row.findViewById(R.id.order_state)).getText().toString());

        welcome.findViewById(R.id.tab_title_container).findViewById(R.id.welcome_header_tab2).performClick();
        // The second user has published nothing, and tab 2 must show the empty view.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void presetsAndCouponsAreLoadedAtLaunch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits until both lists are filled: the type 3 deposit presets start at 50 and at least
        // one coupon has arrived.
        TestSupport.waitFor(() -> MonneyList.getInstance().getDepositList(3)[0] == 50
                && !MonneyList.getInstance().getCouponList().isEmpty());
        assertArrayEquals(new int[]{5, 10, 20, 30, 50}, MonneyList.getInstance().getPraiseList(3));
        assertEquals(5, MonneyList.getInstance().getCouponList().get(0).getReward());
    }

    @Test
    public void slideMenuShowsTheUserAndOpensItsPages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleFor(1100);
        welcome.findViewById(R.id.btn_slide_setting).performClick();
        TestSupport.waitFor(() -> "0元".equals(((TextView) welcome.findViewById(R.id.tv_balance)).getText().toString()));
        java.util.ArrayList<View> name = new java.util.ArrayList<>();
        // The name view is found by its content description, not by its id.
        welcome.findViewById(R.id.dfragment).findViewsWithText(name, "user_name", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The middle four digits are masked, so 13912345678 becomes 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) name.get(0)).getText().toString());

        // Each pair holds a menu entry's view id and the page code its intent must carry in the
        // litchi_page bundle.
        int[][] entries = {{R.id.layout_setting, 1005}, {R.id.layout_order_history, 1003},
                {R.id.layout_coupon, 1004}, {R.id.layout_balance, 1025}};
        for (int[] entry : entries) {
            welcome.findViewById(entry[0]).performClick();
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(entry[1], page.getBundleExtra("litchi_page").getInt("page_intent"));
        }
    }

    private static com.green.data.Order orderOf(String id) {
        com.green.data.Order order = new com.green.data.Order();
        order.setCarryOrderId(id);
        return order;
    }

    @Test
    public void aRecreatedHomeKeepsOneFeed() {
        ActivityController<WelcomeActivity> home = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // recreate destroys the activity and rebuilds it from its saved state; a duplicated feed
        // fragment would make the count 2.
        home.recreate();
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f != null && f.getId() == R.id.sfragment).count());
    }
}
