/*
 * Supplies app and device values as strings, each computed fresh on every call rather than cached.
 * Version values come from the package info of the app's own package, looked up through the
 * application context. The device id falls back to a value kept in the appinfo preferences file,
 * and the request id is newly random on each call.
 */
package com.bb.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.channel.reader.util.ChannelUtils;

import java.util.UUID;

/**
 * 应用与设备信息，随每个请求的头发送。
 */
public class AppInfo {

    private static PackageInfo packageInfo() {
        Context context = AppUtils.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is the running app's own, so the checked exception is wrapped
            // and thrown instead of being turned into a default value.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /** 版本号（整数的字符串），与服务器的 version 比较。 */
    public static String getVersionCode() {
        // The integer is turned into text, e.g. versionCode 12 becomes "12".
        return String.valueOf(packageInfo().versionCode);
    }

    public static String getClientVersion() {
        return getVersionName();
    }

    public static String getUserAgent() {
        // Built from release, model and version name, e.g. release 9, model X and version 1.2.0
        // give "android/9 (X) 1.2.0".
        return "android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ") " + getVersionName();
    }

    /** ANDROID_ID，取不到时为首次生成并保存的随机号。 */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SpHelper prefs = SpHelper.getInstance("appinfo");
            // SpHelper.getString gives an empty string rather than null for a missing key, so the
            // isEmpty call below cannot hit a null.
            id = prefs.getString("deviceId");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                // Stored so that later calls return this same id instead of making a new random
                // one each time.
                prefs.put("deviceId", id);
            }
        }
        return id;
    }

    /** 每个请求一个新的编号。 */
    public static String getRequestId() {
        return UUID.randomUUID().toString();
    }

    public static String getChannel() {
        return ChannelUtils.getChannel(AppUtils.getAppContext());
    }
}
