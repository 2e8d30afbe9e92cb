/*
 * Builds POST requests for the card goods and bank listing endpoints. Each method packs its string
 * arguments into a map under fixed keys and hands it to post. post prefixes the base URL and
 * "/api/pdm/", and ApiRequest.post sends the request and returns an Observable of the raw string
 * response.
 */
package com.bb.lib.api.creditcard;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 信用卡相关接口
 */

public class CreditCardApi {
    /**
     * Public so callers can reach other pdm endpoints; url is a relative path such as
     * "creditCardGoods/query".
     */
    public static Observable<Response<String>> post(String url, Map<String, String> params) {
        return ApiRequest.post(ApiConfig.getBaseUrl() + "/api/pdm/" + url, params);
    }

    public static Observable<Response<String>> queryCreditCardGoods(String bankId, String isHot, String city, String currentPage, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("bankId", bankId);
        params.put("isHot", isHot);
        params.put("city", city);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);

        return post("creditCardGoods/query", params);
    }

    public static Observable<Response<String>> queryCreditCardBank(String currentPage, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);

        return post("creditCardBank/query", params);
    }

    public static Observable<Response<String>> getCreditCardGoods(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        return post("creditCardGoods/get", params);
    }
}
