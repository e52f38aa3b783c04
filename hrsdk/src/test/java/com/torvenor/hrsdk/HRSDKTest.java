/*
 * Checks each HRSDK job against a back end started with pages. The map handed to the Handler must
 * carry the fields the back end returns, and each screen job must open the right screen with the
 * right URL and extras. setUp starts the back end only once per class, so the tests share it and
 * its state, and it gives each test a new online activity. Most tests call approve first because
 * the calls need the stored token. A screen test runs inside one call: start the job, take the
 * started screen with TestHost.screen, check its Intent, then report OK through onResult, which
 * delivers the map that call is waiting for.
 */
package com.torvenor.hrsdk;

import static com.torvenor.hrsdk.TestHost.APP_ID;
import static com.torvenor.hrsdk.TestHost.approve;
import static com.torvenor.hrsdk.TestHost.backEnd;
import static com.torvenor.hrsdk.TestHost.call;
import static com.torvenor.hrsdk.TestHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvenor.hrsdk.activity.BindCardActivity;
import com.torvenor.hrsdk.activity.SecurityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HRSDKTest {

    /**
     * This is a page's reply; after onResult the tests expect returnMsg ok in the map, which shows
     * the result comes from this string.
     */
    private static final String OK = "{\"returnCode\":\"000000\",\"returnMsg\":\"ok\",\"errorCode\":\"\",\"errorMsg\":\"\"}";
    /**
     * A new Activity for each test, so each screen test reads only the Intent its own call
     * started.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start(true);
        activity = TestHost.activity(true);
    }

    private static Map userIDs(String userToken) {
        return call(h -> HRSDK.Users.getUserIDs(userToken, h));
    }

    @Test
    public void initialisedSdkReachesTheBackEndWithItsAppId() {
        // The result carries the appID that TestHost.start passed to initWithAppID.
        Map result = approve();
        assertEquals("000000", result.get("returnCode"));
        assertEquals(APP_ID, result.get("appID"));
    }

    @Test
    public void approveDevEchoesTheRequestAndStoresTheToken() {
        // Uses sign and random values other than approve()'s, so the echoed fields can only match
        // this request.
        Map result = call(h -> HRSDK.approveDev("sign-2", "random-2", h));
        assertEquals("random-2", result.get("randomNumber"));
        assertEquals("sign-2", result.get("MD5Sign"));
        // There is no approve() here: this call runs with the token that approveDev has just
        // stored.
        assertEquals("000000", call(h -> HRSDK.Product.getProductList(h)).get("returnCode"));
    }

    @Test
    public void getUserIDsGivesTheSameIdsForTheSameUser() {
        approve();
        Map first = userIDs("user-1");
        assertEquals("000000", first.get("returnCode"));
        assertNotNull(first.get("unionID"));
        // A second request with the same token must give the same openID and personUnionID, while
        // another token must give another openID.
        Map again = userIDs("user-1");
        assertEquals(first.get("openID"), again.get("openID"));
        assertEquals(first.get("personUnionID"), again.get("personUnionID"));
        assertNotEquals(first.get("openID"), userIDs("user-2").get("openID"));
    }

    @Test
    public void bindCardOpensItsPageAndHandsBackThePageResult() {
        approve();
        Map result = call(h -> {
            // The campaign argument camp-1 must come back in the extras as campaignUrl, and the
            // map's cardNo must come back under autoFillMap.
            HRSDK.Users.bindCard(activity, "open-1", "person-1", "camp-1", null, Collections.singletonMap("cardNo", "6222"), h);
            BindCardActivity screen = screen(activity, BindCardActivity.class);
            // The URL extra is the back end's URL followed by /page/bindCard.
            assertEquals(backEnd.url() + "/page/bindCard", screen.getIntent().getStringExtra("URL"));
            // The screen hands its page all extras as one JSON string, which is parsed here.
            JSONObject extras = JSON.parseObject(screen.getExtras());
            assertEquals("open-1", extras.getString("openID"));
            assertEquals(APP_ID, extras.getString("appID"));
            assertEquals("camp-1", extras.getString("campaignUrl"));
            assertEquals("6222", extras.getJSONObject("autoFillMap").getString("cardNo"));
            // onResult both finishes the screen and sends the map; without it, call would wait its
            // full 10 seconds and fail.
            screen.onResult(OK);
            assertTrue(screen.isFinishing());
        });
        assertEquals("ok", result.get("returnMsg"));
    }

    @Test
    public void getCampaignInfoGivesTheCampaign() {
        approve();
        Map result = call(h -> HRSDK.Campaign.getCampaignInfo("open-1", "A", "extra", h));
        // All three URLs start with the back end's URL. The description joins the type and the
        // openID: A and open-1 give "campaign A for open-1".
        assertEquals(backEnd.url() + "/page/campaign/A", result.get("campaignUrl"));
        assertEquals("campaign A for open-1", result.get("campaignDescription"));
        assertEquals(backEnd.url() + "/page/campaign/A.png", result.get("campaignImgUrl"));
    }

    @Test
    public void getProductListReadsEveryFieldFromTheReply() {
        approve();
        // Takes the first product of productList. Each field is expected as its own name followed
        // by "of P001", so a field read from the wrong key would show.
        Map product = (Map) ((List) call(h -> HRSDK.Product.getProductList(h)).get("productList")).get(0);
        assertEquals("P001", product.get("productCode"));
        assertEquals("yearIncomeRate of P001", product.get("yearIncomeRate"));
        assertEquals("unitNav of P001", product.get("unitNav"));
        assertEquals("raiseResult of P001", product.get("raiseResult"));
    }

    @Test
    public void getProductInfoReadsEveryFieldFromTheReply() {
        approve();
        // Uses the same pattern with P002: each value names its field and the product code, for
        // example "product P002".
        Map result = call(h -> HRSDK.Product.getProductInfo("P002", "01", h));
        assertEquals("product P002", result.get("productName"));
        assertEquals("productRiskLevel of P002", result.get("productRiskLevel"));
        assertEquals("raiseResult of P002", result.get("raiseResult"));
    }

    @Test
    public void purchaseProductOpensThePurchasePageAndHandsBackItsResult() {
        approve();
        Map result = call(h -> {
            // The extra map reaches the screen as a JSON string under extraMessage, which is why
            // it is parsed a second time below.
            HRSDK.Product.purchaseProduct("open-1", "person-1", "P001", "01", Collections.singletonMap("note", "n"), null, activity, h);
            SecurityActivity screen = screen(activity, SecurityActivity.class);
            assertEquals(backEnd.url() + "/page/purchaseProduct", screen.getIntent().getStringExtra("URL"));
            JSONObject extras = JSON.parseObject(screen.getExtras());
            assertEquals("P001", extras.getString("productCode"));
            assertEquals("person-1", extras.getString("personUnionID"));
            assertEquals("n", JSON.parseObject(extras.getString("extraMessage")).getString("note"));
            screen.onResult(OK);
        });
        assertEquals("ok", result.get("returnMsg"));
    }

    @Test
    public void getPurchaseListGivesTheHoldingsWithTheirCards() {
        approve();
        Map result = call(h -> HRSDK.Product.getPurchaseList("open-1", "person-1", h));
        // myProList holds products, each with its own investCardList; only the presence of the
        // first card's payAccNo is checked.
        Map product = (Map) ((List) result.get("myProList")).get(0);
        assertEquals("P001", product.get("productCode"));
        Map card = (Map) ((List) product.get("investCardList")).get(0);
        assertNotNull(card.get("payAccNo"));
        assertEquals("person-1", result.get("personUnionID"));
    }

    @Test
    public void orderPayOpensThePayPageWithTheTradeDataAndHandsBackItsResult() {
        approve();
        // getUserIDs runs first because the trade data's openID must equal the one it returned,
        // not the open-1 passed to orderPay.
        String openID = (String) userIDs("user-1").get("openID");
        Map result = call(h -> {
            HRSDK.Pay.orderPay("open-1", "person-1", "shop", "mch-1", "T1", "body", "detail", "r", "s", "attach", "1", "100",
                    "0", "100", null, "", "tag", "30", null, Collections.emptyMap(), null, activity, h);
            SecurityActivity screen = screen(activity, SecurityActivity.class);
            assertEquals(backEnd.url() + "/page/orderPay", screen.getIntent().getStringExtra("URL"));
            // The trade data travels as a JSON string in its own TradeDataMap extra, apart from
            // the page URL.
            JSONObject trade = JSON.parseObject(screen.getIntent().getStringExtra("TradeDataMap"));
            // No argument passes CNY or 01, yet the trade data must carry them as feeType and
            // limitPay.
            assertEquals("CNY", trade.getString("feeType"));
            assertEquals("01", trade.getString("limitPay"));
            assertEquals("mch-1", trade.getString("mchID"));
            assertEquals(openID, trade.getString("openID"));
            screen.onResult(OK);
        });
        assertEquals("ok", result.get("returnMsg"));
    }

    @Test
    public void orderQueryGivesTheOrder() {
        approve();
        // The last argument is null and the order is still found; the body echoes the outTradeNo,
        // so T1 gives "order T1".
        Map result = call(h -> HRSDK.Pay.orderQuery("mch-1", "T1", "PAY1", null, h));
        assertEquals("SUCCESS", result.get("tradeState"));
        assertEquals("PAY1", result.get("payID"));
        assertEquals("order T1", result.get("body"));
    }

    @Test
    public void orderCloseGivesTheClosedOrder() {
        approve();
        Map result = call(h -> HRSDK.Pay.orderClose("mch-1", "T1", "PAY1", h));
        assertEquals("PAY1", result.get("payID"));
        assertEquals("T1", result.get("outTradeNo"));
        assertEquals("mch-1", result.get("mchID"));
    }

    /**
     * Every refund uses the same order, a total of 100 and a refund of 30, and only outRefundID
     * varies.
     */
    private static Map refund(String outRefundID) {
        return call(h -> HRSDK.Pay.refundreQuest("mch-1", "T1", "PAY1", outRefundID, "100", "30", "remark", h));
    }

    @Test
    public void refundRequestSendsTheRefundAndGivesItsId() {
        approve();
        Map result = refund("R1");
        // refundID comes from the back end, so only its presence is checked, while the other
        // fields echo the request.
        assertNotNull(result.get("refundID"));
        assertEquals("R1", result.get("outRefundID"));
        assertEquals("100", result.get("totalFee"));
        assertEquals("30", result.get("refundFee"));
    }

    @Test
    public void refundQueryFindsThatRefund() {
        approve();
        // Uses R2 rather than R1 because the back end stays up for the whole class and another
        // test sends R1; this way the refundID compared below belongs to the refund made here.
        Map refund = refund("R2");
        Map result = call(h -> HRSDK.Pay.refundQuery("mch-1", "T1", "PAY1", "R2", null, h));
        assertEquals("PROCESSING", result.get("refundState"));
        assertEquals(refund.get("refundID"), result.get("refundID"));
    }

    @Test
    public void resetpwdGivesTheResultCodes() {
        approve();
        // Only the return code is checked; the argument values are arbitrary.
        Map result = call(h -> HRSDK.security.resetpwd("01", "content", "result", "detail", "uuid", "pw", "pw", h));
        assertEquals("000000", result.get("returnCode"));
    }

    @Test
    public void sendSecurityMsgCodeGivesTheResultCodes() {
        approve();
        assertEquals("000000", call(h -> HRSDK.security.sendSecurityMsgCode("uuid", h)).get("returnCode"));
    }

    @Test
    public void getRandomNumberGivesNumberAndRandom() {
        approve();
        Map result = call(h -> HRSDK.security.getRandomNumber("open-1", h));
        assertNotNull(result.get("number"));
        assertNotNull(result.get("random"));
    }

    @Test
    public void getSecurityGivesTheQuestion() {
        approve();
        Map result = call(h -> HRSDK.security.getSecurity("detail", "01", h));
        assertNotNull(result.get("queryUUID"));
        // queryResult stays a JSON array string in the map, and this back end puts two entries in
        // it.
        assertEquals(2, JSON.parseArray((String) result.get("queryResult")).size());
        assertEquals("出生地？", result.get("question"));
        assertEquals("138****0000", result.get("phoneNumber"));
        assertEquals("01", result.get("tranType"));
    }

    @Test
    public void openOrderPayGivesTheRawResult() {
        approve();
        // The third argument is the queryUUID, as HRSDKExample shows. Here uuid-1 gives payID
        // PAYuuid-1 inside result, which stays a raw JSON string and is not spread into the map.
        Map result = call(h -> HRSDK.Pay.openOrderPay(null, "result", "uuid-1", "r", "s", "content", "detail", "01", h));
        assertEquals("000000", result.get("returnCode"));
        assertEquals("PAYuuid-1", JSON.parseObject((String) result.get("result")).getString("payID"));
    }
}
