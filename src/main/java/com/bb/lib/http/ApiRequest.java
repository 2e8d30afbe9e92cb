/*
 * Both methods build the same client headers (client id, version, user agent, token, device,
 * request id and channel) from AppInfo and AppConfig. They log the URL and headers with the token
 * masked, then configure an OkGo POST tagged with its URL. post returns an Observable with string
 * conversion and falls back to the cache when the request fails. postMultipart returns the
 * unexecuted multipart request, with no caching.
 */
package com.bb.lib.http;

import com.bb.lib.AppConfig;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import rx.Observable;

/**
 * 描述：Http连接
 */
public class ApiRequest {
    public static Observable<Response<String>> post(String url, Map<String, String> params) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-ClientID", "android");
        headers.put("Content-Type", "application/json");
        headers.put("X-ClientVer", AppInfo.getClientVersion());
        headers.put("User-Agent", AppInfo.getUserAgent());
        headers.put("X-TOKEN", AppConfig.getToken());
        headers.put("X-DeviceID", AppInfo.getDeviceId());
        headers.put("X-RequestID", AppInfo.getRequestId());
        headers.put("X-Channel", AppInfo.getChannel());

        //打印测试数据
        StringBuilder jsonParamsBuilder = new StringBuilder();
        Logger.debug("HttpRequest", "url: " + url);
        if(params != null) {
            // Values are concatenated with no separators, in map iteration order, to form the
            // cache key. For {currentPage=1, pageSize=10} the key is the URL plus "110" or "101",
            // depending on HashMap order, and a null value appends "null".
            for(String key : params.keySet()) {
                Logger.debug("HttpRequest","key: " + key + " value: " + params.get(key));
                jsonParamsBuilder.append(params.get(key));
            }
        }
        Logger.debug("HttpRequest", "ClientVer: " +  AppInfo.getClientVersion() +
                " TOKEN: ***" +
                " DeviceID: " + AppInfo.getDeviceId() +
                " RequestID: " + AppInfo.getRequestId() +
                " Channel: " + AppInfo.getChannel());

        return OkGo.<String>post(url)
                .tag(url)
                .headers(headers)
                .params(params)
                .cacheKey(url + jsonParamsBuilder.toString())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new com.lzy.okgo.convert.StringConvert())
                .adapt(new com.lzy.okrx.adapter.ObservableResponse<String>());
    }

    public static PostRequest<String> postMultipart(String url, HttpParams httpParams) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-ClientID", "android");
        headers.put("Content-Type", "application/json");
        headers.put("X-ClientVer", AppInfo.getClientVersion());
        headers.put("User-Agent", AppInfo.getUserAgent());
        headers.put("X-TOKEN", AppConfig.getToken());
        headers.put("X-DeviceID", AppInfo.getDeviceId());
        headers.put("X-RequestID", AppInfo.getRequestId());
        headers.put("X-Channel", AppInfo.getChannel());

        //打印测试数据
        Logger.debug("HttpRequest", "url: " + url);
        Logger.debug("HttpRequest", "ClientVer: " +  AppInfo.getClientVersion() +
                " TOKEN: ***" +
                " DeviceID: " + AppInfo.getDeviceId() +
                " RequestID: " + AppInfo.getRequestId() +
                " Channel: " + AppInfo.getChannel());

        return OkGo.<String>post(url)
                .tag(url)
                .isMultipart(true)
                .headers(headers)
                .params(httpParams)
                .cacheKey(url)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new com.lzy.okgo.convert.StringConvert());
    }
}
