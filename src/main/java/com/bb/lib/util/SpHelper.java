/*
 * Wraps one named, private SharedPreferences file. getInstance builds a new wrapper on every call,
 * but wrappers made with the same name read and write the same file. put picks the typed setter
 * from the value's runtime class.
 */
package com.bb.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字取的 SharedPreferences；getString 取不到时返回空串，不返回 null。
 */
public class SpHelper {
    private final SharedPreferences prefs;

    private SpHelper(String name) {
        prefs = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance(String name) {
        return new SpHelper(name);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Boolean, Integer and Long keep their types; anything else, such as a Float, is stored as
        // its string form, e.g. 1.5f becomes "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value goes to putString as null, which the platform treats as removing the
            // key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        String value = prefs.getString(key, defValue);
        // Falls back to defValue if the lookup still yields null, as when the caller passes a null
        // default.
        return value == null ? defValue : value;
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false; a key stored as another type throws ClassCastException.
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void clear() {
        // Removes every key in this named file only.
        prefs.edit().clear().apply();
    }
}
