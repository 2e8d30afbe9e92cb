/*
 * Wraps android.util.Log behind one process-wide switch, set with setDebug and on by default, that
 * gates the debug and info levels.
 */
package com.bb.lib.util;

import android.util.Log;

/**
 * 日志：debug/info 可由配置页关闭，error 总是输出。
 */
public class Logger {
    private static boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
