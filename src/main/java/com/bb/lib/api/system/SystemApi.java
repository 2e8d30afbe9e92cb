/*
 * Posts system endpoints by joining the base URL, "/api/sys/" and an action, then calling
 * ApiRequest.post.
 */
package com.bb.lib.api.system;

import com.lzy.okgo.model.Response;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;

import java.util.Map;

import rx.Observable;

/**
 * 系统API
 */
public class SystemApi {

    /**
     * 请求系统API
     * @param action 接口路径
     * @param params 请求参数
     */
    public static Observable<Response<String>> request(String action, Map<String, String> params) {
        String url = ApiConfig.getBaseUrl() + "/api/sys/" + action;
        return ApiRequest.post(url, params);
    }

    /**
     * 查询当前版本是否为评审中版本
     */
    public static Observable<Response<String>> isReviewing() {
        // Sends no parameters (a null map); the caller reads the answer from the raw response
        // body.
        return request("clientVer/isReviewing", null);
    }
}
