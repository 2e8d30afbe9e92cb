/*
 * Sends the version check and device calls (push registration, activation, and wake-up with
 * location) as POSTs through ApiRequest.post. Unlike the other API classes, post here adds only
 * the base URL, so each method passes a full path starting with "/api/". The services differ by
 * path prefix (sys, ms, crm).
 */
package com.bb.lib.api.sys;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 版本更新及设备相关接口
 */

public class SysApi {

    /**
     * url must start with "/" because it is appended directly to the base URL.
     */
    public static Observable<Response<String>> post(String url,
                                        Map<String, String> params) {
        return ApiRequest.post(ApiConfig.getBaseUrl() + url, params);
    }

    /**
     * 获取最新版本信息
     */
    public static Observable<Response<String>> getLatestClientVersion() {
        // Null params means no body fields and a cache key equal to the full URL.
        return post("/api/sys/clientVer/getNew", null);
    }

    /**
     * 注册推送设备
     *
     * @param registrationId 推送注册ID
     */
    public static Observable<Response<String>> registerDevice(String registrationId) {
        Map<String, String> params = new HashMap<>();
        params.put("registrationId", registrationId);

        return post("/api/ms/push/registerDevice", params);
    }

    /**
     * 激活设备
     *
     * @param longitude 地球经度
     * @param latitude  地球纬度
     * @param userAgent 用户代理
     * @param screen    手机屏幕分辨率
     */
    public static Observable<Response<String>> activateDevice(String longitude,
                                                  String latitude, String userAgent, String screen) {
        // Coordinates and screen arrive as preformatted strings; this method does no parsing or
        // validation.
        Map<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("userAgent", userAgent);
        params.put("screen", screen);

        return post("/api/crm/device/activate", params);
    }

    /**
     * 设备唤醒
     *
     * @param longitude 地球经度
     * @param latitude  地球纬度
     */
    public static Observable<Response<String>> wakeDevice(String longitude,
                                              String latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        return post("/api/crm/device/wake", params);
    }
}
