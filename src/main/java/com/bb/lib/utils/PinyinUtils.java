/*
 * Maps a pinyin string to an upper-case index letter, using "#" as the catch-all bucket.
 */
package com.bb.lib.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 拼音工具。
 */
public class PinyinUtils {

    /** 拼音的首字母（大写）；不是字母时为 "#"。 */
    public static String getFirstLetter(String pinyin) {
        // Character.isLetter also accepts non-Latin letters; the > 'z' check sends those, such as
        // a Chinese character or 'é', to "#", while "beijing" gives "B".
        if (TextUtils.isEmpty(pinyin) || !Character.isLetter(pinyin.charAt(0)) || pinyin.charAt(0) > 'z') {
            return "#";
        }
        return pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
