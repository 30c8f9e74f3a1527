/*
 * Signs in, sets a device position with TestSupport.setLocation and sets up a WelcomeActivity. It
 * then checks that LocationProxy hands its listener a LitchiLocInfo with the expected city, city
 * code "131", district and building name for that position.
 */
package com.green.holder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.LitchiLocInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProxyTest extends AppTest {

    @Test
    public void theDevicesFixGetsItsCityAndBaiduCityCode() {
        TestSupport.signIn(standIn, "13900000041");
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setLocation(39.9140, 116.4100);
        // A one-element array lets the lambda store what it hears, since a lambda may only capture
        // effectively final locals.
        final LitchiLocInfo[] heard = new LitchiLocInfo[1];
        LocationProxy.getInstance().addLocationListener(info -> heard[0] = info);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The info may arrive after setup returns, so the test waits until the listener has stored
        // it.
        TestSupport.waitFor(() -> heard[0] != null);

        assertEquals("北京市", heard[0].cityName);
        assertEquals("131", heard[0].cityCode);
        assertEquals("东城区", heard[0].district);
        assertEquals("王府井百货", heard[0].buildingName);
    }
}
