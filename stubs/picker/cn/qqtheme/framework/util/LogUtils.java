// Stand-in for AndroidPicker (cn.qqtheme.framework), which is not served: only what the app calls.
package cn.qqtheme.framework.util;

import android.util.Log;

public class LogUtils {
    /** Logs at verbose level, tagged with the caller's class name. */
    public static void verbose(Object caller, String message) { Log.v(caller.getClass().getSimpleName(), message); }
}
