package com.torvenor.hrsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.torvenor.hrsdk.activity.BindCardActivity;
import com.torvenor.hrsdk.activity.HRInfo;
import com.torvenor.hrsdk.activity.SecurityActivity;
import com.torvenor.hrsdk.utils.HRCallback;
import com.torvenor.hrsdk.utils.HRConfig;
import com.torvenor.hrsdk.utils.HRJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Entry point of the SDK. It keeps process-wide state in statics: the HTTP client, the main-thread
 * Handler and the HRInfo holder. Call order: getInstance, then initWithAppID, then approveDev to
 * get a token, then getUserIDs to get the user's IDs, and only then the other calls.
 */
public class HRSDK {
    //设置超时时间(秒)
    private static final long DEFAULT_TIMEOUT = 65L;
    private static final String POST = "POST";
    private static final String GET = "GET";

    private static HRSDK ourhrsdk;
    private static Handler mDelivery;
    /**
     * A single shared holder for the app ID, token, user IDs and URLs. Every static call reads
     * from it and writes to it.
     */
    private static HRInfo hrInfo = new HRInfo();

    private boolean isInit = false;
    private static OkHttpClient httpClient = null;
    private static OkHttpClient.Builder builder;
    public static Handler handler;

    /**
     * The success code the server returns. The request methods compare against the literal
     * "000000", not this field, so changing it does not change their behavior.
     */
    public static String HRSDK_HR_CODE_SUCCESS = "000000";

    /**
     * Base for the direct endpoints. The bind-card and payment screens use the URLs that
     * approveDev stores instead.
     */
    private static String  publicURL = "https://sdk-api.example";

    private HRSDK() {
        // Binds result delivery to the main looper, so HRCallback methods always run on the UI
        // thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance on first use. Its constructor is the only place mDelivery is set.
     */
    public static HRSDK getInstance() {
        if (ourhrsdk == null) {
            ourhrsdk = new HRSDK();
        }
        return ourhrsdk;
    }

    public void initWithAppID(String AppId) {
        // Clears every stored field, including the app ID and access token, and does this before
        // the isInit check. After any call, approveDev has to run again before token-protected
        // requests can pass isSetAccessToken.
        initIsNull();
        if (!isInit) {
            hrInfo.setAppId(AppId);
            builder = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        // Cookies are keyed by the exact HttpUrl. A cookie set by one endpoint is
                        // sent back only to that same URL, and each response replaces the whole
                        // list stored for its URL.
                        private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            cookieStore.put(url, cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url);
                            // An unknown URL gets an empty list instead of null, because OkHttp
                            // expects a non-null list from loadForRequest.
                            return cookies != null ? cookies : new ArrayList<Cookie>();
                        }
                    })
                    .retryOnConnectionFailure(true);

            httpClient = builder.build();

