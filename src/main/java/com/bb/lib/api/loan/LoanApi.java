/*
 * Wraps two loan endpoints under the base URL plus "/api/pdm/" and returns ApiRequest.post's
 * Observable of the string response. The private post joins the path, so each method passes only
 * the endpoint suffix.
 */
package com.bb.lib.api.loan;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 贷款
 */

public class LoanApi {
    private static Observable<Response<String>> post(String url, Map<String, String> params) {
        return ApiRequest.post(ApiConfig.getBaseUrl() + "/api/pdm/" + url, params);
    }

    public static Observable<Response<String>> queryLoanCategory() {
        // Sends no parameters, so ApiRequest logs none and caches the response under the URL
        // alone.
        return post("loanCategory/query", null);
    }

    public static Observable<Response<String>> queryLoanGoods(String categoryId, String city, String currentPage, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("city", city);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);

        return post("loanGoods/query", params);
    }
}
