/*
 * A web page drives this screen. onCreate loads the page with JavaScript on and this object
 * exposed to it, getExtras hands the page the launch extras, and onResult sends back the page's
 * answer and closes the screen. The action field, which a subclass may change, chooses the
 * broadcast action that carries the result.
 */
package com.torvenor.hrsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.torvenor.hrsdk.utils.HRJsonUtils;
import com.torvenor.hrsdk.utils.SerializableMap;

/**
 * Shows the page at the extra "URL". The page reads the other extras through the JavaScript
 * interface "HRSDK" and reports its result there as JSON, which goes back to the caller's
 * receiver as a broadcast under this screen's action.
 */
public class SecurityActivity extends Activity {

    protected String action = "orderPayHR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without JavaScript enabled the page could not call getExtras or onResult on the HRSDK
        // object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "HRSDK");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @JavascriptInterface
    public String getExtras() {
        Bundle extras = getIntent().getExtras();
        JSONObject json = new JSONObject();
        // Every extra except URL is copied in and serialized by fastjson; for example, extras
        // {URL, orderId="42"} yield {"orderId":"42"}.
        for (String key : extras.keySet()) {
            if (!key.equals("URL")) {
                json.put(key, extras.get(key));
            }
        }
        return json.toJSONString();
    }

    @JavascriptInterface
    public void onResult(String result) {
        Intent intent = new Intent(action);
        // Only this app's receiver gets the result.
        intent.setPackage(getPackageName());
        intent.putExtra("map", new SerializableMap(HRJsonUtils.getMapStr(result)));
        sendBroadcast(intent);
        finish();
    }
}
