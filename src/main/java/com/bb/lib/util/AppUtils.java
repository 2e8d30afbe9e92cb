/*
 * Static helpers that share one piece of app-wide context, taken from App.getInstance, plus two
 * pieces of static state: the last toast and the last accepted click time. Toasts are always
 * created on the main thread, with calls from other threads posted there. Validators are pure
 * checks on strings that return false for null. Date helpers build a new SimpleDateFormat per
 * call, so no formatter is shared between threads.
 */
package com.bb.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.bb.lib.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 常用工具：提示、防连点、尺寸、背景、校验、剪贴板、按类名打开页面、日期。
 */
public class AppUtils {
    /**
     * 500 ms; a click is accepted only when at least this much time has passed since the last
     * accepted one.
     */
    private static final int FAST_CLICK_INTERVAL = 500;
    /**
     * Starts one interval in the past so the very first click is accepted even at elapsed time 0:
     * 0 − (−500) = 500, which is not below 500.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;
    /**
     * Shared across calls so a new toast cancels the one still on screen instead of queueing
     * behind it.
     */
    private static Toast toast;

    public static Context getAppContext() {
        return App.getInstance();
    }

    /** 在主线程显示提示，任何线程都可以调用。 */
    public static void showToast(final Context context, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                // The application context is used so the toast does not keep the caller's activity
                // alive.
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        // The check compares loopers: on the main thread the toast shows before this method
        // returns; from any other thread it is posted and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** 退出时收起还在显示的提示。 */
    public static void cleanUp() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /** 距上次点击不足 500ms 时返回 true，此次点击应忽略（时钟倒回时不算，如测试里每次重置的时钟）。 */
    public static boolean isFastClick() {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so changing the
        // device time does not affect the check.
        long now = SystemClock.elapsedRealtime();
        // E.g. last accepted at 1000: a click at 1300 is fast and leaves lastClickTime unchanged,
        // so a burst of taps is measured from the first one; a click at 1500 gives 500, not below
        // 500, so it is accepted.
        if (now >= lastClickTime && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        // Updated only for accepted clicks.
        lastClickTime = now;
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dpToPxFloat(dp));
    }

    public static float dpToPxFloat(float dp) {
        return dp * getAppContext().getResources().getDisplayMetrics().density;
    }

    /** 从左到右的渐变圆角背景，radius 为像素。 */
    public static Drawable createGradientDrawable(int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        // The radius is applied as pixels with no dp conversion, so callers convert it with dpToPx
        // first.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** 透明底、带描边的圆角背景。 */
    public static Drawable createStrokeDrawable(int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The fill is transparent, so only the stroke is visible.
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** 11 位大陆手机号。 */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must match: a 1, then a digit from 3 to 9, then nine more digits, so
        // "13800000000 " with a trailing space fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 只含字母和数字，且两者都有。 */
    public static boolean isLetterDigit(String text) {
        // Three passes: only ASCII letters and digits, at least one letter, at least one digit;
        // e.g. "abc123" passes, while "abc", "123" and "ab_1" fail.
        return text != null && text.matches("[a-zA-Z0-9]+") && text.matches(".*[a-zA-Z].*") && text.matches(".*\\d.*");
    }

    /** 2 到 15 个汉字，可含间隔号。 */
    public static boolean isValidName(String name) {
        // Ideographs from U+4E00 to U+9FA5 must open and close the name, so the middle dot can
        // appear only inside it.
        return name != null && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,13}[\\u4e00-\\u9fa5]");
    }

    /** 18 位身份证号：出生日期有效，末位校验码正确。 */
    public static boolean isValidIdCard(String idCard) {
        // Seventeen digits, then a digit or an X in either case.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Non-lenient parsing rejects impossible dates that lenient parsing would roll over, such
        // as month 02 day 30; characters 6 to 13 hold the yyyyMMdd part.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight; the sum mod 11 indexes the
        // check table below, e.g. a remainder of 2 picks 'X' and a remainder of 0 picks '1'.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        // The last character is upper-cased, so a lowercase x passes the same as X.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** 页面统计：记入日志。 */
    public static void trackPage(Context context, String page) {
        // Only writes a debug line, so nothing is recorded while Logger's debug output is off.
        Logger.debug("trackPage", page);
    }

    /** 按简单类名打开清单中登记的页面。 */
    public static void startActivityByName(String name) {
        Context context = getAppContext();
        try {
            // GET_ACTIVITIES fills in the activities declared in the manifest.
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                // Matching on "." + name keeps "Main" from matching "OtherMain"; when two packages
                // declare the same simple name, the first one listed starts.
                if (activity.name.endsWith("." + name)) {
                    // The application context is not an activity, so NEW_TASK is needed to start
                    // an activity from it.
                    context.startActivity(new Intent().setClassName(context, activity.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppUtils", e.toString());
        }
        // Reached when nothing matched or the lookup failed; a successful start returns earlier.
        Logger.error("AppUtils", "no activity " + name);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough, since only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 打开应用市场的本应用页面，没有市场时提示。 */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity is null when no installed app handles the market: scheme; checking first
        // avoids the ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            showToast(context, "未找到应用市场");
        }
    }

    public static String getDeviceType(Context context) {
        // The mask pulls out the screen-size bits; large and xlarge both count as "pad".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** from 到 to 相差的天数（字符串），日期解析不了时为空串。 */
    public static String getDayDiff(String from, String to, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // Computed as to minus from, so the result is negative when to is earlier; toDays
            // truncates toward zero, e.g. 36 hours gives 1 and −36 hours gives −1.
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return String.valueOf(TimeUnit.MILLISECONDS.toDays(diff));
        } catch (ParseException e) {
            return "";
        }
    }

    /** 毫秒时间戳（字符串）转 yyyy-MM-dd HH:mm。 */
    public static String formatTime(String millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /** 毫秒时间戳（字符串）转 yyyy-MM-dd。 */
    public static String formatDate(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    private static String format(String millis, String pattern) {
        // Null and empty input both give an empty string.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            // Formats in the device's default time zone, so the same timestamp can show a
            // different hour on another device.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            // Non-numeric input is returned unchanged, e.g. "abc" stays "abc".
            return millis;
        }
    }
}
