/*
 * Sends a name and ID card number to the real-name auth endpoint under the base URL plus
 * "/api/crm/realname/" through ApiRequest.post, and returns its Observable of the string response.
 */
package com.bb.lib.api.realname;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 实名认证API
 */

public class RealNameApi {
    public static Observable<Response<String>> post(String url, Map<String, String> params) {
        return ApiRequest.post(ApiConfig.getBaseUrl() + "/api/crm/realname/" + url, params);
    }

    public static Observable<Response<String>> authRealName(String name, String idCardNo) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCardNo", idCardNo);

        return post("auth", params);
    }
}
