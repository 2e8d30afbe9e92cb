package com.bb.lib;

import com.bb.lib.util.AppUtils;
import com.bb.lib.util.SpHelper;

/**
 * 接口地址：按 http 中的 type（0 开发，1 测试，2 正式，默认 2）取对应的 http_url_* 字符串资源。
 */
public class ApiConfig {
    private static final int[] URLS = {R.string.http_url_0, R.string.http_url_1, R.string.http_url_2};

    public static String getBaseUrl() {
        int type = SpHelper.getInstance("http").getInt("type", 2);
        // A stored type outside 0..2 falls back to 2 instead of indexing past the array.
        return AppUtils.getAppContext().getString(URLS[type >= 0 && type < URLS.length ? type : 2]);
    }
}
