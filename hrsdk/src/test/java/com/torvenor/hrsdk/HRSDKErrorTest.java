/*
 * Checks the failure results of HRSDK calls: each failing call still hands exactly one map to the
 * Handler, with returnCode 999999 and a message, or with the back end's own code. setUp starts the
 * shared back end, with pages off, only on the first test, and gets a new token before every test.
 * So a test that clears the token or replaces the back end still leaves the next test able to
 * call. The screen tests pass an Activity that is online or offline and then check that no screen
 * Intent was started.
 */
package com.torvenor.hrsdk;

import static com.torvenor.hrsdk.TestHost.approve;
import static com.torvenor.hrsdk.TestHost.backEnd;
import static com.torvenor.hrsdk.TestHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import stubs.HRBackEnd;

/**
 * The error paths the calls rest on, against a back end that hosts no pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HRSDKErrorTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start(false);
        approve();
    }

    /**
     * Every local failure checked here carries the same fixed code 999999, so only the message
     * tells them apart.
     */
    private static void assertFails(String message, Map result) {
        assertEquals("999999", result.get("returnCode"));
        assertEquals(message, result.get("returnMsg"));
    }

    /**
     * Fills every other argument with a value, so a caller varies only mchName and the activity.
     */
    private static Map orderPay(Activity activity, String mchName) {
        return call(h -> HRSDK.Pay.orderPay("open-1", "person-1", mchName, "mch-1", "T1", "body", "detail", "r", "s", "attach",
                "1", "100", "0", "100", null, null, "tag", "30", null, Collections.emptyMap(), null, activity, h));
    }

    @Test
    public void anEmptyRequiredFieldIsNamedAndNothingIsSent() {
        assertFails("userToken为空", call(h -> HRSDK.Users.getUserIDs("", h)));
        // The activity is online, so the expected message is the one naming mchName rather than
        // the network message.
        assertFails("mchName为空", orderPay(TestHost.activity(true), null));
        assertFails("productType为空", call(h -> HRSDK.Product.getProductInfo("P001", "", h)));
    }

    @Test
    public void withoutATokenTheCallsAskForOne() {
        // initWithAppID clears the token that approveDev stored
        HRSDK.getInstance().initWithAppID(TestHost.APP_ID);
        // Two calls from different groups give the same message asking for accessToken.
        assertFails("请先获取accessToken", call(h -> HRSDK.Users.getUserIDs("user-1", h)));
        assertFails("请先获取accessToken", call(h -> HRSDK.Pay.refundQuery("mch-1", "T1", "PAY1", "R1", null, h)));
        // requests still go out, with the app ID: approveDev gets a new token
        Map approved = approve();
        assertEquals("000000", approved.get("returnCode"));
        assertEquals(TestHost.APP_ID, approved.get("appID"));
        // Calls succeed again only after approve, so the order clear, fail, approve, call must be
        // kept.
        assertEquals("000000", call(h -> HRSDK.Product.getProductList(h)).get("returnCode"));
    }

    @Test
    public void aBackEndErrorCodeReachesTheCaller() {
        // The unknown outRefundID gets the back end's code 300001 unchanged, and refundState is
        // not set in the map.
        Map result = call(h -> HRSDK.Pay.refundQuery("mch-1", "T1", "PAY1", "unknown", null, h));
        assertEquals("300001", result.get("returnCode"));
        assertNull(result.get("refundState"));
        assertEquals("200001", call(h -> HRSDK.Product.getProductInfo("X1", "01", h)).get("returnCode"));
    }

    @Test
    public void aNetworkFailureIsReportedAndAStaleTokenRefused() throws Exception {
        // Keeps the port so the new back end answers at the same URL. TestHost.start stored that
        // URL once in hrsdk.publicURL and will not store it again, since backEnd stays non-null.
        int port = URI.create(backEnd.url()).getPort();
        backEnd.stop();
        try {
            // With the back end stopped, the call fails with the network message, yet the map
            // still carries the campaignType the caller passed.
            Map result = call(h -> HRSDK.Campaign.getCampaignInfo("open-1", "A", "extra", h));
            assertFails("网络错误", result);
            assertEquals("A", result.get("campaignType"));
        } finally {
            // Runs even when an assertion above fails, so later tests in this class still find a
            // back end; pages stays false, as in setUp.
            backEnd = new HRBackEnd(port, false);
        }
        // the new back end did not issue the stored token
        assertEquals("100001", call(h -> HRSDK.Users.getUserIDs("user-1", h)).get("returnCode"));
    }

    /**
     * Runs the three calls that would open a screen on one activity, then checks that none of them
     * left a started Intent behind.
     */
    private static void assertNoScreenOpens(Activity activity, String message) {
        assertFails(message, orderPay(activity, "shop"));
        assertFails(message, call(h -> HRSDK.Users.bindCard(activity, "open-1", "person-1", "camp", null, Collections.emptyMap(), h)));
        assertFails(message, call(h -> HRSDK.Product.purchaseProduct("open-1", "person-1", "P001", "01", Collections.emptyMap(), null, activity, h)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheScreensDoNotOpen() {
        // This activity reports both Wi-Fi and mobile as disconnected, so every call fails with
        // the network message.
        assertNoScreenOpens(TestHost.activity(false), "网络错误");
    }

    @Test
    public void withoutAStoredUrlTheScreensDoNotOpen() {
        // The activity is online, but this back end was started without pages, and each call fails
        // with the message for an empty URL.
        assertNoScreenOpens(TestHost.activity(true), "URL地址为空");
    }
}
