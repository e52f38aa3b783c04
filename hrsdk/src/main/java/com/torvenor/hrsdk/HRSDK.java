/*
 * Client calls for a remote service. A singleton holds setup state, and nested groups of static
 * methods for users, campaigns, products, security checks and payments either POST a JSON body to
 * a configured base address or open an in-app screen. The static hrInfo links the calls:
 * initWithAppID stores the app ID, approveDev stores the access token, channel ID and screen URLs,
 * and getUserIDs stores openID and related IDs, so these must succeed in that order before the
 * rest. Most methods check their arguments, check for a stored token, send one request and report
 * a result map to the caller's Handler as Message.obj. A returnCode of 000000 in a parsed reply
 * marks success, and local, network and parse failures report 999999.
 */
package com.torvenor.hrsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.torvenor.hrsdk.activity.BindCardActivity;
import com.torvenor.hrsdk.activity.HRInfo;
import com.torvenor.hrsdk.activity.SecurityActivity;
import com.torvenor.hrsdk.utils.Common;
import com.torvenor.hrsdk.utils.HRBroadcastReceiver;
import com.torvenor.hrsdk.utils.HRCallback;
import com.torvenor.hrsdk.utils.HRJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * State lives in static fields, so every nested class reads and writes the same hrInfo whichever
 * instance exists. Only initWithAppID is an instance method and needs the object from getInstance;
 * all the request and screen methods are static and can be called without it.
 */
public class HRSDK {


    /**
     * Every Common.request call in this class passes this method name. Each body it sends is a
     * JSON string built from a HashMap just before the call.
     */
    private static final String POST = "POST";
    private static final String GET = "GET";
    /**
     * Created lazily by getInstance and never reset in this class, so the isInit flag it carries
     * lasts as long as the class stays loaded.
     */
    private static HRSDK ourhrsdk;
    /**
     * HRInfo实例
     */
    private static HRInfo hrInfo = new HRInfo();
    /**
     * init初始化后为true,可开始使用接口
     */
    private boolean isInit = false;
    /**
     * okhttpclient实例
     */
    private static OkHttpClient httpClient = null;


    /**
     * 文档中返回错误码相关说明
     */
    public static String HRSDK_HR_CODE_SUCCESS = "000000";


    /**
     * Every server endpoint is this base address with one of the paths below appended.
     * The system property hrsdk.publicURL sets it.
     */
    private static String publicURL = System.getProperty("hrsdk.publicURL", "https://sdk-api.example");
    /**
     * publicURL is read once, when the class initialises, so the system property has to be set
     * before HRSDK is first touched. Each path is joined to it by plain concatenation with no
     * separator added, which is why every path starts with a slash.
     */
    private static String URL_APPROVEDEV = "/sdk/system/approveDev";
    private static String URL_GETUSERIDS = "/sdk/user/getUserIDs";
    private static String URL_GETCAMPAIGNINFO = "/sdk/campaign/getCampaignInfo";
    private static String URL_GETPRODUCTLIST = "/sdk/product/getProductList";
    private static String URL_GETPRODUCTINFO = "/sdk/product/getProductInfo";
    private static String URL_GETPURCHASELIST = "/sdk/product/getPurchaseList";
    /**
     * The Pay class uses these four paths. The security endpoints and openOrderPay write their
     * paths inline in their own methods instead of using constants here.
     */
    private static String URL_ORDERQUERY = "/sdk/pay/orderQuery";
    private static String URL_ORDERCLOSE = "/sdk/pay/orderClose";
    private static String URL_REFUNDREQUEST = "/sdk/pay/refundreQuest";
    private static String URL_REFUNDQUERY = "/sdk/pay/refundQuery";


    /**
     * 私有化构造函数
     */
    private HRSDK() {
        //创建okhttpClient实例
        Common.getInstance();
    }


    /**
     * 获取单例对象
     *
     * @return HRSDK对象
     */
    public static HRSDK getInstance() {
        // The first call creates the instance. Its constructor sets up Common before any request
        // can be made.
        if (ourhrsdk == null) {
            ourhrsdk = new HRSDK();
        }

        // Later calls return this same object, so the isInit flag set by the first initWithAppID
        // still holds on the instance that later calls receive.
        return ourhrsdk;
    }


    /**
     * 初始化方法 [必须调用]单例模式，整个App生命周期只调用一次。
     *
     * @param AppId app唯一标识
     */
    public void initWithAppID(String AppId) {

        // This runs on every call, even when the SDK is already initialised. It clears the token,
        // user IDs and URLs stored earlier, so approveDev and getUserIDs have to succeed again
        // afterwards.
        clearSavedInfo();
        // This must come after clearSavedInfo, which also nulls the app ID. With the two steps
        // swapped, the app ID would be cleared again and every request body would carry a null
        // appID.
        hrInfo.setAppId(AppId);

        // Only the first call stores the app ID in Common. isInit stays true from
        // then on.
        if (!isInit) {
            Common.initAppID(AppId);
            // The toggle runs only when isInit is false, so it can only turn false into true. For
            // example, a first call with ID A stores A in Common and in hrInfo; a second call with
            // ID B updates hrInfo to B, but Common keeps A.
            isInit = !isInit;
        }

    }

