package com.green.carrycirida;

import com.green.carrycirida.api.OrderApi;
import com.green.standin.StandIn;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that run the app: the server stand-in, the OrderService binding, and no
 * singleton left over for the next test.
 */
public abstract class AppTest {
    protected StandIn standIn;

    @Before
    public void startApp() {
        standIn = TestSupport.freshApp();
        TestSupport.serveOrderService();
    }

    @After
    public void dropSingletons() {
        // The order timer is stopped before the singletons are dropped, so no tick from one test
        // runs into the next.
        OrderApi.getInstance().stopTimer();
        TestSupport.resetSingletons();
    }
}
