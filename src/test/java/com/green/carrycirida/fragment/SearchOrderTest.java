/*
 * Searches orders by buy city from page 1012 and grabs the one found. Another phone publishes
 * under buy codes 289 and 257. A second user then searches with 289 and sees only that order.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.OtherPhone;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchOrderTest extends AppTest {

    @Test
    public void aBuyCitySearchListsOnlyItsOrdersAndAnOrderThereCanBeGrabbed() {
        OtherPhone sender = new OtherPhone(standIn, "13900000061");
        String shanghai = sender.publish("带一盒点心", "289", "131");
        sender.publish("带一包茶叶", "257", "131");
        TestSupport.signIn(standIn, "13900000062");

        Bundle args = new Bundle();
        args.putString("cityName", "上海");
        args.putString("cityCode", "289");
        args.putBoolean("is_buy_addr_type", true);
        // startPageIntent needs a calling Activity, so a bare one is built and set up.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.startPageIntent(home, 1012, args);
        CommonFragmentActivity page = TestSupport.startNext(CommonFragmentActivity.class);
        // The title joins the buy-address label with the bundle's city name.
        assertEquals("购买地-上海", ((TextView) page.findViewById(R.id.label_title)).getText().toString());

        ListView list = (ListView) page.findViewById(R.id.lv_listview);
        // Rows load asynchronously, and only the order under 289 matches.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(shanghai, ((Order) list.getAdapter().getItem(0)).getCarryOrderId());

        // getView builds a fresh row for position 0, and its select button grabs that order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.select_btn).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // After the grab the backend holds status 2 and the page starts WelcomeActivity.
        assertEquals(2, standIn.backend.orderStatus(shanghai));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