    /**
     * 释放一些保存的数据，将所有保存的属性设置为空
     */
    private void clearSavedInfo() {

        // Thirteen fields are reset here, including the app ID. A caller of this method must set
        // the app ID again afterwards, and initWithAppID does so on the very next step.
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


    /**
     * 获取APPaccessToken和界面跳转URL [必须调用]单例模式，整个App生命周期只调用一次。
     *
     * @param sign    签名
     * @param random  随机数
     * @param handler 获取http结果的handle对象
     */
    public static void approveDev(String sign, String random, final Handler handler) {

        //返回主界面的返回码属性
        final
        Map resultMap = new HashMap();


        // A true result ends the call at once. Checks run in the order written, so only the first
        // failing parameter is looked at and nothing is sent to the server.
        if (Common.checkError(resultMap, sign, "sign", handler)) return;

        if (Common.checkError(resultMap, random, "random", handler)) return;


        // Created before the request and captured by the callback, which fills and sends it when
        // the server answers. On the early-return paths above, nothing is created or sent by this
        // method itself.
        final Message message = new Message();

        // This is the only request here that runs without a stored token, because the token is
        // what its reply provides.
        String URL = publicURL + URL_APPROVEDEV;

        // appID is taken from hrInfo, so initWithAppID has to run first. Otherwise the body
        // carries a null appID.
        Map<String, Object> body = new HashMap<>();

        //请求参数
        body.put("appID", hrInfo.getAppId());
        // The request key is MD5sign with a lower-case s, while the result map echoes the value as
        // MD5Sign with a capital S. A handler has to read the capital form.
        body.put("MD5sign", sign); // 签名数据
        body.put("randomNumber", random); // 随机数


        // fastjson's JSONObject wraps the map, and toJSONString turns it into the text sent as the
        // request body.
        JSONObject json = new JSONObject(body);
        // Common.request reports through one of two callbacks: onFailure when the request cannot
        // be completed, or onResponse with the reply text. Both paths end by filling resultMap and
        // sending the shared message.
        Common.request(POST, json.toJSONString(), URL, new HRCallback() {
            @Override
            public void onFailure(Request request, Exception e) {
                //异步请求失败
                resultMap.put("returnCode", "999999");
                // A network failure reports 999999 in both code fields. A missing token and an
                // empty URL use that same code, so only the message text tells these local
                // failures apart.
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");

                // On network failure the same request inputs are echoed as on a normal response,
                // so the handler sees the same keys either way.
                resultMap.put("appID", hrInfo.getAppId());
                resultMap.put("randomNumber", random);
                resultMap.put("MD5Sign", sign);
                message.obj = resultMap;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {

                try {
                    //异步返回报文
                    Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                    // errorCode and errorMsg are only copied into the result. The branch below
                    // depends on returnCode alone.
                    String errorCode = mapStr.get("errorCode");
                    String errorMsg = mapStr.get("errorMsg");

                    // A reply without returnCode leaves this null, and the equals call below then
                    // throws. The catch passes that to onFailure, so the handler sees 999999 and
                    // the network-error text rather than a crash. For example, a reply holding
                    // only errorCode ends as a network error.
                    String returnCode = mapStr.get("returnCode");
                    String returnMsg = mapStr.get("returnMsg");

                    // 判断，只有当返回值中returnCode为000000时，才读取urlList中的值
                    if (returnCode.equals("000000")) {


                        // On success the results are kept for later calls. The token gates every
                        // other API through isSetAccessToken. channelID is sent by getUserIDs,
                        // bindCardUrl is needed by bindCard, and orderPayUrl is needed by
                        // orderPay.
                        HRSDK.hrInfo.setChannelID(mapStr.get("channelID"));

                        //获取appAccessToken的值
                        HRSDK.hrInfo.setAccessToken(mapStr.get("appAccessToken"));

                        //如果返回成功，则获取返回的各种URL地址并保存
                        String urlList = mapStr.get("urlList");
                        // urlList arrives as a JSON string nested inside the response, so it is
                        // parsed a second time to read the URLs.
                        Map<String, String> urlMap = HRJsonUtils.getMapStr(urlList);

                        //商户号
                        String mchID = urlMap.get("mchID");
                        // These URLs are stored only after urlList is parsed, but channelID and
                        // the token are already set by then. If parsing urlList throws, the token
                        // stays stored while the handler receives the network-error result. A
                        // missing URL is stored as null, and the screen methods then refuse to
                        // open.
                        HRSDK.hrInfo.setBindCardUrl(urlMap.get("bindCardUrl"));
                        HRSDK.hrInfo.setOrderPayUrl(urlMap.get("orderPayUrl"));
                        HRSDK.hrInfo.setPurchaseProductUrl(urlMap.get("purchaseProductUrl"));
                        HRSDK.hrInfo.setRegURL(urlMap.get("regURL"));

                        // Both branches copy the same four code fields. They differ only in the
                        // hrInfo updates made above, so an error reply leaves the earlier token
                        // and URLs in place.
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


                    // In both the success and the error case, the app ID, random number and
                    // signature are echoed back, so the handler can match the result to this
                    // request.
                    resultMap.put("appID", hrInfo.getAppId());
                    resultMap.put("randomNumber", random);
                    resultMap.put("MD5Sign", sign);
                    message.obj = resultMap;
                    // sendMessage hands the map to the Handler's own thread, so callers read
                    // results there whatever thread runs this callback. An Android Message can be
                    // enqueued only once, which is why every path sends this instance at most one
                    // time.
                    handler.sendMessage(message);

                } catch (Exception e) {
                    //解析json失败  服务器端的返回异常
                    e.printStackTrace();
                    // null stands for the request here because the onFailure body above never
                    // reads it; only the shared result map and message matter.
                    onFailure(null, e);
                }
            }
        });

    }

    /**
     * Called only from startScreen. It picks the registerReceiver overload by the SDK level at run
     * time, so the same build works on releases before and after Android 13.
     */
    private static void registerAppReceiver(Activity activity, HRBroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED means the receiver
            // only gets broadcasts sent from inside this app. Apps that target Android 14 and
            // register without a flag fail with a SecurityException.
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Releases before Android 13 have no export flag, so only the two-argument overload
            // exists here.
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * The receiver wraps the caller's handler, so the screen's result reaches that handler under
     * the given action. It is registered before startActivity so that an early broadcast is not
     * lost. Registration goes through the given activity, so the receiver's lifetime is tied to
     * that activity.
     */
    private static void startScreen(Activity activity, Intent intent, String action, Handler handler) {
        // A fresh receiver wraps this call's handler, so a result from the screen opened here goes
        // to the handler passed in this call.
        HRBroadcastReceiver hrBroadcastReceiver = new HRBroadcastReceiver(handler);
        IntentFilter intentFilter = new IntentFilter();
        // The filter matches one action. bindCard passes bindCardHR, while purchaseProduct and
        // orderPay both pass orderPayHR.
        intentFilter.addAction(action);
        registerAppReceiver(activity, hrBroadcastReceiver, intentFilter);
        activity.startActivity(intent);
    }

    private static boolean isSetAccessToken() {

        // A null token and an empty token both count as not set. Every API except approveDev stops
        // here until approveDev has stored a token.
        if (hrInfo.getAccessToken() != null && !TextUtils.isEmpty(hrInfo.getAccessToken())) {
            // Examples: null gives false, an empty string gives false, and "abc" gives true. A
            // token made only of spaces counts as set, because emptiness here is judged by length.
            return true;
        } else {
            return false;
        }


    }

    /**
     * 用户
     */
    public static class Users {


        /**
         * 根据用户Token获得openID [必须调用]获得用户openID，只有拿到openID才能后续的所有功能，一次登录只需要调用一次，随后保存openID
         *
         * @param userToken 用户token
         * @param handler   获取http结果的handle对象
         */
        public static void getUserIDs(final String userToken, final Handler handler) {



            // Declared final so the anonymous callback can fill it after this method has returned.
            // The same holds for message below.
            final Map resultMap = new HashMap();

            final Message message = new Message();

            // The user token is checked before the access token, so a missing user token is
            // reported even when approveDev has not run yet.
            if (Common.checkError(resultMap, userToken, "userToken", handler)) return;

            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                // This result carries no userToken echo, unlike the network-failure and
                // parsed-reply paths. A handler that matches results by token cannot match this
                // one.
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }


            // The address is built only after both checks pass, so a rejected call makes no
            // network request.
            String URL = publicURL + URL_GETUSERIDS;

            Map<String, Object> body = new HashMap<>();

            //请求参数
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            // The caller's user token goes under appUserToken, and the stored app token goes under
            // appAccessToken. The two keys must not be swapped.
            body.put("appUserToken", userToken);
            // channelID is the value approveDev stored. It is sent as null if approveDev has not
            // succeeded.
            body.put("channelID", hrInfo.getChannelID());


            JSONObject json = new JSONObject(body);


            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    //异步请求失败
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");

                    // The network-failure result echoes the user token as well, so every path that
                    // reached the server reports it.
                    resultMap.put("userToken", userToken);

                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {

                    try {
                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");

                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");


                        // Only on success are openID, personUnionID and unionID stored in hrInfo,
                        // replacing earlier values. On an error code the values stored before are
                        // kept.
                        if (returnCode.equals("000000")) {

                            // A missing ID in a success reply is stored and reported as null, and
                            // the null replaces the value an earlier successful call stored.
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                            //取出openID
                            String openID = mapStr.get("openID");

                            //保存到Model class
                            HRSDK.hrInfo.setOpenId(openID);

                            //取出personUnionID
                            String personUnionID = mapStr.get("personUnionID");

                            //保存到model class
                            HRSDK.hrInfo.setPersonUnionId(personUnionID);

                            //取出UnionID
                            String unionID = mapStr.get("unionID");

                            //保存到model class
                            HRSDK.hrInfo.setUnionId(unionID);


                            // The same three values go to hrInfo and to the result. The handler
                            // therefore sees the openID that resetpwd, sendSecurityMsgCode and
                            // orderPay will later send from hrInfo.
                            resultMap.put("openID", openID);
                            resultMap.put("personUnionID", personUnionID);
                            resultMap.put("unionID", unionID);
                        } else {

                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }

                        // The user token is echoed in every outcome that reaches this line,
                        // whether success or error.
                        resultMap.put("userToken", userToken);
                        message.obj = resultMap;
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        //解析json失败  服务器端的返回异常
                        e.printStackTrace();
                        onFailure(null, e);
                    }
                }
            });


        }

        /**
         * 绑卡 [非必须调用]
         *
         * @param activity       活动
         * @param openID         openID
         * @param personUnionID  personUnionID
         * @param campaignUrl    campaignUrl
         * @param callbackMap    回调MAP
         * @param autoFillMap    自动填写银行卡MAP
         * @param handler        获取http结果的handle对象
         */
        public static void bindCard(Activity activity, String openID, String personUnionID, String campaignUrl, Map callbackMap, Map autoFillMap, final Handler handler) {
            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // Only openID is checked. personUnionID and campaignUrl may be null and go into the
            // intent unchanged.
            if (Common.checkError(resultMap, openID, "openID", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }


            // The network check comes after the token check, so a missing token is reported even
            // when the device is offline. This failure echoes the inputs; the empty-URL failure
            // below does not.
            if (!Common.isInternet(activity)) {
                //没有联网
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");
                // The echo key is openId with a lower-case d, while the screen receives the value
                // under openID.
                resultMap.put("personUnionID", personUnionID);
                resultMap.put("openId", openID);

                // The caller's map goes into the result as a map object under AutoFillMap, not as
                // JSON text.
                resultMap.put("AutoFillMap", autoFillMap);
                resultMap.put("campaignUrl", campaignUrl);


                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }

            // bindCardUrl comes only from a successful approveDev. It is empty when approveDev has
            // not succeeded or the server sent no bindCardUrl.
            if (HRSDK.hrInfo.getBindCardUrl() == null || TextUtils.isEmpty(HRSDK.hrInfo.getBindCardUrl())) {

                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "URL地址为空");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "URL地址为空");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;
            }


            // The stored URL goes to the screen as the URL extra. It is read after the empty check
            // has passed.
            String URL = HRSDK.hrInfo.getBindCardUrl();


            // bindCard opens BindCardActivity. purchaseProduct and orderPay open SecurityActivity
            // instead.
            Intent intent = new Intent(activity, BindCardActivity.class);
            // These extra keys are the contract with BindCardActivity. Renaming one here needs the
            // same change where the activity reads it.
            intent.putExtra("URL", URL);
            intent.putExtra("openID", openID);
            intent.putExtra("appID", HRSDK.hrInfo.getAppId());
            // The app ID and token are copied into the intent at this moment, so a later
            // approveDev does not change what this screen has already received.
            intent.putExtra("accessToken", HRSDK.hrInfo.getAccessToken());
            intent.putExtra("campaignUrl", campaignUrl);
            intent.putExtra("personUnionID", personUnionID);
            JSONObject autoFilljson = new JSONObject(autoFillMap);
            // autoFillMap is wrapped in a fastjson JSONObject, which is Serializable, so it
            // travels as a Serializable extra. orderPay passes the same kind of data as a JSON
            // string instead.
            intent.putExtra("autoFillMap", autoFilljson);


            // On this path the method sends no message itself. The result comes later through the
            // receiver registered for bindCardHR, so a handler should expect nothing until the
            // screen reports.
            startScreen(activity, intent, "bindCardHR", handler);

            return;
        }


    }

