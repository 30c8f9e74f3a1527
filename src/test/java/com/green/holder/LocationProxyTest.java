package com.green.holder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.TestSupport;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.LitchiLocInfo;
import com.green.standin.StandIn;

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
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9140);
        fix.setLongitude(116.4100);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        final LitchiLocInfo[] heard = new LitchiLocInfo[1];
        LocationProxy.getInstance().addLocationListener(info -> heard[0] = info);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.waitFor(() -> heard[0] != null);

        assertEquals("北京市", heard[0].cityName);
        assertEquals("131", heard[0].cityCode);
        assertEquals("东城区", heard[0].district);
        assertEquals("王府井百货", heard[0].buildingName);
    }
}
