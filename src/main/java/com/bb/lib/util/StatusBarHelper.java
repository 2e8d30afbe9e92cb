/*
 * Two independent window tweaks, each applied to the activity passed in.
 */
package com.bb.lib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容画到状态栏下，由布局里的状态栏视图着色。
 */
public class StatusBarHelper {

    public static void initStatusBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 状态栏文字用浅色，衬在彩色标题栏上。 */
    public static void initStatusBarMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clears only the light-bar bit and keeps every other visibility flag, so the status icons
        // go back to light.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