    public static class Campaign {
        /**
         * 查询当前登录用户可参与的活动信息 [可选调用]
         *
         * @param openID       openID
         * @param type         活动类型
         * @param extraMessage 补充信息
         * @param handler      获取http结果的handle对象
         */
        public static void getCampaignInfo(String openID, String type, String extraMessage, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // openID here is the caller's argument, not the value getUserIDs stored in hrInfo.
            if (Common.checkError(resultMap, openID, "openID", handler)) return;

            // type must be set, but extraMessage is not checked and may go out as null.
            if (Common.checkError(resultMap, type, "type", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            }


            // Each call builds a new body, and nothing from an earlier campaign query is reused in
            // the request.
            String URL = publicURL + URL_GETCAMPAIGNINFO;

            Map<String, Object> body = new HashMap<>();

            //请求参数
            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("openID", openID); // openID
            body.put("campaignType", type); // 活动类型
            body.put("extraMessage", extraMessage); // extraMessage


            JSONObject json = new JSONObject(body);

            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    //异步请求失败
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");

                    // The echo key is openId, while the request sent openID. Handlers read the
                    // lower-case form.
                    resultMap.put("campaignType", type);
                    resultMap.put("openId", openID);
                    resultMap.put("extraMessage", extraMessage);


                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {

                    try {
                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");


                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        // 判断，只有当返回值中returnCode为000000时，才读取活动信息
                        if (returnCode.equals("000000")) {

                            //取出首页KYC/活动URL
                            String campaignurl = mapStr.get("campaignUrl");
                            // These stored campaign values are cleared by clearSavedInfo, so the
                            // next initWithAppID drops them. Until then each successful query
                            // replaces them.
                            HRSDK.hrInfo.setCampaignUrl(campaignurl);
                            //取出活动描述
                            String campaignDescription = mapStr.get("campaignDescription");
                            HRSDK.hrInfo.setCampaignDescription(campaignDescription);
                            //取出活动图像URL
                            String campaignImgUrl = mapStr.get("campaignImgUrl");
                            HRSDK.hrInfo.setCampaignImgUrl(campaignImgUrl);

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

                        // The request inputs are echoed in every outcome that reaches this line,
                        // success or error.
                        resultMap.put("campaignType", type);
                        resultMap.put("openId", openID);
                        resultMap.put("extraMessage", extraMessage);

                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(null, e);
                    }
                }
            });

        }


    }


    /**
     * 产品
     */
    public static class Product {
        /**
         * 获得一个产品信息列表 [可选调用]获得一个产品信息列表，用户可以选择列表中字段来做更进一步的显示或者转化，可以查看列表中各个基金名字、每日预期，以及起购金额等信息
         *
         * @param handler 获取http结果的handle对象
         */
        public static void getProductList(final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // A missing app ID or token is caught by checkError here, before the isSetAccessToken
            // test below is reached.
            if (Common.checkError(resultMap, hrInfo.getAppId(), "appId", handler)) return;

            if (Common.checkError(resultMap, hrInfo.getAccessToken(), "accessToken", handler))
                return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;


            }


            // The body carries only app ID and token, so the list depends on no user argument.
            String URL = publicURL + URL_GETPRODUCTLIST;

            Map<String, Object> body = new HashMap<>();

            //请求参数
            body.put("AppID", hrInfo.getAppId()); // 类IOS的系统ID
            // The app ID key here is AppID with a capital A; the other request bodies use appID.
            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken


