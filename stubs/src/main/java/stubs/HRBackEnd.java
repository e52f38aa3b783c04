// Stand-in for the HR back end that HRSDK calls, which can't be had here: a small HTTP server on a
// free loopback port, answering each path HRSDK posts to from the JSON body it gets. Point HRSDK at
// it with the system property hrsdk.publicURL set to url().
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class HRBackEnd {

    private final HttpServer server;
    private final String url;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> refunds = new ConcurrentHashMap<>();
    private final boolean pages;

    /**
     * Starts the server on the given loopback port, 0 for a free one. With pages false it hosts no
     * bind-card, pay or purchase page, and approveDev's urlList names none.
     */
    public HRBackEnd(int port, boolean pages) throws IOException {
        this.pages = pages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> reply(exchange, 404, "text/plain", "not found"));
        if (pages) server.createContext("/page/", exchange -> reply(exchange, 200, "text/html",
                "<html><body><button onclick='HRSDK.onResult(JSON.stringify({returnCode:\"000000\",returnMsg:\"success\",errorCode:\"\",errorMsg:\"\"}))'>OK</button></body></html>"));
        api("/sdk/system/approveDev", false, this::approveDev);
        api("/sdk/user/getUserIDs", true, this::getUserIDs);
        api("/sdk/campaign/getCampaignInfo", true, this::getCampaignInfo);
        api("/sdk/product/getProductList", true, body -> new JSONArray().fluentAdd(product(success(), "P001")));
        api("/sdk/product/getProductInfo", true, this::getProductInfo);
        api("/sdk/product/getPurchaseList", false, this::getPurchaseList);
        api("/sdk/pay/orderQuery", true, this::orderQuery);
        api("/sdk/pay/orderClose", true, body -> order(success(), body));
        api("/sdk/pay/refundreQuest", true, this::refundreQuest);
        api("/sdk/pay/refundQuery", true, this::refundQuery);
        api("/sdk/pay/orderPay", true, body -> success().fluentPut("payID", "PAY" + body.getString("queryUUID")));
        api("/sdk/security/resetpwd", true, body -> success());
        api("/sdk/security/sendSecurityMsgCode", true, body -> success());
        api("/sdk/security/getRandomNumber", true, this::getRandomNumber);
        api("/sdk/security/getSecurity", true, this::getSecurity);
        server.start();
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void api(String path, boolean needsToken, Function<JSONObject, Object> answer) {
        server.createContext(path, exchange -> {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object result = needsToken && !tokens.contains(body.getString("appAccessToken"))
                    ? error("100001", "appAccessToken无效") : answer.apply(body);
            reply(exchange, 200, "application/json", JSON.toJSONString(result));
        });
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject success() {
        return new JSONObject().fluentPut("returnCode", "000000").fluentPut("returnMsg", "success")
                .fluentPut("errorCode", "").fluentPut("errorMsg", "");
    }

    private static JSONObject error(String code, String msg) {
        return new JSONObject().fluentPut("returnCode", code).fluentPut("returnMsg", msg)
                .fluentPut("errorCode", code).fluentPut("errorMsg", msg);
    }

    private static String id(String kind, String seed) {
        return kind + UUID.nameUUIDFromBytes((kind + seed).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private JSONObject approveDev(JSONObject body) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject urlList = new JSONObject().fluentPut("mchID", id("mch", body.getString("appID")));
        if (pages) {
            urlList.fluentPut("bindCardUrl", url + "/page/bindCard").fluentPut("orderPayUrl", url + "/page/orderPay")
                    .fluentPut("purchaseProductUrl", url + "/page/purchaseProduct").fluentPut("regURL", url + "/page/reg");
        }
        return success().fluentPut("appAccessToken", token)
                .fluentPut("channelID", id("channel", body.getString("appID")))
                .fluentPut("urlList", urlList.toJSONString());
    }

    private JSONObject getUserIDs(JSONObject body) {
        String userToken = body.getString("appUserToken");
        return success().fluentPut("openID", id("open", userToken))
                .fluentPut("personUnionID", id("person", userToken))
                .fluentPut("unionID", id("union", userToken));
    }

    private JSONObject getCampaignInfo(JSONObject body) {
        String type = body.getString("campaignType");
        return success().fluentPut("campaignUrl", url + "/page/campaign/" + type)
                .fluentPut("campaignDescription", "campaign " + type + " for " + body.getString("openID"))
                .fluentPut("campaignImgUrl", url + "/page/campaign/" + type + ".png");
    }

    private static JSONObject product(JSONObject result, String code) {
        String[] fields = {"productType", "startDate", "endDate", "productTerm", "riskLevel", "yearIncomeRate",
                "unitNav", "chg", "startAmt", "addAmt", "surpTotalAmt", "totalAmt", "status", "flag", "expectedYield",
                "praiseCount", "slogan", "expectedYieldUpper", "expectedYieldLower", "raiseResult",
                "productRiskLevel", "productCompanyFlag", "myVol", "startAmount", "addAmount", "totalAmount",
                "residualAmount", "personMaxLimit", "expectedIncome", "startTime", "endTime", "interestStartDate",
                "interestEndDate", "dueDate", "cashEndDate", "yearDays", "dayTotPurAmt", "dayAddPurAmt"};
        result.put("productCode", code);
        result.put("productName", "product " + code);
        for (String field : fields) {
            result.put(field, field + " of " + code);
        }
        return result;
    }

    private JSONObject getProductInfo(JSONObject body) {
        String code = body.getString("productCode");
        return code.startsWith("P") ? product(success(), code) : error("200001", "产品不存在");
    }

    private JSONArray getPurchaseList(JSONObject body) {
        JSONObject holding = success().fluentPut("productCode", "P001").fluentPut("productName", "product P001")
                .fluentPut("confirmBalance", "1000.00").fluentPut("submitBalance", "0.00")
                .fluentPut("redemptionVol", "1000.00").fluentPut("productType", "01")
                .fluentPut("eStimateTotalIncom", "3.20").fluentPut("yesterdayIncome", "0.11")
                .fluentPut("dividendType", "1").fluentPut("totalIncome", "12.50").fluentPut("status", "0")
                .fluentPut("payAccNo", id("acc", body.getString("personUnionID")))
                .fluentPut("payBankName", "bank").fluentPut("accType", "01");
        return new JSONArray().fluentAdd(holding);
    }

    private static JSONObject order(JSONObject result, JSONObject body) {
        return result.fluentPut("payID", body.getString("payID")).fluentPut("outTradeNo", body.getString("outTradeNo"))
                .fluentPut("mchID", body.getString("mchID"));
    }

    private JSONObject orderQuery(JSONObject body) {
        return order(success(), body).fluentPut("totalFee", "100").fluentPut("timeValid", "30")
                .fluentPut("timeStart", "20261215000000").fluentPut("timeEnd", "20261215000100")
                .fluentPut("tradeState", "SUCCESS").fluentPut("body", "order " + body.getString("outTradeNo"))
                .fluentPut("detail", "").fluentPut("feeType", "CNY").fluentPut("confirmOrder", "1")
                .fluentPut("goodsTag", "").fluentPut("limitPay", "01");
    }

    private JSONObject refundreQuest(JSONObject body) {
        JSONObject refund = order(success(), body).fluentPut("outRefundID", body.getString("outRefundID"))
                .fluentPut("refundID", UUID.randomUUID().toString()).fluentPut("feeType", "CNY")
                .fluentPut("totalFee", body.getString("payFee")).fluentPut("refundFee", body.getString("refundFee"))
                .fluentPut("refundRemark", body.getString("refundRemark")).fluentPut("refundState", "PROCESSING");
        refunds.put(body.getString("outRefundID"), refund);
        return refund;
    }

    private JSONObject refundQuery(JSONObject body) {
        JSONObject refund = refunds.get(body.getString("outRefundID"));
        return refund != null ? refund : error("300001", "退款单不存在");
    }

    private JSONObject getRandomNumber(JSONObject body) {
        return success().fluentPut("number", id("number", body.getString("openID")))
                .fluentPut("random", UUID.randomUUID().toString().replace("-", ""));
    }

    private JSONObject getSecurity(JSONObject body) {
        JSONArray queryResult = new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("method", "question").fluentPut("question", "出生地？"))
                .fluentAdd(new JSONObject().fluentPut("method", "phoneNumber").fluentPut("phoneNumber", "138****0000"));
        return success().fluentPut("queryUUID", UUID.randomUUID().toString())
                .fluentPut("queryResult", queryResult.toJSONString());
    }
}
