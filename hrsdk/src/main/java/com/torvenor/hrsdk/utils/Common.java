/*
 * Every HTTP call goes through request, which builds a form-encoded OkHttp request, enqueues it on
 * the shared client and routes the outcome through mDelivery to the caller's HRCallback.
 * getInstance must run before request, because only the private constructor creates mDelivery and
 * httpClient, and initAppID must first store a non-empty app ID. checkError and isInternet are
 * checks made before sending: checkError posts an error map with code 999999 to the caller's
 * Handler when a field is empty, and isInternet reports whether Wi-Fi or mobile data is connected
 * or connecting.
 */
package com.torvenor.hrsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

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
 * HRSDK's HTTP helpers: the shared OkHttp client, the main-thread Handler that delivers results,
 * and the checks every call makes before it sends anything.
 */
public class Common {
    //设置超时时间(秒)
    private static final long DEFAULT_TIMEOUT = 65L;
    /**
     * request compares the caller's upper-cased method against this value, so "post" and "Post"
     * both select POST.
     */
    private static final String POST = "POST";
    private static final String GET = "GET";

    /**
     * Holds the single instance; later getInstance calls reuse it, along with the client's cookies
     * and connections.
     */
    private static Common ourInstance;
    private static Handler mDelivery;
    private static OkHttpClient httpClient = null;
    private static OkHttpClient.Builder builder;
    /**
     * Stays null until initAppID runs; while it is null or empty, request drops every call.
     */
    private static String appID;

    /**
     * Creates the instance on first use. Its constructor is the only place mDelivery and the
     * client are set.
     */
    public static Common getInstance() {
        if (ourInstance == null) {
            ourInstance = new Common();
        }
        return ourInstance;
    }

    private Common() {
        // Binds result delivery to the main looper, so HRCallback methods always run on the UI
        // thread.
        mDelivery = new Handler(Looper.getMainLooper());
        // The 65-second limit covers only connecting; reads and writes keep OkHttp's own default
        // timeouts.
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

        // Built once; all requests share this client, its connection pool and its cookie store.
        httpClient = builder.build();
    }

    /**
     * Keeps the app ID that request requires. HRSDK stores its own copy on every initWithAppID;
     * this one only on the first.
     */
    public static void initAppID(String appId) {
        appID = appId;
    }

    //    异步请求失败回调
    private static void sendFailResultCallback(final Request request, final Exception e, final HRCallback callback) {
        // With no callback the request still runs, but its outcome is dropped.
        if (callback == null) return;

        // e is the transport IOException or the RuntimeException that carries the error body; it
        // is delivered later on the main thread.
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
                    // Example: a 404 with body "not found" calls onFailure(request,
                    // RuntimeException("not found")). If reading that body fails, only the stack
                    // trace is printed and the callback receives nothing.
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
    public static void request(String method, String json, String servicePath, HRCallback callback) {
        // With no app ID stored, the request is never sent and the callback never fires, so the
        // caller's Handler gets no message at all. Only initWithAppID sets the app ID.
        if (!TextUtils.isEmpty(appID) && appID != null) {
            // The local builder shadows the static OkHttp builder. Any method other than POST,
            // including null or empty, becomes GET, and json is always attached with the
            // form-urlencoded content type.
            Request.Builder builder = new Request.Builder()
                    .url(servicePath)
                    .method(!TextUtils.isEmpty(method) && method.toUpperCase().equals(POST) ? POST : GET, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), json));
            Request request = builder.build();

            execute(request, callback);
        }
    }

    //    参数为空时填充返回的Map
    private static Map returnError(Map resultMap, String errorMsg) {
        // Writes into the caller's own map: both codes become "999999" and both messages become
        // the field name plus a fixed suffix, for example "cardNo为空".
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
    public static boolean checkError(Map resultMap, String msg, String name, Handler handler) {
        // This placeholder only exists so that errorMap always has a returnCode to compare. It is
        // never sent.
        Map checkEmptyResultMap = new HashMap();
        checkEmptyResultMap.put("returnCode", "000000");
        // Only an empty msg can produce 999999. resultMap is then filled and posted as
        // message.obj, and true tells the caller to stop; otherwise resultMap stays untouched and
        // the handler hears nothing.
        Map errorMap = isNull(msg) ? returnError(resultMap, name) : checkEmptyResultMap;
        if (errorMap.get("returnCode").equals("999999")) {
            Message message = new Message();
            message.obj = errorMap;
            // handler must not be null when msg is empty; the message has no what value, so
            // receivers must read obj.
            handler.sendMessage(message);
            return true;
        }
        return false;

    }

    //检测是否有网络
    public static boolean isInternet(Activity activity) {
        boolean wifi = false;
        boolean mobileData = false;
        // Reading network state requires the ACCESS_NETWORK_STATE permission.
        ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        mobileData = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        // The non-short-circuit OR needs both values, which were already read; for example, Wi-Fi
        // off and mobile connecting gives true.
        return wifi | mobileData;
    }
}
