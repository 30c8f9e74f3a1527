/*
 * Checks the city picker, both when reached from the home search button and after it is rebuilt by
 * recreation. The first test runs the whole round trip: the picker's result is fed back to
 * WelcomeActivity. Home must then start the search page (1012) with the picked city's name, code
 * and buy-address flag in "args_bundle". The second test checks that a recreated picker holds one
 * fragment in R.id.sfragment and that tapping the list header does not finish it.
 */
package com.green.carrycirida.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest extends AppTest {

    @Test
    public void aCityPickedByPinyinOpensTheSearchOfItsOrders() {
        TestSupport.signIn(standIn, "13900000051");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_search).performClick();
        // The request intent is only peeked, so it stays queued for startNext and can still be
        // matched when the result is handed back.
        Intent asked = shadowOf(welcome).peekNextStartedActivity();
        CityActivity picker = TestSupport.startNext(CityActivity.class);

        picker.findViewById(R.id.tab1).performClick();
        // Switching tabs is given 100 ms before the search box is used.
        TestSupport.idleFor(100);
        picker.findViewById(R.id.search_hint).performClick();
        ((EditText) picker.findViewById(R.id.input_search_query)).setText("hangzhou");
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // Typing the pinyin "hangzhou" narrows the list to one row, which is then picked.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are passed to the home activity by hand.
        shadowOf(welcome).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent search = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1012, search.getBundleExtra("litchi_page").getInt("page_intent"));
        Bundle args = search.getBundleExtra("args_bundle");
        assertEquals("杭州", args.getString("cityName"));
        assertEquals("179", args.getString("cityCode"));
        assertEquals(true, args.getBoolean("is_buy_addr_type"));
    }

    @Test
    public void aRecreatedPickerShowsOneListWhoseHeaderPicksNoCity() {
        ActivityController<CityActivity> picker = Robolectric.buildActivity(CityActivity.class).setup();
        // Recreation must not leave a second copy of the fragment: exactly one fragment may sit in
        // R.id.sfragment.
        picker.recreate();
        assertEquals(1, picker.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f != null && f.getId() == R.id.sfragment).count());
        ((ListView) picker.get().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertFalse(picker.get().isFinishing());
    }
}