            JSONObject json = new JSONObject(body);

            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    //异步请求失败
                    resultMap.put("returnCode", "999999");
                    // No inputs are echoed on failure, because this method takes none beyond the
                    // handler.
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");


                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {

                    try {
                        //异步返回报文
                        List<Map<String, Object>> listMap = HRJsonUtils.getListMap(response);
                        // Only the first element of the response list is read. An empty list
                        // throws here, and the catch reports it as a network error.
                        Map<String, Object> stringObjectMap = listMap.get(0);

                        // Every value read with toString must be present in the response. A
                        // missing key throws, and is reported the same way.
                        String errorCode = stringObjectMap.get("errorCode").toString();
                        String errorMsg = stringObjectMap.get("errorMsg").toString();


                        String returnCode = stringObjectMap.get("returnCode").toString();
                        String returnMsg = stringObjectMap.get("returnMsg").toString();

                        // A success reply must carry every product key read below. If any one is
                        // missing, toString throws, and the call reports 999999 rather than a
                        // partial product.
                        if (returnCode.equals("000000")) {


                            // A raw Map whose values are all strings made by toString. For
                            // example, a numeric 100 in the reply becomes "100" here, so callers
                            // parse numbers themselves.
                            Map productMap = new HashMap();

                            //获取产品代码
                            String productCode = stringObjectMap.get("productCode").toString();
                            productMap.put("productCode", productCode);

                            //基金名称
                            String productName = stringObjectMap.get("productName").toString();
                            productMap.put("productName", productName);

                            //产品类型
                            String productType = stringObjectMap.get("productType").toString();
                            productMap.put("productType", productType);

                            //起息日期
                            String startDate = stringObjectMap.get("startDate").toString();
                            productMap.put("startDate", startDate);

                            //止息日期
                            String endDate = stringObjectMap.get("endDate").toString();
                            productMap.put("endDate", endDate);

                            //产品期限
                            String productTerm = stringObjectMap.get("productTerm").toString();
                            productMap.put("productTerm", productTerm);

                            //风险等级
                            String riskLevel = stringObjectMap.get("riskLevel").toString();
                            productMap.put("riskLevel", riskLevel);

                            //年收益率
                            String yearIncomeRate = stringObjectMap.get("yearIncomeRate").toString();
                            productMap.put("yearIncomeRate", yearIncomeRate);

                            productMap.put("unitNav", stringObjectMap.get("unitNav").toString());

                            productMap.put("chg", stringObjectMap.get("chg").toString());

                            //起购金额
                            productMap.put("startAmt", stringObjectMap.get("startAmt").toString());


                            //增购金额
                            productMap.put("addAmt", stringObjectMap.get("addAmt").toString());

                            //剩余可投金额
                            productMap.put("surpTotalAmt", stringObjectMap.get("surpTotalAmt").toString());
                            //可投金额
                            productMap.put("totalAmt", stringObjectMap.get("totalAmt").toString());
                            //状态
                            productMap.put("status", stringObjectMap.get("status").toString());
                            //状态标志
                            productMap.put("flag", stringObjectMap.get("flag").toString());
                            //预期年化收益
                            productMap.put("expectedYield", stringObjectMap.get("expectedYield").toString());
                            //该产品预约人数
                            productMap.put("praiseCount", stringObjectMap.get("praiseCount").toString());
                            //口号
                            productMap.put("slogan", stringObjectMap.get("slogan").toString());
                            //预期年化收益上限
                            productMap.put("expectedYieldUpper", stringObjectMap.get("expectedYieldUpper").toString());
                            //预期年化收益下限
                            productMap.put("expectedYieldLower", stringObjectMap.get("expectedYieldLower").toString());

                            productMap.put("raiseResult", stringObjectMap.get("raiseResult").toString());


                            // The list always holds exactly one product, built from the first
                            // response element.
                            List<Map> productList = new ArrayList<>();

                            //添加到一个集合中
                            productList.add(productMap);


                            // The product list sits beside the four code fields at the top level
                            // of the result map.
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
                        onFailure(null, e);
                    }
                }
            });


        }

        /**
         * 产品信息查询
         *
         * @param productCode 产品代码
         * @param productType 产品类型
         * @param handler     获取http结果的handle对象
         */
        public static void getProductInfo(String productCode, String productType, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // Both arguments must be present. The success result echoes them back unchanged rather
            // than reading them from the reply.
            if (Common.checkError(resultMap, productCode, "productCode", handler)) return;

            if (Common.checkError(resultMap, productType, "productType", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;


            }


            String URL = publicURL + URL_GETPRODUCTINFO;


            Map<String, Object> body = new HashMap<>();

            //请求参数
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("productCode", productCode); // 产品代码
            body.put("productType", productType); // 产品类型

            JSONObject json = new JSONObject(body);

            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {

                    //异步请求失败
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");
                    // The failure result echoes the same two inputs, so a handler finds
                    // productCode and productType on both paths.
                    resultMap.put("productCode", productCode);
                    resultMap.put("productType", productType);

                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {

                    try {
                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        // Fields are read with get rather than toString, so a missing field is
                        // reported as null instead of failing the call. Only a missing returnCode
                        // throws.
                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");


                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");

                        if (returnCode.equals("000000")) {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                            // productCode and productType are echoed from the arguments; every
                            // other product field is read from the reply.
                            resultMap.put("productCode", productCode);

                            //基金名称
                            resultMap.put("productName", mapStr.get("productName"));

                            //产品类型
                            resultMap.put("productType", productType);

                            //产品风险等级
                            resultMap.put("productRiskLevel", mapStr.get("productRiskLevel"));

                            //产品公司标志
                            resultMap.put("productCompanyFlag", mapStr.get("productCompanyFlag"));

                            //可用余额
                            resultMap.put("myVol", mapStr.get("myVol"));

                            //起购金额
                            resultMap.put("startAmount", mapStr.get("startAmount"));

                            //增买金额
                            resultMap.put("addAmount", mapStr.get("addAmount"));

                            //可投余额
                            resultMap.put("totalAmount", mapStr.get("totalAmount"));


                            //剩余额度
                            resultMap.put("residualAmount", mapStr.get("residualAmount"));

                            //个人最大投资额度
                            resultMap.put("personMaxLimit", mapStr.get("personMaxLimit"));
                            //预期年化率
                            resultMap.put("expectedIncome", mapStr.get("expectedIncome"));

                            //产品期限
                            resultMap.put("productTerm", mapStr.get("productTerm"));

                            //购买开始时间
                            resultMap.put("startTime", mapStr.get("startTime"));
                            //购买结束时间
                            resultMap.put("endTime", mapStr.get("endTime"));
                            //计息开始时间
                            resultMap.put("interestStartDate", mapStr.get("interestStartDate"));
                            //计息结束时间
                            resultMap.put("interestEndDate", mapStr.get("interestEndDate"));
                            //到期日
                            resultMap.put("dueDate", mapStr.get("dueDate"));

                            //现金宝投资止日
                            resultMap.put("cashEndDate", mapStr.get("cashEndDate"));

                            //年收益天数
                            resultMap.put("yearDays", mapStr.get("yearDays"));

                            //每日总申购金额
                            resultMap.put("dayTotPurAmt", mapStr.get("dayTotPurAmt"));

                            //每日最大申购金额
                            resultMap.put("dayAddPurAmt", mapStr.get("dayAddPurAmt"));

                            //预期年化收益上限
                            resultMap.put("expectedYieldUpper", mapStr.get("expectedYieldUpper"));

                            //预期年化收益下限
                            resultMap.put("expectedYieldLower", mapStr.get("expectedYieldLower"));

                            //募集成绩
                            resultMap.put("raiseResult", mapStr.get("raiseResult"));


                        } else {
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);
                        }

                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        //解析json失败  服务器端的返回异常

                        e.printStackTrace();
                        onFailure(null, e);
                    }
                }
            });

        }

        /**
         * 购买产品 [非必须调用]
         *
         * @param openId         openId
         * @param personUnionID  personUnionID
         * @param productCode    产品代码
         * @param productType    产品类型
         * @param extraMessage   补充信息
         * @param callbackMap    回调Map
         * @param activity       Activity
         * @param handler        获取http结果的handle对象
         */
        public static void purchaseProduct(String openId, String personUnionID, String productCode, String productType, Map extraMessage, Map callbackMap, Activity activity, final Handler handler) {

            //main主界面的返回的信息
            final Map resultMap = new HashMap();
            //handler发送信息对象
            final Message message = new Message();

            // personUnionID and extraMessage are not checked. personUnionID goes to the screen as
            // given.
            if (Common.checkError(resultMap, openId, "openId", handler)) return;

            if (Common.checkError(resultMap, productCode, "productCode", handler)) return;

            if (Common.checkError(resultMap, productType, "productType", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;


            }


            // The network check wraps the rest of the method, and the empty-URL check runs inside
            // it. For example, an offline device with no purchase URL gets the network-error text,
            // not the URL-empty text.
            if (Common.isInternet(activity)) {
                //有网络

                // purchaseProductUrl comes only from a successful approveDev.
                String purchaseURL = hrInfo.getPurchaseProductUrl();

                // null and empty both get the URL-empty result, and no receiver is registered or
                // screen opened.
                if (purchaseURL == null || TextUtils.isEmpty(purchaseURL)) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "URL地址为空");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "URL地址为空");

                    message.obj = resultMap;
                    handler.sendMessage(message);
                    return;
                }

                // This opens the same screen class as orderPay, but with the purchase URL and the
                // product extras.
                Intent intent = new Intent(activity, SecurityActivity.class);
                intent.putExtra("URL", purchaseURL);
                intent.putExtra("appID", hrInfo.getAppId());
                intent.putExtra("accessToken", hrInfo.getAccessToken());
                // openID here is the caller's argument; orderPay sends the stored value from
                // getUserIDs instead.
                intent.putExtra("openID", openId);
                intent.putExtra("personUnionID", personUnionID);
                intent.putExtra("productCode", productCode);
                intent.putExtra("productType", productType);
                // extraMessage travels as JSON text, while bindCard's autoFillMap travels as a
                // JSONObject.
                intent.putExtra("extraMessage", new JSONObject(extraMessage).toJSONString());

                // Results come back under orderPayHR, the same action orderPay listens on, so a
                // purchase and a payment screen open at once would both reach any receiver for
                // that action.
                startScreen(activity, intent, "orderPayHR", handler);
            } else {
                //没有联网
                resultMap.put("returnCode", "999999");
                // Unlike bindCard's offline result, this one echoes no inputs.
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");

                message.obj = resultMap;
                handler.sendMessage(message);
            }
        }


        /**
         * 获得用户投资列表 [可选API]购买产品之后可获得该用户基金列表，可查看日收益/累计收益情况
         *
         * @param openId        openId
         * @param personUnionID personUnionID
         * @param handler       获取http结果的handle对象
         */
        public static void getPurchaseList(String openId, final String personUnionID, final Handler handler) {

            final Map resultMap = new HashMap();

            //获取信息对象
            final Message message = new Message();

            // Both IDs must be present. The token is checked below, but the body sends only these
            // two IDs.
            if (Common.checkError(resultMap, openId, "openId", handler)) return;

            if (Common.checkError(resultMap, personUnionID, "personUnionID", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            } else {


                // The else only wraps the request; the token branch above has already returned.
                String URL = publicURL + URL_GETPURCHASELIST;

                Map<String, Object> body = new HashMap<>();

                body.put("openId", openId);
                body.put("personUnionID", personUnionID);


                JSONObject json = new JSONObject(body);

                Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {

                        //异步请求失败
                        resultMap.put("returnCode", "999999");
                        // The failure result does not echo openId or personUnionID, while a parsed
                        // reply does.
                        resultMap.put("returnMsg", "网络错误");
                        resultMap.put("errorCode", "999999");
                        resultMap.put("errorMsg", "网络错误");

                        message.obj = resultMap;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            //异步返回报文
                            List<Map<String, Object>> listMap = HRJsonUtils.getListMap(response);
                            // As in getProductList, only the first list element is read. An empty
                            // list or a missing key throws, and is reported as a network error.
                            Map<String, Object> stringObjectMap = listMap.get(0);

                            String errorCode = stringObjectMap.get("errorCode").toString();
                            String errorMsg = stringObjectMap.get("errorMsg").toString();


                            String returnCode = stringObjectMap.get("returnCode").toString();
                            String returnMsg = stringObjectMap.get("returnMsg").toString();


                            // 当returnCode不为000000时，只返回状态
                            if (!returnCode.equals("000000")) {

                                //直接返回状态

                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);


                            } else {

                                // All fourteen fields are read before anything is put into
                                // resultMap. If one is missing, resultMap stays empty until
                                // onFailure fills in the error codes.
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


                                // productMap holds the product fields and, further down, a nested
                                // list of investment cards.
                                Map productMap = new HashMap();

                                //产品代码
                                productMap.put("productCode", productCode);

                                //产品名称
                                productMap.put("productName", productName);

                                //确定份额
                                productMap.put("confirmBalance", confirmBalance);

                                //待确认份额
                                productMap.put("submitBalance", submitBalance);

                                //可用余额
                                productMap.put("redemptionVol", redemptionVol);

                                //产品类型
                                productMap.put("productType", productType);

                                //预计收益
                                productMap.put("eStimateTotalIncom", eStimateTotalIncom);

                                //昨日收益
                                productMap.put("yesterdayIncome", yesterdayIncome);

                                //分红类型
                                productMap.put("dividendType", dividendType);

                                //累计收益
                                productMap.put("totalIncome", totalIncome);

                                //产品交易状态
                                productMap.put("status", status);


                                //构建投资卡列表
                                List<Map> investCardList = new ArrayList<>();

                                //建立新map
                                Map investCardMap = new HashMap();

                                //卡号
                                investCardMap.put("payAccNo", payAccNo);

                                //银行卡名称
                                investCardMap.put("payBankName", payBankName);

                                //账户类型
                                investCardMap.put("accType", accType);


                                //添加到当前的投资卡列表中
                                investCardList.add(investCardMap);

                                // investCardList always holds a single card, built from the
                                // top-level payAccNo, payBankName and accType.
                                productMap.put("investCardList", investCardList);


                                // myProList always has one entry, built from the first element of
                                // the reply list.
                                List<Map> myProList = new ArrayList<>();

                                //添加到list
                                myProList.add(productMap);

                                resultMap.put("myProList", myProList);
                                resultMap.put("returnCode", returnCode);
                                resultMap.put("returnMsg", returnMsg);
                                resultMap.put("errorCode", errorCode);
                                resultMap.put("errorMsg", errorMsg);

                            }

                            // openId and personUnionID are echoed in every outcome that reaches
                            // this line.
                            resultMap.put("openId", openId);
                            resultMap.put("personUnionID", personUnionID);


                            message.obj = resultMap;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(null, e);
                        }
                    }
                });

            }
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

                // With a token stored, the seven checks below run in order, and the Message is
                // created only after all of them pass.
                final Map resultMap = new HashMap();

                // queryUUID and tranType are checked first. For example, an empty queryUUID is
                // reported even when securityContent is also empty.
                if (Common.checkError(resultMap, queryUUID, "queryUUID", handler))
                    return;
                if (Common.checkError(resultMap, tranType, "tranType", handler))
                    return;
                // securityContent, tranDetail and queryResult must be non-null, because toString
                // is called on them before the emptiness check.
                if (Common.checkError(resultMap, securityContent.toString(), "securityContent", handler))
                    return;
                if (Common.checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
                    return;
                // The checks do not follow the parameter order: tranDetail is checked before
                // queryResult.
                if (Common.checkError(resultMap, queryResult.toString(), "queryResult", handler))
                    return;
                if (Common.checkError(resultMap, tranPassword, "tranPassword", handler))
                    return;
                if (Common.checkError(resultMap, tranPasswordTwo, "tranPasswordTwo", handler))
                    return;
                final Message message = new Message();

                // The path is written inline under the security prefix rather than taken from the
                // constants above.
                String URL = publicURL + "/sdk/security/resetpwd";
                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                // openID comes from the value getUserIDs stored, so that call must have succeeded
                // first.
                body.put("openID", hrInfo.getOpenId());
                body.put("tranType", tranType);
                // The three objects go into the body as objects, not as their toString text, so
                // fastjson writes out their structure.
                body.put("securityContent", securityContent);
                body.put("queryResult", queryResult);
                body.put("tranDetail", tranDetail);
                body.put("queryUUID", queryUUID);
                body.put("tranPassword", tranPassword);
                body.put("tranPasswordTwo", tranPasswordTwo);
                JSONObject json = new JSONObject(body);

                Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        // The failure result carries only the four code fields, so the passwords
                        // never enter the result map.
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

                            // Both branches copy the same four fields, so a handler must read
                            // returnCode to tell success from an error reported by the server.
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
                            onFailure(null, e);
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

                if (Common.checkError(resultMap, queryUUID, "queryUUID", handler))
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

                // The path is inline, like the other security calls.
                String URL = publicURL + "/sdk/security/sendSecurityMsgCode";
                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                // queryUUID is sent as given; it is the value getSecurity returns under the same
                // key.
                body.put("queryUUID", queryUUID);
                // The stored openID is sent as-is. If getUserIDs never succeeded, it is null.
                body.put("openID", hrInfo.getOpenId());
                JSONObject json = new JSONObject(body);

                Common.request(POST, json.toJSONString(), URL, new HRCallback() {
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

                            // Each branch sends the message itself, so a parsed reply leads to one
                            // send whichever code it carries.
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
                            onFailure(null, e);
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
                // openID here is the caller's argument, not the stored value that
                // sendSecurityMsgCode and resetpwd send.
                if (Common.checkError(resultMap, openID, "openID", handler))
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
                // The path is inline under the security prefix.
                String URL = publicURL + "/sdk/security/getRandomNumber";

                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                body.put("openID", openID);
                JSONObject json = new JSONObject(body);

                Common.request(POST, json.toJSONString(), URL, new HRCallback() {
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
                                // number and random are copied from the reply as strings and are
                                // present only on success. An error result has neither key.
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
                            onFailure(null, e);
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

                if (Common.checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
                    return;

                // tranType is checked after tranDetail. With both empty, tranDetail is the one
                // reported.
                if (Common.checkError(resultMap, tranType, "tranType", handler))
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
                // The path is inline under the security prefix.
                String URL = publicURL + "/sdk/security/getSecurity";

                Map<String, Object> body = new HashMap<>();
                body.put("appID", hrInfo.getAppId());
                body.put("appAccessToken", hrInfo.getAccessToken());
                // tranDetail goes into the body as an object, as in resetpwd.
                body.put("tranDetail", tranDetail);
                body.put("tranType", tranType);

                JSONObject json = new JSONObject(body);

                Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        // When onFailure is reached through the catch below, the trace is printed
                        // twice: once in the catch and once here.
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
                                // The four code fields are already in resultMap before this parse.
                                // If the parse throws, onFailure overwrites those four keys with
                                // the network-error values.
                                String queryResult = mapStr.get("queryResult");
                                // queryResult is a JSON array string that must have at least two
                                // entries, because indices 0 and 1 are read. Fewer entries throw,
                                // which is reported as a network error.
                                List<Map<String, Object>> listMap = HRJsonUtils.getListMap(queryResult);
                                // For example, a queryResult of
                                // [{method:"q",question:"Q?"},{method:"s",phoneNumber:"P"}] puts
                                // "s"→"P" and "q"→"Q?" into the result.
                                String method = listMap.get(0).get("method").toString();
                                String question = listMap.get(0).get("question").toString();
                                String method1 = listMap.get(1).get("method").toString();
                                String phoneNumber = listMap.get(1).get("phoneNumber").toString();
                                String queryUUID = mapStr.get("queryUUID");
                                // The method values become result keys, so a handler must know
                                // them to find the question and phone number. If both methods are
                                // equal, the question is put second and replaces the phone number.
                                resultMap.put(method1, phoneNumber);
                                resultMap.put(method, question);
                                // The raw queryResult text is returned too. resetpwd and
                                // openOrderPay each take a queryResult argument.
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
                            // tranType is echoed next to tranDetail, so the handler can match this
                            // reply to its request.
                            resultMap.put("tranType", tranType);
                            message.obj = resultMap;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(null, e);
                        }

                    }
                });
            }

        }
    }

    /**
     * 支付
     */
    public static class Pay {
        /**
         * 支付 [非必须调用]调用此支付功能可以拉起支付界面
         *
         * @param openId         openId
         * @param personUnionID  personUnionID
         * @param mchName        商户名称
         * @param mchID          商户号
         * @param outTradeNo     outTradeNo
         * @param body           body
         * @param detail         detail
         * @param random         随机数
         * @param sign           签名
         * @param attach         attach
         * @param confirmOrder   confirmOrder
         * @param totalFee       totalFee
         * @param paidAmount     paidAmount
         * @param unpaidAmount   unpaidAmount
         * @param limitPay       limitPay
         * @param feeType        feeType
         * @param goodsTag       goodsTag
         * @param timeValid      timeValid
         * @param deviceInfo     deviceInfo
         * @param autoFillMap    autoFillMap
         * @param callbackMap    callbackMap
         * @param activity       Activity
         * @param handler        获取http结果的handle对象
         */
        public static void orderPay(String openId, final String personUnionID, String mchName, String mchID, final String outTradeNo, String body, String detail, String random, String sign, String attach, String confirmOrder, String totalFee, String paidAmount, String unpaidAmount, String limitPay, String feeType, String goodsTag, String timeValid, String deviceInfo, Map autoFillMap, Map callbackMap, Activity activity, final Handler handler) {

            final Map resultMap = new HashMap();

            final Message message = new Message();

            // body, limitPay, feeType and deviceInfo are not checked here. Empty limitPay and
            // feeType get defaults further down; body and deviceInfo pass through as given.
            if (Common.checkError(resultMap, openId, "openId", handler)) return;

            // The merchant and order checks run in this fixed order, and only the first empty
            // value is reported.
            if (Common.checkError(resultMap, mchName, "mchName", handler)) return;

            if (Common.checkError(resultMap, mchID, "mchID", handler)) return;

            if (Common.checkError(resultMap, outTradeNo, "outTradeNo", handler)) return;

            if (Common.checkError(resultMap, detail, "detail", handler)) return;

            if (Common.checkError(resultMap, random, "random", handler)) return;

            if (Common.checkError(resultMap, sign, "sign", handler)) return;

            if (Common.checkError(resultMap, attach, "attach", handler)) return;

            // Amounts arrive as strings, and nothing in this method parses them. They go into
            // TradeDataMap as given.
            if (Common.checkError(resultMap, totalFee, "totalFee", handler)) return;

            if (Common.checkError(resultMap, paidAmount, "paidAmount", handler)) return;

            if (Common.checkError(resultMap, confirmOrder, "confirmOrder", handler)) return;

            if (Common.checkError(resultMap, detail, "detail", handler)) return;

            if (Common.checkError(resultMap, unpaidAmount, "unpaidAmount", handler)) return;

            if (Common.checkError(resultMap, goodsTag, "goodsTag", handler)) return;

            if (Common.checkError(resultMap, timeValid, "timeValid", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;


            }

            // The network check happens before anything is built, so an offline call registers no
            // receiver and starts no screen.
            if (!Common.isInternet(activity)) {

                //非联网状态
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "网络错误");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "网络错误");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;


            } else {
                //联网状态


                Map TradeDataMap = new HashMap();


                // TradeDataMap collects the order fields that reach the screen as one JSON string
                // under the TradeDataMap extra.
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
                // limitPay and feeType are put as given first. The default steps below replace
                // them only when empty.
                TradeDataMap.put("limitPay", limitPay);
                TradeDataMap.put("feeType", feeType);
                TradeDataMap.put("goodsTag", goodsTag);
                TradeDataMap.put("timeValid", timeValid);
                TradeDataMap.put("deviceInfo", deviceInfo);
                // random and sign go into the trade data as well as into their own intent extras.
                TradeDataMap.put("random", random);
                TradeDataMap.put("sign", sign);

                // This put overwrites the caller's feeType. For example, null or "" becomes "CNY",
                // while any other value stays as given.
                if (feeType == null || TextUtils.isEmpty(feeType)) {
                    //不用用户传值，系统自带有默认值
                    TradeDataMap.put("feeType", "CNY");
                }

                // This put overwrites the caller's limitPay. For example, null or "" becomes "01";
                // any other value is kept.
                if (limitPay == null || TextUtils.isEmpty(limitPay)) {
                    //不用用户传值，系统自带有默认值
                    TradeDataMap.put("limitPay", "01");
                }

                //不用用户传值，系统自带有默认值
                TradeDataMap.put("acctType", "01");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("backUrl", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("bankCardNo", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("bankName", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("discountFee", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("openID", hrInfo.getOpenId());
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("payFee", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("personUnionID", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("spbillCreateIp", "");
                //不用用户传值，系统自带有默认值
                TradeDataMap.put("tradeType", "03");


                // The JSON is built after the defaults are applied, so it already contains them.
                JSONObject TradeDataMapJson = new JSONObject(TradeDataMap);
                //建立autoFill Data的json数据
                JSONObject autoFillMapJson = new JSONObject(autoFillMap);


                // orderPayUrl comes only from a successful approveDev. This check runs before the
                // receiver is registered, so an empty URL starts nothing.
                if (hrInfo.getOrderPayUrl() == null || TextUtils.isEmpty(hrInfo.getOrderPayUrl())) {
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "URL地址为空");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "URL地址为空");

                    message.obj = resultMap;
                    handler.sendMessage(message);
                    return;
                }


                // The stored order-pay URL is passed to SecurityActivity as the URL extra.
                String URL = hrInfo.getOrderPayUrl();

                Intent intent = new Intent(activity, SecurityActivity.class);

                // random and sign go both as their own extras and inside TradeDataMap.
                intent.putExtra("random", random);
                // The extras carry random and sign exactly as the caller passed them.
                intent.putExtra("sign", sign);
                intent.putExtra("URL", URL);
                intent.putExtra("appID", hrInfo.getAppId());
                // The openID extra is also the stored value from getUserIDs, not the openId
                // argument.
                intent.putExtra("openID", hrInfo.getOpenId());
                // The stored token is copied into the intent when the screen opens, like appID
                // above.
                intent.putExtra("accessToken", hrInfo.getAccessToken());
                //个人联合ID
                intent.putExtra("personUnionID", personUnionID);
                //autofill trade data
                intent.putExtra("TradeDataMap", TradeDataMapJson.toJSONString());
                // autoFillData carries the caller's autoFillMap as JSON text. TradeDataMap sets
                // personUnionID to an empty string, so the screen gets the real value only from
                // the personUnionID extra.
                intent.putExtra("autoFillData", autoFillMapJson.toJSONString());

                // On this path no message is sent here. The screen's result arrives through the
                // receiver registered for orderPayHR.
                startScreen(activity, intent, "orderPayHR", handler);

            }
        }

        /**
         * queryResult, securityContent and tranDetail must be non-null, because toString is called
         * on them before the emptiness checks. discountList is not checked and may be null.
         */
        public static void openOrderPay(Object discountList, Object queryResult, String queryUUID,
                                        String random, String sign, Object securityContent,
                                        Object tranDetail, String tranType, Handler handler) {

        // Not declared final but never reassigned, so the anonymous callback below can still
        // capture them.
        Map resultMap = new HashMap();
        Message message = new Message();

        // queryResult is checked first, and the token check comes only after all seven arguments
        // pass.
        if (Common.checkError(resultMap, queryResult.toString(), "queryResult", handler))
            return;
        if (Common.checkError(resultMap, queryUUID, "queryUUID", handler))
            return;
        if (Common.checkError(resultMap, random, "random", handler))
            return;
        if (Common.checkError(resultMap, sign, "sign", handler))
            return;
        if (Common.checkError(resultMap, securityContent.toString(), "securityContent", handler))
            return;
        if (Common.checkError(resultMap, tranDetail.toString(), "tranDetail", handler))
            return;
        if (Common.checkError(resultMap, tranType, "tranType", handler))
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

        // The path is inline under the pay prefix; it is not one of the URL constants.
        String URL = publicURL + "/sdk/pay/orderPay";
        // discountList is put even when null, and the three objects go in as objects, not as their
        // toString text.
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

        Common.request(POST, json.toJSONString(), URL, new HRCallback() {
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

                    // Both branches copy the same code fields, so the code fields alone tell
                    // success from failure.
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
                    onFailure(null, e);
                }
            }
        });

    }

        /**
         * 订单查询 [可选调用]支付订单之后，可查询此订单的最新状态。
         *
         * @param mchID        支付成功后返回
         * @param outTradeNo   outTradeNo
         * @param payID        支付成功后返回
         * @param deviceInfo   deviceInfo
         * @param handler      handler
         */
        public static void orderQuery(String mchID, final String outTradeNo, String payID, String deviceInfo, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();


            // mchID, outTradeNo and payID must be present; deviceInfo is optional.
            if (Common.checkError(resultMap, mchID, "mchID", handler)) return;

            if (Common.checkError(resultMap, outTradeNo, "outTradeNo", handler)) return;

            if (Common.checkError(resultMap, payID, "payID", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            }


            // The token check above must pass before this address is built.
            String URL = publicURL + URL_ORDERQUERY;

            Map<String, Object> body = new HashMap<>();

            //请求参数

            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            // payID comes from a successful payment. This query sends it together with the
            // merchant and order numbers.
            body.put("payID", payID); // 支付ID
            body.put("mchID", mchID); // 商户号
            body.put("outTradeNo", outTradeNo); // 一次付款单号
            // deviceInfo is not checked and is sent as given, null included.
            body.put("deviceInfo", deviceInfo);


            JSONObject json = new JSONObject(body);


            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {


                    //异步请求失败
                    resultMap.put("returnCode", "999999");
                    resultMap.put("returnMsg", "网络错误");
                    resultMap.put("errorCode", "999999");
                    resultMap.put("errorMsg", "网络错误");


                    // The failure result echoes no IDs, so a handler must keep its own copy of the
                    // inputs to match a failed query.
                    message.obj = resultMap;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(String response) {

                    try {
                        //异步返回报文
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

                            // These locals shadow the parameters, so the map reports payID,
                            // outTradeNo and mchID as the server returned them, not as they were
                            // sent.
                            String payID = mapStr.get("payID");
                            String outTradeNo = mapStr.get("outTradeNo");
                            String mchID = mapStr.get("mchID");
                            // Each field comes from the reply through get, so a missing one is
                            // reported as null and does not fail the call.
                            String totalFee = mapStr.get("totalFee");
                            String timeValid = mapStr.get("timeValid");
                            String timeStart = mapStr.get("timeStart");
                            String timeEnd = mapStr.get("timeEnd");
                            String tradeState = mapStr.get("tradeState");
                            // This local String from the reply hides the request map named body in
                            // the enclosing method.
                            String body = mapStr.get("body");
                            String detail = mapStr.get("detail");
                            String feeType = mapStr.get("feeType");
                            String confirmOrder = mapStr.get("confirmOrder");
                            String goodsTag = mapStr.get("goodsTag");
                            String limitPay = mapStr.get("limitPay");


                            //总金额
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
                        //解析json失败  服务器端的返回异常

                        e.printStackTrace();
                        onFailure(null, e);
                    }


                }
            });
        }

        /**
         * 订单关闭 [可选调用]用户支付订单之后，可以关闭此订单
         *
         * @param mchID          商户ID
         * @param outTradeNo     outTradeNo
         * @param payID          支付成功后返回
         * @param handler        获取http结果的handle对象
         */
        public static void orderClose(String mchID, String outTradeNo, String payID, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // The same three IDs as orderQuery are required, in the same order.
            if (Common.checkError(resultMap, mchID, "mchID", handler)) return;

            if (Common.checkError(resultMap, outTradeNo, "outTradeNo", handler)) return;

            if (Common.checkError(resultMap, payID, "payID", handler)) return;


            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {

                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            }


            // The token check above must pass before this address is built.
            String URL = publicURL + URL_ORDERCLOSE;

            Map<String, Object> body = new HashMap<>();

            //请求参数

            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("payID", payID); // 支付ID
            body.put("mchID", mchID); // 商户号
            body.put("outTradeNo", outTradeNo); // 一次付款单号
            // This request always sends deviceInfo as an empty string.
            body.put("deviceInfo", "");


            JSONObject json = new JSONObject(body);

            // The callback fills the shared result map, and every path ends in one send of the
            // message.
            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {


                    //异步请求失败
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
                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);


                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");


                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");


                        // Only a success reply has its IDs copied; an error reply reports just the
                        // code fields.
                        if (returnCode.equals("000000")) {


                            // These locals shadow the parameters, so the IDs in the result are the
                            // server's values, not the request's.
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

                            // The error branch adds no IDs, so the result is the same shape as a
                            // failure.
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);

                        }


                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        //解析json失败  服务器端的返回异常

                        e.printStackTrace();
                        onFailure(null, e);
                    }


                }
            });
        }

        /**
         * 申请退款 [可选调用]用户支付订单后，可执行退款操作，将金额退款到相应的银行卡
         *
         * @param mchID        商户ID
         * @param outTradeNo   outTradeNo
         * @param payID        支付成功后返回
         * @param outRefundID  商户退款单号
         * @param payFee       原订单总金额
         * @param refundFee    退款金额
         * @param refundRemark 退款单备注
         * @param handler      获取http结果的handle对象
         */
        public static void refundreQuest(String mchID, String outTradeNo, String payID, String outRefundID, String payFee, String refundFee, String refundRemark, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // Seven arguments are required, refundRemark included, and they are checked in
            // parameter order.
            if (Common.checkError(resultMap, mchID, "mchID", handler)) return;

            if (Common.checkError(resultMap, outTradeNo, "outTradeNo", handler)) return;

            if (Common.checkError(resultMap, payID, "payID", handler)) return;

            if (Common.checkError(resultMap, outRefundID, "outRefundID", handler)) return;

            if (Common.checkError(resultMap, payFee, "payFee", handler)) return;

            if (Common.checkError(resultMap, refundFee, "refundFee", handler)) return;

            if (Common.checkError(resultMap, refundRemark, "refundRemark", handler)) return;

            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {
                //没有ToKen先获取ToKen
                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            }


            String URL = publicURL + URL_REFUNDREQUEST;

            Map<String, Object> body = new HashMap<>();

            //请求参数

            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("payID", payID); // 支付ID
            body.put("mchID", mchID); // 商户号
            body.put("outTradeNo", outTradeNo); // 一次付款单号
            // deviceInfo is fixed to an empty string here, as in orderClose and refundQuery.
            body.put("deviceInfo", "");
            body.put("outRefundID", outRefundID); // 商户退款单号
            body.put("payFee", payFee); // 原订单总金额
            // Both fees go as the caller's strings. This method makes no comparison between the
            // refund and the original amount.
            body.put("refundFee", refundFee); // 退款金额
            body.put("refundRemark", refundRemark);

            JSONObject json = new JSONObject(body);

            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    //异步请求失败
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
                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);


                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");


                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");


                        if (returnCode.equals("000000")) {

                            // These locals shadow the parameters, so refundRemark and the other
                            // fields in the result come from the server's reply.
                            String payID = mapStr.get("payID");
                            String outTradeNo = mapStr.get("outTradeNo");
                            String mchID = mapStr.get("mchID");

                            // refundID exists only in the reply; refundQuery later takes it as an
                            // argument.
                            String outRefundID = mapStr.get("outRefundID");
                            String refundID = mapStr.get("refundID");
                            String feeType = mapStr.get("feeType");
                            // The result reports the reply's totalFee, a key this method does not
                            // send. The payFee argument has no key in the result.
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

                            // An error reply carries only the code fields, as in the other pay
                            // calls.
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);

                        }


                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        //解析json失败  服务器端的返回异常

                        e.printStackTrace();
                        onFailure(null, e);
                    }


                }
            });
        }

        /**
         * 退款查询 [非必须调用]用户支付订单后，可查询退款状态
         *
         * @param mchID        支付成功后返回
         * @param outTradeNo   outTradeNo 需要退款的二次交易号
         * @param payID        支付成功后返回
         * @param outRefundID  outRefundID 申请退款时候填写的退款单号
         * @param refundID     refundID 申请退款返回的refundID
         * @param handler      获取http结果的handle对象
         */
        public static void refundQuery(String mchID, String outTradeNo, String payID, String outRefundID, String refundID, final Handler handler) {

            final Map resultMap = new HashMap();
            //返回主界面的返回码属性
            final Message message = new Message();

            // mchID, outTradeNo and payID are checked first, before the refund identifier.
            if (Common.checkError(resultMap, mchID, "mchID", handler)) return;

            if (Common.checkError(resultMap, outTradeNo, "outTradeNo", handler)) return;

            if (Common.checkError(resultMap, payID, "payID", handler)) return;

            // refundID is not checked and may be sent as null. outRefundID is the only refund
            // identifier that must be set.
            if (Common.checkError(resultMap, outRefundID, "outRefundID", handler)) return;

            //验证是否已经使用appAccessToken了 否则提示用户
            if (!isSetAccessToken()) {

                resultMap.put("returnCode", "999999");
                resultMap.put("returnMsg", "请先获取accessToken");
                resultMap.put("errorCode", "999999");
                resultMap.put("errorMsg", "没有accessToken");

                message.obj = resultMap;
                handler.sendMessage(message);
                return;

            }


            // The token check above must pass before this address is built.
            String URL = publicURL + URL_REFUNDQUERY;

            Map<String, Object> body = new HashMap<>();

            //请求参数

            body.put("appAccessToken", hrInfo.getAccessToken()); // appAccessToken
            body.put("appID", hrInfo.getAppId()); // 类IOS的系统ID
            body.put("payID", payID); // 支付ID
            body.put("mchID", mchID); // 商户号
            body.put("outTradeNo", outTradeNo); // 一次付款单号
            body.put("deviceInfo", "");
            // refundID is the value refundreQuest returned. It is sent as given, null included.
            body.put("refundID", refundID); // 申请退款返回的refundID
            body.put("outRefundID", outRefundID); // 申请退款时候填写的退款单号


            JSONObject json = new JSONObject(body);

            Common.request(POST, json.toJSONString(), URL, new HRCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    //异步请求失败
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

                        //异步返回报文
                        Map<String, String> mapStr = HRJsonUtils.getMapStr(response);

                        String errorCode = mapStr.get("errorCode");
                        String errorMsg = mapStr.get("errorMsg");


                        String returnCode = mapStr.get("returnCode");
                        String returnMsg = mapStr.get("returnMsg");


                        if (returnCode.equals("000000")) {

                            // These locals shadow the parameters, so every ID in the result is
                            // taken from the server's reply.
                            String payID = mapStr.get("payID");
                            String outTradeNo = mapStr.get("outTradeNo");
                            String mchID = mapStr.get("mchID");

                            String refundID = mapStr.get("refundID");
                            String outRefundID = mapStr.get("outRefundID");
                            String feeType = mapStr.get("feeType");
                            String totalFee = mapStr.get("totalFee");
                            String refundRemark = mapStr.get("refundRemark");
                            // refundState appears only in this result among the pay calls, and it
                            // is null when the reply omits it.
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

                            // An error reply carries only the code fields, with no IDs echoed.
                            resultMap.put("returnCode", returnCode);
                            resultMap.put("returnMsg", returnMsg);
                            resultMap.put("errorCode", errorCode);
                            resultMap.put("errorMsg", errorMsg);

                        }


                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        //解析json失败  服务器端的返回异常

                        e.printStackTrace();
                        onFailure(null, e);
                    }


                }
            });
        }

    }


}
