package com.bb.lib.web;

import android.webkit.WebView;

import com.bb.lib.ApiConfig;
import com.bb.lib.AppConfig;
import com.bb.lib.util.AppInfo;

import org.json.JSONObject;

/**
 * Methods are looked up by name from the bridge URL, so their names must not change.
 */
public class JsBridgeApi extends JsBridge {

    public void a(WebView webView, JSONObject params) {

    }

    public void b(WebView webView, JSONObject params) {

    }

    public void c(WebView webView, JSONObject params) {
        // The token and device id go out only when the page currently loaded in the WebView passes
        // isOwnPage.
        if (!isOwnPage(webView.getUrl())) {
            return;
        }
        try {
            // getString throws when jscallback is missing. The catch then ends the call without
            // any reply.
            String callback = params.getString("jscallback");
            if (callback != null && callback.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put("result", "0");
                jo.put("message", "success");
                jo.put("token", AppConfig.getToken());
                jo.put("deviceID", AppInfo.getDeviceId());
                // The callback gets one string argument holding JSON with result, message, token
                // and deviceID.
                callJs(webView, callback, jo.toString());
            }
        } catch (Exception exception) {
        }
    }

    // The token and device id go only to pages of the app's own server: the hosts it opens with the
    // token, and the configured base URL.
    private static boolean isOwnPage(String pageUrl) {
        // Each prefix ends in a slash, so a host that only starts with the same text does not
        // match.
        return pageUrl != null && (pageUrl.startsWith("http://www.app-server.example:8081/")
                || pageUrl.startsWith("http://www.loanapp.example:8081/") || pageUrl.startsWith(ApiConfig.getBaseUrl() + "/"));
    }

}
