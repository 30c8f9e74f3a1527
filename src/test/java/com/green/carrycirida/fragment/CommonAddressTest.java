/*
 * Sets the common address through page 1009, using a fixed device location. The search page first
 * lists places near that location, then filters by the typed name. The picked place is handed back
 * to the address page and becomes the address text shown there.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.data.SearchLocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonAddressTest extends AppTest {

    @Test
    public void aPlaceFoundNearbyOrByNameBecomesTheCommonAddress() {
        TestSupport.signIn(standIn, TestSupport.phone());
        // The fixed coordinates make the first nearby result predictable, and the page gets 1500
        // ms to settle after opening.
        TestSupport.setLocation(39.9087, 116.3975);
        CommonFragmentActivity address = TestSupport.openPage(1009);
        TestSupport.idleFor(1500);

        address.findViewById(R.id.ly_common_address).performClick();
        Intent asked = shadowOf(address).peekNextStartedActivity();
        CommonFragmentActivity search = TestSupport.startNext(CommonFragmentActivity.class);
        ListView list = (ListView) search.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("天安门", ((SearchLocationInfo) list.getAdapter().getItem(0)).buildingName);

        EditText query = (EditText) search.findViewById(R.id.search_loc_et);
        query.setText("没有这个地方");
        // A query with no match must empty the list before the real query is typed, which shows
        // the list follows each query.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        query.setText("王府井");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The search page's result is passed back by hand, since Robolectric does not route
        // results between activities.
        shadowOf(address).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("王府井百货", ((TextView) address.findViewById(R.id.tv_common_address)).getText().toString());
    }
}
