package com.bb.lib.web;

import android.webkit.WebView;

import com.bb.lib.AppConfig;
import com.bb.lib.util.AppInfo;

import org.json.JSONObject;

/**
 * Methods are looked up by name from the bridge URL, so their names must not change.
 */
public class JsBridgeApi extends JsBridge {

    public void a(WebView webView, JSONObject jSONObject) {

    }

    public void b(WebView webView, JSONObject jSONObject) {

    }

    public void c(WebView webView, JSONObject jSONObject) {
        try {
            String callback = jSONObject.getString("jscallback");
            if (callback != null && callback.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put("result", "0");
                jo.put("message", "success");
                jo.put("token", AppConfig.getToken());
                jo.put("deviceID", AppInfo.getDeviceId());
                callJs(webView, callback, jo.toString());
            }
        } catch (Exception exception) {
        }
    }

}
