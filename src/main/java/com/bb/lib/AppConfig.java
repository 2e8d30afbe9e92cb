/*
 * Holds shared static values that are read and written across the app, and builds addresses for
 * the app's own pages from the stored login token.
 */
package com.bb.lib;

import android.net.Uri;
import android.webkit.URLUtil;

import com.bb.lib.util.AppInfo;
import com.bb.lib.util.SpHelper;

/**
 * 全局状态：网络状态、城市、定位，以及登录令牌。
 */
public class AppConfig {
    /** 网络状态：小于等于 0 为无网络，1 为 WIFI，2 为移动网络。由 App 按系统的连接状态写入。 */
    public static int networkState = 1;
    /** 当前城市（不带“市”），定位或选择城市后写入。 */
    public static String cityName = "";
    /**
     * Coordinates are kept as strings, empty until a location is stored.
     */
    public static String latitude = "";
    public static String longitude = "";

    /** 登录后保存在 login 中的 token，未登录时为空串。 */
    public static String getToken() {
        return SpHelper.getInstance("login").getString("token");
    }

    public static boolean isValidUrl(String url) {
        // Accepts only http or https addresses whose host can be parsed. Null is rejected.
        return url != null && URLUtil.isNetworkUrl(url) && Uri.parse(url).getHost() != null;
    }

    /** 自家页面的地址：需要时带上 token 和设备号。 */
    public static String buildUrl(String url, boolean withToken) {
        if (!withToken) {
            return url;
        }
        // Existing query parameters are kept, and the two new ones are appended after them, with
        // their values encoded by Uri.Builder.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("token", getToken())
                .appendQueryParameter("deviceId", AppInfo.getDeviceId())
                .build().toString();
    }
}
