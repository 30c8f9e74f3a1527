/*
 * Checks how BaseRequest subclasses route server answers to a LitchiResponseListener. A normal
 * answer must reach onResponse with a body whose code is 100, and an empty feedback must reach
 * onLitchiError 10009 with a JSON body. An expired token must give 10008 and start sign-in page
 * 1001 just once. A token request with no user must fail 10008 at once. An HTML body, or a request
 * tagged sJumpResponse, must still reach onResponse. The listener turns every callback into one
 * line in heard, so tests wait on its size and match the text.
 */
package com.green.volley.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.AppTest;
import com.green.carrycirida.TestSupport;
import com.green.holder.UserInfo;
import com.green.utils.HostUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestRulesTest extends AppTest {
    /**
     * Each callback appends one line that starts with "response ", "error " or "transport ", so
     * both the order and the count of callbacks can be checked.
     */
    private final List<String> heard = new ArrayList<>();
    private final LitchiResponseListener listener = new LitchiResponseListener() {
        @Override
        public void onResponse(String response) {
            heard.add("response " + response);
        }

        @Override
        public void onLitchiError(int code, Object response) {
            heard.add("error " + code + " " + response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            heard.add("transport " + error);
        }
    };

    @Test
    public void successReachesOnResponseAndOtherCodesReport10009() throws Exception {
        TestSupport.signIn(standIn, "13800000001");
        new CommonTagRequest(listener).sendRequst(false);
        TestSupport.waitFor(() -> heard.size() == 1);
        // substring(9) drops the nine characters of "response ", leaving the raw body, which must
        // parse as JSON with code 100.
        assertEquals(100, new JSONObject(heard.get(0).substring(9)).getInt("code"));

        new FeedbackRequest("", listener).sendRequst(true);
        TestSupport.waitFor(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("error 10009 {"));
    }

    @Test
    public void invalidTokenSendsAUserActionBackToSignIn() {
        TestSupport.signIn(standIn, "13800000002");
        UserInfo.getInstance().setAccessToken("expired");
        Application app = RuntimeEnvironment.getApplication();

        new FeedbackRequest("hello", listener).sendRequst(false);
        // Both requests carry the expired token. Waiting for one line only, the test expects one
        // 10008 error and, through the final assertNull, just one sign-in page started on the
        // application.
        new FeedbackRequest("hello", listener).sendRequst(true);
        TestSupport.waitFor(() -> heard.size() == 1);
        assertEquals("error 10008 null", heard.get(0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getBundleExtra("litchi_page").getInt("page_intent"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tokenRequestWithoutAUserIsNotSent() {
        new FeedbackRequest("hello", listener).sendRequst(true);
        // There is no waitFor here: the 10008 error must already be in heard when sendRequst
        // returns, which matches the request not being sent.
        assertEquals("error 10008 null", heard.get(0));
    }

    @Test
    public void bodyThatIsNotJsonAndJumpTaggedFailuresReachOnResponse() {
        // An anonymous request with no parameters, pointed at HostUtil.getHostAbout(), whose
        // answer is HTML; it must reach onResponse as plain text instead of failing to parse.
        new BaseRequest(listener) {
            @Override
            protected void fillParams() {
            }

            @Override
            protected String getHost() {
                return HostUtil.getHostAbout();
            }
        }.sendRequst(false);
        TestSupport.waitFor(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith("response <html>"));

        AppUpdateRequest update = new AppUpdateRequest(listener);
        // With the sJumpResponse tag, an answer carrying returnCode 432 must be handed to
        // onResponse rather than onLitchiError.
        update.setTag(BaseRequest.sJumpResponse);
        update.sendRequst(false);
        TestSupport.waitFor(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).contains("\"returnCode\":432"));
    }
}
