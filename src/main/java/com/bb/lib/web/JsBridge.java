package com.bb.lib.web;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class JsBridge {

    public JsBridge() {
    }

    public boolean handleUrl(WebView webView, String url) {
        if (url.startsWith("phonegap://")) {
            int start = "phonegap://".length();
            int hashIndex = url.indexOf("#", start);
            if (hashIndex < 0) {
                return true; // no method#params: taken, and nothing happens
            }
            this.dispatch(webView, url.substring(start, hashIndex), url.substring(hashIndex + "#".length()));
            return true;
        }
        return false;
    }

    public void dispatch(WebView webView, String methodName, String params) {
        try {
            // Looks up a public JsBridgeApi method taking (WebView, JSONObject) and invokes it on
            // this, so the call only succeeds when this is a JsBridgeApi; unknown names and any
            // thrown exception end silently.
            Method method = JsBridgeApi.class.getMethod(methodName, WebView.class, JSONObject.class);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(params);
            } catch (Exception e) {
                // keep the empty object when the parameters are not valid JSON
            }
            method.invoke(this, webView, jsonObject);
        } catch (Exception exception) {
            return;
        }
    }

    public void callJs(WebView webView, String function, String argument) {
        // Example: function cb and argument it's give javascript:cb('it\'s'); a null argument
        // becomes the text null.
        webView.loadUrl("javascript:" + function + "('" + escapeJs(argument) + "')");
    }

    public void callJsWithArgs(WebView webView, String function, List<String> args) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:").append(function).append("(");
        int n = 0;
        // Example: arguments a and b give f('a','b'); an empty list gives f().
        while (n < args.size()) {
            stringBuilder.append("'").append(escapeJs(args.get(n))).append("'");
            if (n < args.size() - 1) {
                stringBuilder.append(",");
            }
            ++n;
        }
        webView.loadUrl(stringBuilder.append(")").toString());
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