            // This line is reached only while isInit is false, so the flip always leaves it true.
            // The builder and client are built once per process.
            isInit = !isInit;

        }
    }


    private void initIsNull() {
        hrInfo.setAccessToken(null);
        hrInfo.setOrderPayUrl(null);
        hrInfo.setOpenId(null);
        hrInfo.setPersonUnionId(null);
        hrInfo.setUnionId(null);
        hrInfo.setAppId(null);
        hrInfo.setBindCardUrl(null);
        hrInfo.setCampaignDescription(null);
        hrInfo.setCampaignImgUrl(null);
        hrInfo.setCampaignUrl(null);
        hrInfo.setChannelID(null);
        hrInfo.setRegURL(null);
        hrInfo.setPurchaseProductUrl(null);
    }

    //    异步请求失败回调
    private static void sendFailResultCallback(final Request request, final Exception e, final HRCallback callback) {
        if (callback == null) return;

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    //    异步请求成功回调
    private static void sendSuccessResultCallback(final String body, final HRCallback callback) {
        if (callback == null) return;

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }

    //    回调正常执行的回调拦截
    private static void execute(Request request, HRCallback callback) {
        // Rebuilds the client from the stored builder if the client was never built. This depends
        // on initWithAppID having created the builder, which request's app ID check ensures.
        if (null == httpClient) {
            httpClient = builder.build();
        }
        // enqueue runs these callbacks on an OkHttp worker thread. The send methods move the
        // result onto the main looper before user code sees it.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status codes 400 to 599 go to onFailure, with the response body text as the
                // exception message. Every other status code, including redirects OkHttp did not
                // follow, is handed to onResponse as success.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        sendFailResultCallback(request, new RuntimeException(response.body().string()), callback);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // The body can be read only once, so it is read here a single time. A read failure
                // turns into a failure callback carrying the response's request.
                try {
                    String body = response.body().string();
                    sendSuccessResultCallback(body, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendFailResultCallback(response.request(), e, callback);
                }
            }

        });
    }

    //    网络请求
    private static void request(String method, String json, String servicePath, HRCallback callback) {
        // With no app ID stored, the request is never sent and the callback never fires, so the
        // caller's Handler gets no message at all. Only initWithAppID sets the app ID, so this
        // check also keeps execute from reaching a null builder.
        if (!TextUtils.isEmpty(hrInfo.getAppId()) && hrInfo.getAppId() != null) {
            Request.Builder builder = new Request.Builder()
                    .url(servicePath)
                    .method(!TextUtils.isEmpty(method) && method.toUpperCase().equals(POST) ? POST : GET, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), json));
            Request request = builder.build();

            execute(request, callback);
        }
    }

    //    参数为空时填充返回的Map
    private static Map returnError(Map resultMap, String errorMsg) {
        resultMap.put("returnCode", "999999");
        resultMap.put("returnMsg", errorMsg + "为空");
        resultMap.put("errorCode", "999999");
        resultMap.put("errorMsg", errorMsg + "为空");
        return resultMap;
    }

    //    判断是否为空
    private static boolean isNull(String msg) {
        // True for both null and "".
        if (msg == null || TextUtils.isEmpty(msg))
            return true;
        return false;
    }

    //    判断是否存在问题
    private static boolean checkError(Map resultMap, String msg, String name, Handler handler) {
        // This placeholder only exists so that errorMap always has a returnCode to compare. It is
        // never sent.
        Map checkEmptyResultMap = new HashMap();
        checkEmptyResultMap.put("returnCode", "000000");
        Map errorMap = isNull(msg) ? returnError(resultMap, name) : checkEmptyResultMap;
        if (errorMap.get("returnCode").equals("999999")) {
            Message message = new Message();
            message.obj = errorMap;
            handler.sendMessage(message);
            return true;
        }
        return false;

    }

    //    处理用户请求
    public static class Users {

        /**
         * Needs a non-empty userToken and a stored access token. The reply carries openID,
         * personUnionID and unionID.
         */
        public static void getUserIDs(final String userToken, final Handler handler) {


            final Map resultMap = new HashMap();
            // Each request path sends this Message at most once. Android refuses to send a Message
            // that is already in use, so success, failure and validation branches must stay
            // mutually exclusive.
            final Message message = new Message();

            if (checkError(resultMap, userToken, "userToken", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/user/getUserIDs";
            Map<String, Object> body = new HashMap<>();
            body.put("appID", hrInfo.getAppId());
            body.put("appAccessToken", hrInfo.getAccessToken());
            body.put("appUserToken", userToken);
            body.put("channelID", hrInfo.getChannelID());


            JSONObject json = new JSONObject(body);
            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    resultMap.put("userToken", userToken);
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // If the response has no returnCode, the equals call below throws. The
                        // catch only logs it, so no message reaches the handler.
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);
                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");
                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        if (returnCode.equals("000000")) {

                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);


                            String openID = mapStr.get("openID");
                            // Stores the user's IDs in shared state. The security calls resetpwd
                            // and sendSecurityMsgCode, and orderPay, read openID from here rather
                            // than taking it as an argument, so this call must succeed before
                            // them.
                            hrInfo.setOpenId(openID);
                            String personUnionID = mapStr.get("personUnionID");
                            hrInfo.setPersonUnionId(personUnionID);
                            String unionID = mapStr.get("unionID");
                            hrInfo.setUnionId(unionID);
                            resultMap.put("openID", openID);
                            resultMap.put("personUnionID", personUnionID);
                            resultMap.put("unionID", unionID);
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }
                        // userToken is echoed on every path that reaches this line, so the caller
                        // can match the reply to the request.
                        resultMap.put("userToken", userToken);
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }

        /**
         * Needs non-empty openID and campaignUrl and a stored token. personUnionID and autoFillMap
         * are passed on without checks.
         */
        public static void bindCard(Activity activity, String openID, String personUnionID, String campaignUrl, Map callbackMap,
                                    Map autoFillMap, Handler handler) {

            // Replaces the shared static handler with this caller's handler. Only the most recent
            // bindCard or orderPay handler is kept.
            HRSDK.handler = handler;
            final Map resultMap = new HashMap();
            final Message message = new Message();
            if (checkError(resultMap, openID, "openID", handler))
                return;
            if (checkError(resultMap, campaignUrl, "campaignUrl", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }


            // The network check comes before the URL check, so with no connection the reply echoes
            // the inputs instead of reporting a missing URL.
            if (isInternet(activity)) {
                String URL;

                // The bind-card URL comes from approveDev's urlList, not from publicURL. If
                // approveDev has not succeeded, the handler gets "URL地址为空".
                if (hrInfo.getBindCardUrl() != null && !TextUtils.isEmpty(hrInfo.getBindCardUrl())) {
                    URL = hrInfo.getBindCardUrl();

                    Intent intent = new Intent(activity, BindCardActivity.class);
                    intent.putExtra("URL", URL);
                    intent.putExtra("openID", openID);
                    intent.putExtra("appID", hrInfo.getAppId());
                    intent.putExtra("accessToken", hrInfo.getAccessToken());
                    intent.putExtra("campaignUrl", campaignUrl);
                    intent.putExtra("personUnionID", personUnionID);
                    JSONObject autoFilljson = new JSONObject(autoFillMap);
                    intent.putExtra("autoFillMap", autoFilljson);

                    // The result of the bind flow is not sent to handler from here. This method
                    // only starts the screen.
                    activity.startActivity(intent);
                } else {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "URL地址为空");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "URL地址为空");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }


            } else {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");
                resultMap.put("personUnionID", personUnionID);
                resultMap.put("openId", openID);
                resultMap.put("AutoFillMap", autoFillMap);
                resultMap.put("campaignUrl", campaignUrl);
                message.obj = resultMap;
                handler.sendMessage(message);
            }
        }
    }

    //检测是否有网络
    private static boolean isInternet(Activity activity) {
        boolean wifi = false;
        boolean internet = false;
        ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        return wifi | internet;
    }

    //判断是否已获取accessToken
    private static boolean isSetAccessToken() {
        if (hrInfo.getAccessToken() != null && !TextUtils.isEmpty(hrInfo.getAccessToken()))
            return true;
        return false;
    }

    //    设备认证，成功后保存accessToken和相关URL
    public static void approveDev(final String sign, final String random, final Handler handler) {
        final Map resultMap = new HashMap();
        if (checkError(resultMap, sign, "sign", handler))
            return;
        if (checkError(resultMap, random, "random", handler))
            return;
        final Message message = new Message();

        String URL = publicURL + "/sdk/system/approveDev";
        Map<String, Object> body = new HashMap<>();
        body.put("appID", hrInfo.getAppId());
        // The request key is "MD5sign", but the reply map uses "MD5Sign". Callers must read the
        // reply key with the capital S.
        body.put("MD5sign", sign);
        body.put("randomNumber", random);
        JSONObject json = new JSONObject(body);

        request(POST, json.toJSONString(), URL, new HRCallback() {
            @Override
            public void onFailure(Request request, Exception e) {

                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");
                resultMap.put("appID", hrInfo.getAppId());
                resultMap.put("randomNumber", random);
                resultMap.put("MD5Sign", sign);
                message.obj = resultMap;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                    String errorCode = mapStr.get("errorCode");
                    String errorMsg = mapStr.get("errorMsg");
                    String returnCode = mapStr.get("returnCode");
                    String returnMsg = mapStr.get("returnMsg");

                    if (returnCode.equals("000000")) {
                        //存储全局数据
                        hrInfo.setChannelID(mapStr.get("channelID"));
                        // From here on, isSetAccessToken is true for every later call in the
                        // process, until initWithAppID clears it again.
                        hrInfo.setAccessToken(mapStr.get("appAccessToken"));
                        String urlList = mapStr.get("urlList");
                        // urlList arrives as a nested JSON string, so it is parsed a second time
                        // into its own map.
                        Map<String, String> urlMap = HRJsonUtils.getMapStr(urlList);
                        String mchID = urlMap.get("mchID");
                        // Any URL missing from urlList is stored as null. bindCard and orderPay
                        // then report "URL地址为空" instead of opening a screen.
                        hrInfo.setBindCardUrl(urlMap.get("bindCardUrl"));
                        hrInfo.setOrderPayUrl(urlMap.get("orderPayUrl"));
                        hrInfo.setPurchaseProductUrl(urlMap.get("purchaseProductUrl"));
                        hrInfo.setRegURL(urlMap.get("regURL"));

                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    } else {
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    }
                    // appID, random and sign are echoed on both success and error replies.
                    resultMap.put("appID", hrInfo.getAppId());
                    resultMap.put("randomNumber", random);
                    resultMap.put("MD5Sign", sign);
                    message.obj = resultMap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //    处理活动请求
    public static class Campaign {
        /**
         * Sends openID, type and extraMessage with the app credentials, and stores the returned
         * campaign fields.
         */
        public static void getCampaignInfo(final String openID, final String type, final String extraMessage, final Handler handler) {

            final Map resultMap = new HashMap();
            final Message message = new Message();
            // extraMessage is not checked, so it may be null or empty. Only the first missing
            // field between openID and type is reported.
            if (checkError(resultMap, openID, "openID", handler) || checkError(resultMap, type, "type", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/campaign/getCampaignInfo";

            Map<String, Object> body = new HashMap<>();
            body.put("appAccessToken", hrInfo.getAccessToken());
            body.put("appID", hrInfo.getAppId());
            body.put("openID", openID);
            body.put("campaignType", type);
            body.put("extraMessage", extraMessage);

            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    resultMap.put("campaignType", type);
                    resultMap.put("openId", openID);
                    resultMap.put("extraMessage ", extraMessage);
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);
                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");
                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");
                        if (returnCode.equals("000000")) {

                            String campaignurl = mapStr.get("campaignUrl");
                            // Stores the campaign data in shared state as well as returning it in
                            // the reply map.
                            hrInfo.setCampaignUrl(campaignurl);
                            String campaignDescription = mapStr.get("campaignDescription");
                            hrInfo.setCampaignDescription(campaignDescription);
                            String campaignImgUrl = mapStr.get("campaignImgUrl");
                            hrInfo.setCampaignImgUrl(campaignImgUrl);

                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                            resultMap.put("campaignUrl", campaignurl);
                            resultMap.put("campaignDescription", campaignDescription);
                            resultMap.put("campaignImgUrl", campaignImgUrl);
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }
                        resultMap.put("campaignType", type);
                        resultMap.put("openId", openID);
                        resultMap.put("extraMessage", extraMessage);
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    //    处理产品请求
    public static class Product {

        /**
         * Takes no input beyond the stored app ID and token.
         */
        public static void getProductList(final Handler handler) {

            final Map resultMap = new HashMap();
            final Message message = new Message();
            // Rejects the call early when the app ID or token is missing, before any request is
            // built.
            if (checkError(resultMap, hrInfo.getAppId(), "appId", handler) || checkError(resultMap, hrInfo.getAccessToken(), "accessToken", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/product/getProductList";

            Map<String, Object> body = new HashMap<>();
            body.put("AppID", hrInfo.getAppId());
            body.put("appAccessToken", hrInfo.getAccessToken());

            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // The reply is parsed as a JSON array, and only its first element is read.
                        // Status codes and product fields all come from that one element.
                        List<Map<String, Object>> listMap = HRJsonUtils.getListMap(response);

                        Map<String, Object> stringObjectMap = listMap.get(0);
                        // A missing key makes toString throw on null. The catch only logs it, so
                        // no message is sent.
                        String errorCode = stringObjectMap.get("errorCode").toString();
                        String errorMsg = stringObjectMap.get("errorMsg").toString();
                        String returnCode = stringObjectMap.get("returnCode").toString();
                        String returnMsg = stringObjectMap.get("returnMsg").toString();

                        if (returnCode.equals("000000")) {

                            Map productMap = new HashMap();

                            String productCode = stringObjectMap.get("productCode").toString();
                            productMap.put("productCode", productCode);
                            String productName = stringObjectMap.get("productName").toString();
                            productMap.put("productName", productName);
                            String productType = stringObjectMap.get("productType").toString();
                            productMap.put("productType", productType);
                            String startDate = stringObjectMap.get("startDate").toString();
                            productMap.put("startDate", startDate);
                            String endDate = stringObjectMap.get("endDate").toString();
                            productMap.put("endDate", endDate);
                            String productTerm = stringObjectMap.get("productTerm").toString();
                            productMap.put("productTerm", productTerm);
                            String riskLevel = stringObjectMap.get("riskLevel").toString();
                            productMap.put("riskLevel", riskLevel);
                            String yearIncomeRate = stringObjectMap.get("yearIncomeRate").toString();
                            productMap.put("yearIncomeRate", yearIncomeRate);

                            // These keys are always present with empty values, so callers get a
                            // fixed key set whatever the server sends.
                            productMap.put("unitNav", "");
                            productMap.put("chg", "");
                            productMap.put("startAmt", "");
                            productMap.put("addAmt", "");
                            productMap.put("surpTotalAmt", "");
                            productMap.put("totalAmt", "");
                            productMap.put("status", "");
                            productMap.put("flag", "");
                            productMap.put("expectedYield", "");
                            productMap.put("praiseCount", "");
                            productMap.put("slogan", "");
                            productMap.put("expectedYieldUpper", "");
                            productMap.put("expectedYieldLower", "");
                            productMap.put("raiseResult", "");
                            // The list always holds exactly one product, built from the first
                            // array element.
                            List<Map> productList = new ArrayList<>();
                            productList.add(productMap);


                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                            resultMap.put("productList", productList);
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }

                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        /**
         * Both productCode and productType must be non-empty.
         */
        public static void getProductInfo(final String productCode, final String productType, final Handler handler) {


            final Map resultMap = new HashMap();
            final Message message = new Message();
            if (checkError(resultMap, productCode, "productCode", handler) || checkError(resultMap, productType, "productType", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/product/getProductInfo";

            Map<String, Object> body = new HashMap<>();
            body.put("appID", hrInfo.getAppId());
            body.put("appAccessToken", hrInfo.getAccessToken());
            body.put("productCode", productCode);
            body.put("productType", productType);

            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    resultMap.put("productCode", productCode);
                    resultMap.put("productType", productType);
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");
                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        // On success, only the codes and the caller's own productCode and
                        // productType carry values. Every other detail key is set to an empty
                        // string.
                        if (returnCode.equals("000000")) {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                            resultMap.put("productCode", productCode);
                            resultMap.put("productName", "");
                            resultMap.put("productType", productType);
                            resultMap.put("productRiskLevel", "");
                            resultMap.put("productCompanyFlag", "");
                            resultMap.put("myVol", "");
                            resultMap.put("startAmount", "");
                            resultMap.put("addAmount", "");
                            resultMap.put("totalAmount", "");
                            resultMap.put("residualAmount", "");
                            resultMap.put("personMaxLimit", "");
                            resultMap.put("expectedIncome", "");
                            resultMap.put("productTerm", "");
                            resultMap.put("startTime", "");
                            resultMap.put("endTime", "");
                            resultMap.put("interestStartDate", "");
                            resultMap.put("interestEndDate", "");
                            resultMap.put("dueDate", "");
                            resultMap.put("cashEndDate", "");
                            resultMap.put("yearDays", "");
                            resultMap.put("dayTotPurAmt", "");
                            resultMap.put("dayAddPurAmt", "");
                            resultMap.put("expectedYieldUpper", "");
                            resultMap.put("expectedYieldLower", "");
                            resultMap.put("raiseResult", "");
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * openId, productCode and productType must be non-empty, and a token must be stored.
         */
        public static void purchaseProduct(String openId, String personUnionID, String productCode, String productType,
                                           Map extraMessage, Map callbackMap, Activity activity, Handler handler) {


            final Map resultMap = new HashMap();
            final Message message = new Message();
            if (checkError(resultMap, openId, "openId", handler) || checkError(resultMap, productCode, "productCode", handler)
                    || checkError(resultMap, productType, "productType", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            if (isInternet(activity)) {

                String URL = HRConfig.purchaseURL;
            }
        }

        /**
         * openId and personUnionID go in the body without appID or the access token. The token is
         * checked locally but not sent.
         */
        public static void getPurchaseList(String openId, String personUnionID, Handler handler) {

            final Map resultMap = new HashMap();
            final Message message = new Message();

            if (checkError(resultMap, openId, "openId", handler)
                    || checkError(resultMap, personUnionID, "personUnionID", handler))
                return;
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/product/getPurchaseList";

            Map<String, Object> body = new HashMap<>();
            body.put("openId", openId);
            body.put("personUnionID", personUnionID);

            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // Like getProductList, this reads only the first element of the returned
                        // array.
                        List<Map<String, Object>> listMap = HRJsonUtils.getListMap(response);

                        Map<String, Object> stringObjectMap = listMap.get(0);
                        String errorCode = stringObjectMap.get("errorCode").toString();
                        String errorMsg = stringObjectMap.get("errorMsg").toString();
                        String returnCode = stringObjectMap.get("returnCode").toString();
                        String returnMsg = stringObjectMap.get("returnMsg").toString();

                        if (errorMsg != null && returnMsg != null) {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        } else {
                            String productCode = stringObjectMap.get("productCode").toString();
                            String productName = stringObjectMap.get("productName").toString();
                            String confirmBalance = stringObjectMap.get("confirmBalance").toString();
                            String submitBalance = stringObjectMap.get("submitBalance").toString();
                            String redemptionVol = stringObjectMap.get("redemptionVol").toString();
                            String productType = stringObjectMap.get("productType").toString();
                            String eStimateTotalIncom = stringObjectMap.get("eStimateTotalIncom").toString();
                            String yesterdayIncome = stringObjectMap.get("yesterdayIncome").toString();
                            String dividendType = stringObjectMap.get("dividendType").toString();
                            String totalIncome = stringObjectMap.get("totalIncome").toString();
                            String status = stringObjectMap.get("status").toString();
                            String payAccNo = stringObjectMap.get("payAccNo").toString();
                            String payBankName = stringObjectMap.get("payBankName").toString();
                            String accType = stringObjectMap.get("accType").toString();

                            Map productMap = new HashMap();
                            productMap.put("productCode", productCode);
                            productMap.put("productName", productName);
                            productMap.put("confirmBalance", confirmBalance);
                            productMap.put("submitBalance", submitBalance);
                            productMap.put("redemptionVol", redemptionVol);
                            productMap.put("productType", productType);
                            productMap.put("eStimateTotalIncom", eStimateTotalIncom);
                            productMap.put("yesterdayIncome", yesterdayIncome);
                            productMap.put("dividendType", dividendType);
                            productMap.put("totalIncome", totalIncome);
                            productMap.put("status", status);

                            List<Map> investCardList = new ArrayList<>();
                            Map investCardMap = new HashMap();
                            investCardMap.put("payAccNo", payAccNo);
                            investCardMap.put("payBankName", payBankName);
                            investCardMap.put("accType", accType);
                            investCardList.add(investCardMap);
                            productMap.put("investCardList", investCardList);
                            List<Map> myProList = new ArrayList<>();
                            myProList.add(productMap);
                            resultMap.put("myProList", myProList);
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }
                        // openId and personUnionID are echoed on every reply that reaches this
                        // line.
                        resultMap.put("openId", openId);
                        resultMap.put("personUnionID", personUnionID);
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    //    处理用户验证请求
    public static class security {

        /**
         * All seven fields plus the three objects are checked in order. Only the first empty one
         * is reported.
         */
        public static void resetpwd(String tranType, Object securityContent, Object queryResult, Object tranDetail,
                                    String queryUUID, String tranPassword,
                                    String tranPasswordTwo, Handler handler) {

            // With no stored token the method just returns. Unlike the other request methods, it
            // sends no "请先获取accessToken" message.
            if (isSetAccessToken()) {

                final Map resultMap = new HashMap();

                if (checkError(resultMap, queryUUID, "queryUUID", handler))
                    return;
                if (checkError(resultMap, tranType, "tranType", handler))
                    return;
                // securityContent, tranDetail and queryResult must be non-null, because toString
                // is called on them before the emptiness check.
                if (checkError(resultMap, securityContent.toString(), "securityContent", handler))
                    return;
                if (checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
                    return;
                if (checkError(resultMap, queryResult.toString(), "queryResult", handler))
                    return;
                if (checkError(resultMap, tranPassword, "tranPassword", handler))
                    return;
                if (checkError(resultMap, tranPasswordTwo, "tranPasswordTwo", handler))
                    return;
                final Message message = new Message();

                String URL = publicURL + "/sdk/security/resetpwd";
                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                // openID comes from the value getUserIDs stored, so that call must have succeeded
                // first.
                body.put("openID", hrInfo.getOpenId());
                body.put("tranType", tranType);
                body.put("securityContent", securityContent);
                body.put("queryResult", queryResult);
                body.put("tranDetail", tranDetail);
                body.put("queryUUID", queryUUID);
                body.put("tranPassword", tranPassword);
                body.put("tranPasswordTwo", tranPasswordTwo);
                JSONObject json = new JSONObject(body);

                request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        resultMap.put("returnCode", "999999");
                        resultMap.put("returnMsg", "网络错误");
                        resultMap.put("errorCode", "999999");
                        resultMap.put("errorMsg", "网络错误");
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                            String errorCode = mapStr.get("errorCode");
                            String errorMsg = mapStr.get("errorMsg");
                            String returnCode = mapStr.get("returnCode");
                            String returnMsg = mapStr.get("returnMsg");

                            if (returnCode.equals("000000")) {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                            } else {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                            }

                            message.obj = resultMap;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        /**
         * Needs a stored token and an openID stored by getUserIDs. queryUUID must be non-empty.
         */
        public static void sendSecurityMsgCode(String queryUUID, Handler handler) {

            if (isSetAccessToken()) {

                final Map resultMap = new HashMap();
                final Message message = new Message();

                if (checkError(resultMap, queryUUID, "queryUUID", handler))
                    return;
                if (!isSetAccessToken()) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "请先获取accessToken");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "没有accessToken");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                    return;
                }

                String URL = publicURL + "/sdk/security/sendSecurityMsgCode";
                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                body.put("queryUUID", queryUUID);
                // The stored openID is sent as-is. If getUserIDs never succeeded, it is null.
                body.put("openID", hrInfo.getOpenId());
                JSONObject json = new JSONObject(body);

                request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {

                        resultMap.put("returnCode", "999999");
                        resultMap.put("returnMsg", "网络错误");
                        resultMap.put("errorCode", "999999");
                        resultMap.put("errorMsg", "网络错误");
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                            String errorCode = mapStr.get("errorCode");
                            String errorMsg = mapStr.get("errorMsg");
                            String returnCode = mapStr.get("returnCode");
                            String returnMsg = mapStr.get("returnMsg");

                            if (returnCode.equals("000000")) {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                                message.obj = resultMap;
                                handler.sendMessage(message);
                            } else {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                                message.obj = resultMap;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        /**
         * Requests a random value for the given openID. On success, the reply adds "number" and
         * "random" to the usual code fields.
         */
        public static void getRandomNumber(String openID, Handler handler) {
            if (isSetAccessToken()) {

                final Map resultMap = new HashMap();
                final Message message = new Message();
                if (checkError(resultMap, openID, "openID", handler))
                    return;

                if (!isSetAccessToken()) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "请先获取accessToken");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "没有accessToken");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                    return;
                }
                String URL = publicURL + "/sdk/security/getRandomNumber";

                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                body.put("openID", openID);
                JSONObject json = new JSONObject(body);

                request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {

                        resultMap.put("returnCode", "999999");
                        resultMap.put("returnMsg", "网络错误");
                        resultMap.put("errorCode", "999999");
                        resultMap.put("errorMsg", "网络错误");
                        message.obj = resultMap;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                            String errorCode = mapStr.get("errorCode");
                            String errorMsg = mapStr.get("errorMsg");
                            String returnCode = mapStr.get("returnCode");
                            String returnMsg = mapStr.get("returnMsg");

                            if (returnCode.equals("000000")) {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                                String number = mapStr.get("number");

                                String random = mapStr.get("random");

                                resultMap.put("number", number);
                                resultMap.put("random", random);
                                message.obj = resultMap;
                                handler.sendMessage(message);
                            } else {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                                message.obj = resultMap;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        /**
         * tranDetail must be non-null, because toString is called on it before the emptiness
         * check.
         */
        public static void getSecurity(Object tranDetail, String tranType, Handler handler) {
            if (isSetAccessToken()) {

                final Map resultMap = new HashMap();
                final Message message = new Message();

                if (checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
                    return;

                if (checkError(resultMap, tranType, "tranType", handler))
                    return;
                if (!isSetAccessToken()) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "请先获取accessToken");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "没有accessToken");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                    return;
                }
                String URL = publicURL + "/sdk/security/getSecurity";

                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                body.put("tranDetail", tranDetail);
                body.put("tranType", tranType);

                JSONObject json = new JSONObject(body);

                request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        e.printStackTrace();
                        resultMap.put("returnCode", "999999");
                        resultMap.put("returnMsg", "网络错误");
                        resultMap.put("errorCode", "999999");
                        resultMap.put("errorMsg", "网络错误");
                        message.obj = resultMap;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            Map<String, String> mapStr = HRJsonUtils.getMapStr(response);
                            String errorCode = mapStr.get("errorCode");
                            String errorMsg = mapStr.get("errorMsg");
                            String returnCode = mapStr.get("returnCode");
                            String returnMsg = mapStr.get("returnMsg");

                            if (returnCode.equals("000000")) {

                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                                String queryResult = mapStr.get("queryResult");
                                // queryResult is a JSON array string that must have at least two
                                // entries, because indices 0 and 1 are read. Fewer entries throw,
                                // which is only logged, and no message is sent.
                                List<Map<String, Object>> listMap = HRJsonUtils.getListMap(queryResult);
                                String method = listMap.get(0).get("method").toString();
                                String question = listMap.get(0).get("method").toString();
                                String method1 = listMap.get(1).get("method").toString();
                                String phoneNumber = listMap.get(1).get("method").toString();
                                String queryUUID = mapStr.get("queryUUID");
                                resultMap.put(method1, phoneNumber);
                                resultMap.put(method, question);
                                resultMap.put("queryResult", queryResult);
                                resultMap.put("queryUUID", queryUUID);
                            } else {
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);
                            }
                            // tranDetail and tranType are echoed on both success and error
                            // replies.
                            resultMap.put("tranDetail", tranDetail);
                            resultMap.put("tranType", tranType);
                            message.obj = resultMap;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
    }

    //    处理订单请求
    public static class Pay {
        /**
         * body, limitPay, feeType and deviceInfo are optional. Every other string is checked for
         * emptiness, in the order below, before the token and network checks.
         */
        public static void orderPay(String openId, String personUnionID, String mchName, String mchID,
                                    String outTradeNo, String body, String detail,
                                    String random, String sign, String attach, String confirmOrder,
                                    String totalFee, String paidAmount, String unpaidAmount,
                                    String limitPay, String feeType, String goodsTag,
                                    String timeValid, String deviceInfo, Map autoFillMap, Map callbackMap,
                                    Activity activity, Handler handler) {
            // Replaces the shared static handler, just as bindCard does.
            HRSDK.handler = handler;
            Map resultMap = new HashMap();
            Message message = new Message();
            if (checkError(resultMap, openId, "openId", handler))
                return;
            if (checkError(resultMap, mchName, "mchName", handler))
                return;
            if (checkError(resultMap, mchID, "mchID", handler))
                return;
            if (checkError(resultMap, outTradeNo, "outTradeNo", handler))
                return;
            if (checkError(resultMap, detail, "detail", handler))
                return;
            if (checkError(resultMap, random, "random", handler))
                return;
            if (checkError(resultMap, sign, "sign", handler))
                return;
            if (checkError(resultMap, attach, "attach", handler))
                return;
            if (checkError(resultMap, totalFee, "totalFee", handler))
                return;
            if (checkError(resultMap, paidAmount, "paidAmount", handler))
                return;
            if (checkError(resultMap, confirmOrder, "confirmOrder", handler))
                return;
            if (checkError(resultMap, detail, "detail", handler))
                return;
            if (checkError(resultMap, unpaidAmount, "unpaidAmount", handler))
                return;
            if (checkError(resultMap, goodsTag, "goodsTag", handler))
                return;
            if (checkError(resultMap, timeValid, "timeValid", handler))
                return;

            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            if (isInternet(activity)) {
                Map TradeDataMap = new HashMap();
                TradeDataMap.put("mchName", mchName);
                TradeDataMap.put("mchID", mchID);
                TradeDataMap.put("outTradeNo", outTradeNo);
                TradeDataMap.put("body", body);
                TradeDataMap.put("detail", detail);
                TradeDataMap.put("attach", attach);
                TradeDataMap.put("confirmOrder", confirmOrder);
                TradeDataMap.put("totalFee", totalFee);
                TradeDataMap.put("paidAmount", paidAmount);
                TradeDataMap.put("unpaidAmount", unpaidAmount);
                TradeDataMap.put("limitPay", limitPay);
                TradeDataMap.put("feeType", feeType);
                TradeDataMap.put("goodsTag", goodsTag);
                TradeDataMap.put("timeValid", timeValid);
                TradeDataMap.put("deviceInfo", deviceInfo);
                TradeDataMap.put("random", random);
                TradeDataMap.put("sign", sign);

                // These defaults come after the generic puts on purpose, so they overwrite a null
                // or empty value. An empty feeType becomes "CNY" and an empty limitPay becomes
                // "01".
                if (feeType == null || TextUtils.isEmpty(feeType)) {
                    TradeDataMap.put("feeType", "CNY");
                }
                if (limitPay == null || TextUtils.isEmpty(limitPay)) {
                    TradeDataMap.put("limitPay", "01");
                }

                // Fixed fields sent with every order. personUnionID is left empty here and goes to
                // the screen as a separate extra.
                TradeDataMap.put("acctType", "01");
                TradeDataMap.put("backUrl", "");
                TradeDataMap.put("bankCardNo", "");
                TradeDataMap.put("bankName", "");
                TradeDataMap.put("discountFee", "");
                // openID is the stored value from getUserIDs. The openId argument is only checked
                // for emptiness.
                TradeDataMap.put("openID", hrInfo.getOpenId());
                TradeDataMap.put("payFee", "");
                TradeDataMap.put("personUnionID", "");
                TradeDataMap.put("spbillCreateIp", "");
                TradeDataMap.put("tradeType", "03");

                JSONObject TradeDataMapJson = new JSONObject(TradeDataMap);

                JSONObject autoFillMapJson = new JSONObject(autoFillMap);
                String URL;

                // The payment URL comes from approveDev's urlList. If it is empty, the handler
                // gets "URL地址为空" and no screen opens.
                if (hrInfo.getOrderPayUrl() != null && !TextUtils.isEmpty(hrInfo.getOrderPayUrl())) {
                    URL = hrInfo.getOrderPayUrl();

                    Intent intent = new Intent(activity, SecurityActivity.class);
                    intent.putExtra("random", random);
                    intent.putExtra("sign", sign);
                    intent.putExtra("URL", URL);
                    intent.putExtra("appID", hrInfo.getAppId());
                    intent.putExtra("openID", hrInfo.getOpenId());
                    intent.putExtra("accessToken", hrInfo.getAccessToken());
                    intent.putExtra("personUnionID", personUnionID);
                    // Trade data and auto-fill data go to the screen as JSON strings.
                    intent.putExtra("TradeDataMap", TradeDataMapJson.toJSONString());
                    intent.putExtra("autoFillData", autoFillMapJson.toJSONString());

                    activity.startActivity(intent);
                } else {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "URL地址为空");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "URL地址为空");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }


            } else {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");
                message.obj = resultMap;
                handler.sendMessage(message);
            }
        }

        /**
         * queryResult, securityContent and tranDetail must be non-null, because toString is called
         * on them before the emptiness checks. discountList is not checked and may be null.
         */
        public static void openOrderPay(Object discountList, Object queryResult, String queryUUID,
                                        String random, String sign, Object securityContent,
                                        Object tranDetail, String tranType, Handler handler) {

        Map resultMap = new HashMap();
        Message message = new Message();

        if (checkError(resultMap, queryResult.toString(), "queryResult", handler))
            return;
        if (checkError(resultMap, queryUUID, "queryUUID", handler))
            return;
        if (checkError(resultMap, random, "random", handler))
            return;
        if (checkError(resultMap, sign, "sign", handler))
            return;
        if (checkError(resultMap, securityContent.toString(), "securityContent", handler))
            return;
        if (checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
            return;
        if (checkError(resultMap, tranType, "tranType", handler))
            return;


        if (!isSetAccessToken()) {
            resultMap.put("returnCode", "999999");
            resultMap.put("returnMsg", "请先获取accessToken");
            resultMap.put("errorCode", "999999");
            resultMap.put("errorMsg", "没有accessToken");
            message.obj = resultMap;
            handler.sendMessage(message);
            return;
        }

        String URL = publicURL + "/sdk/pay/orderPay";
        Map map = new HashMap();
        map.put("appAccessToken", hrInfo.getAccessToken());
        map.put("appID", hrInfo.getAppId());
        map.put("discountList", discountList);
        map.put("queryResult", queryResult);
        map.put("queryUUID", queryUUID);
        map.put("securityContent", securityContent);
        map.put("random", random);
        map.put("sign", sign);
        map.put("tranDetail", tranDetail);
        map.put("tranType", tranType);

        JSONObject json = new JSONObject(map);

        request(POST, json.toJSONString(), URL, new HRCallback() {
            @Override
            public void onFailure(Request request, Exception e) {
                e.printStackTrace();
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");
                message.obj = resultMap;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {


                try {
                    Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                    String errorCode = mapStr.get("errorCode");
                    String errorMsg = mapStr.get("errorMsg");
                    String returnCode = mapStr.get("returnCode");
                    String returnMsg = mapStr.get("returnMsg");

                    if (returnCode.equals("000000")) {
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                        // The raw response text goes under "result" on both branches, so callers
                        // can read fields this method does not copy.
                        resultMap.put("result", response);
                    } else {
                        resultMap.put("result", response);
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    }
                    message.obj = resultMap;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

        /**
         * deviceInfo is optional and sent as given. mchID, outTradeNo and payID must be non-empty.
         */
        public static void orderQuery(String mchID, String outTradeNo, String payID, String deviceInfo, Handler handler) {
        final Map resultMap = new HashMap();
        final Message message = new Message();
        if (
                checkError(resultMap, mchID, "mchID", handler)
                        || checkError(resultMap, outTradeNo, "outTradeNo", handler)
                        || checkError(resultMap, payID, "payID", handler)
                ) return;

        if (!isSetAccessToken()) {
            resultMap.put("returnCode", "999999");
            resultMap.put("returnMsg", "请先获取accessToken");
            resultMap.put("errorCode", "999999");
            resultMap.put("errorMsg", "没有accessToken");
            message.obj = resultMap;
            handler.sendMessage(message);
            return;
        }

        String URL = publicURL + "/sdk/pay/orderQuery";

        Map body = new HashMap();

        body.put("appAccessToken", hrInfo.getAccessToken());
        body.put("appID", hrInfo.getAppId());
        body.put("payID", payID);
        body.put("mchID", mchID);
        body.put("outTradeNo", outTradeNo);
        body.put("deviceInfo", deviceInfo);

        JSONObject json = new JSONObject(body);

        request(POST, json.toJSONString(), URL, new HRCallback() {
            @Override
            public void onFailure(Request request, Exception e) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");

                message.obj = resultMap;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                    String errorCode = mapStr.get("errorCode");
                    String errorMsg = mapStr.get("errorMsg");
                    String returnCode = mapStr.get("returnCode");
                    String returnMsg = mapStr.get("returnMsg");

                    if (returnCode.equals("000000")) {
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                        // On success, these values come from the server's reply and overwrite the
                        // caller's inputs in the result map.
                        String payID = mapStr.get("payID");
                        String outTradeNo = mapStr.get("outTradeNo");
                        String mchID = mapStr.get("mchID");
                        String totalFee = mapStr.get("totalFee");
                        String timeValid = mapStr.get("timeValid");
                        String timeStart = mapStr.get("timeStart");
                        String timeEnd = mapStr.get("timeEnd");
                        String tradeState = mapStr.get("tradeState");
                        String body = mapStr.get("body");
                        String detail = mapStr.get("detail");
                        String feeType = mapStr.get("feeType");
                        String confirmOrder = mapStr.get("confirmOrder");
                        String goodsTag = mapStr.get("goodsTag");
                        String limitPay = mapStr.get("limitPay");
                        resultMap.put("totalFee", totalFee);
                        resultMap.put("timeValid", timeValid);
                        resultMap.put("timeStart", timeStart);
                        resultMap.put("timeEnd", timeEnd);
                        resultMap.put("tradeState", tradeState);
                        resultMap.put("body", body);
                        resultMap.put("detail", detail);
                        resultMap.put("feeType", feeType);
                        resultMap.put("confirmOrder", confirmOrder);
                        resultMap.put("goodsTag", goodsTag);
                        resultMap.put("limitPay", limitPay);
                        resultMap.put("payID", payID);
                        resultMap.put("outTradeNo", outTradeNo);
                        resultMap.put("mchID", mchID);
                    } else {
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    }
                    message.obj = resultMap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

        /**
         * Same required fields as orderQuery. deviceInfo is always sent as an empty string.
         */
        public static void orderClose(String mchID, String outTradeNo, String payID, Handler handler) {
        final Map resultMap = new HashMap();
        final Message message = new Message();
        if (
                checkError(resultMap, mchID, "mchID", handler)
                        || checkError(resultMap, outTradeNo, "outTradeNo", handler)
                        || checkError(resultMap, payID, "payID", handler)
                ) return;

        if (!isSetAccessToken()) {
            resultMap.put("returnCode", "999999");
            resultMap.put("returnMsg", "请先获取accessToken");
            resultMap.put("errorCode", "999999");
            resultMap.put("errorMsg", "没有accessToken");
            message.obj = resultMap;
            handler.sendMessage(message);
            return;
        }

        String URL = publicURL + "/sdk/pay/orderClose";

        Map<String, Object> body = new HashMap<>();
        body.put("appAccessToken", hrInfo.getAccessToken());
        body.put("appID", hrInfo.getAppId());

        body.put("payID", payID);
        body.put("mchID", mchID);
        body.put("outTradeNo", outTradeNo);
        // Sent empty, because this method takes no device argument.
        body.put("deviceInfo", "");

        JSONObject json = new JSONObject(body);

        request(POST, json.toJSONString(), URL, new HRCallback() {
            @Override
            public void onFailure(Request request, Exception e) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");

                message.obj = resultMap;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                    String errorCode = mapStr.get("errorCode");
                    String errorMsg = mapStr.get("errorMsg");
                    String returnCode = mapStr.get("returnCode");
                    String returnMsg = mapStr.get("returnMsg");

                    if (returnCode.equals("000000")) {
                        String payID = mapStr.get("payID");
                        String outTradeNo = mapStr.get("outTradeNo");
                        String mchID = mapStr.get("mchID");
                        resultMap.put("payID", payID);
                        resultMap.put("outTradeNo", outTradeNo);
                        resultMap.put("mchID", mchID);
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    } else {
                        resultMap.put("returnCode", returnCode);
                        resultMap.put("returnMsg", returnMsg);
                        resultMap.put("errorCode", errorCode);
                        resultMap.put("errorMsg", errorMsg);
                    }
                    message.obj = resultMap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

        /**
         * All seven string arguments must be non-empty. Only the first empty one is reported.
         */
        public static void refundreQuest(String mchID, String outTradeNo, String payID, String outRefundID,
                                         String payFee, String refundFee, String refundRemark, Handler handler) {
            final Map resultMap = new HashMap();
            final Message message = new Message();
            if (
                    checkError(resultMap, mchID, "mchID", handler)
                            || checkError(resultMap, outTradeNo, "outTradeNo", handler)
                            || checkError(resultMap, payID, "payID", handler)
                            || checkError(resultMap, outRefundID, "outRefundID", handler)
                            || checkError(resultMap, payFee, "payFee", handler)
                            || checkError(resultMap, refundFee, "refundFee", handler)
                            || checkError(resultMap, refundRemark, "refundRemark", handler)
                    ) return;

            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/pay/refundreQuest";

            Map<String, Object> body = new HashMap<>();

            body.put("appAccessToken", hrInfo.getAccessToken());
            body.put("appID", hrInfo.getAppId());

            body.put("payID", payID);
            body.put("mchID", mchID);
            body.put("outTradeNo", outTradeNo);
            // Sent empty, because this method takes no device argument.
            body.put("deviceInfo", "");
            body.put("refundRemark", refundRemark);
            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");
                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        if (returnCode.equals("000000")) {
                            String payID = mapStr.get("payID");
                            String outTradeNo = mapStr.get("outTradeNo");
                            String mchID = mapStr.get("mchID");
                            String outRefundID = mapStr.get("outRefundID");
                            String refundID = mapStr.get("refundID");
                            String feeType = mapStr.get("feeType");
                            String totalFee = mapStr.get("totalFee");
                            String refundFee = mapStr.get("refundFee");
                            String refundRemark = mapStr.get("refundRemark");
                            resultMap.put("payID", payID);
                            resultMap.put("outTradeNo", outTradeNo);
                            resultMap.put("mchID", mchID);
                            resultMap.put("outRefundID", outRefundID);
                            resultMap.put("refundID", refundID);
                            resultMap.put("feeType", feeType);
                            resultMap.put("totalFee", totalFee);
                            resultMap.put("refundFee", refundFee);
                            resultMap.put("refundRemark", refundRemark);
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * refundID is optional. mchID, outTradeNo, payID and outRefundID must be non-empty.
         */
        public static void refundQuery(String mchID, String outTradeNo, String payID, String outRefundID, String refundID,
                                       Handler handler) {
            final Map resultMap = new HashMap();
            final Message message = new Message();
            if (
                    checkError(resultMap, mchID, "mchID", handler)
                            || checkError(resultMap, outTradeNo, "outTradeNo", handler)
                            || checkError(resultMap, payID, "payID", handler)
                            || checkError(resultMap, outRefundID, "outRefundID", handler)
                    ) return;

            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");
                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            String URL = publicURL + "/sdk/pay/refundQuery";

            Map<String, Object> body = new HashMap<>();

            body.put("appAccessToken", hrInfo.getAccessToken());
            body.put("appID", hrInfo.getAppId());

            body.put("payID", payID);
            body.put("mchID", mchID);
            body.put("outTradeNo", outTradeNo);
            body.put("deviceInfo", "");
            body.put("refundID", refundID);
            body.put("outRefundID", outRefundID);
            JSONObject json = new JSONObject(body);

            request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");
                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        // On success, the reply adds refundState alongside the order and refund
                        // identifiers.
                        if (returnCode.equals("000000")) {

                            String payID = mapStr.get("payID");
                            String outTradeNo = mapStr.get("outTradeNo");
                            String mchID = mapStr.get("mchID");
                            String refundID = mapStr.get("refundID");
                            String outRefundID = mapStr.get("outRefundID");
                            String feeType = mapStr.get("feeType");
                            String totalFee = mapStr.get("totalFee");
                            String refundRemark = mapStr.get("refundRemark");
                            String refundState = mapStr.get("refundState");
                            resultMap.put("payID", payID);
                            resultMap.put("outTradeNo", outTradeNo);
                            resultMap.put("mchID", mchID);
                            resultMap.put("refundID", refundID);
                            resultMap.put("outRefundID", outRefundID);
                            resultMap.put("feeType", feeType);
                            resultMap.put("totalFee", totalFee);
                            resultMap.put("refundRemark", refundRemark);
                            resultMap.put("refundState", refundState);
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }

                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


}
