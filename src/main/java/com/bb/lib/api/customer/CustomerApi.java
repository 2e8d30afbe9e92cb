/*
 * Builds POST calls for customer account endpoints: captcha sending and checking, registration,
 * login, password and phone changes, profile edits and fetching the signed-in user. Each method
 * puts its arguments into a new HashMap under fixed keys and hands it, with an action name, to
 * request. request joins the base URL, "/api/crm/customer/" and the action, then delegates to
 * ApiRequest.post. The result is an Observable of the raw string Response for the caller to parse.
 */
package com.bb.lib.api.customer;

import com.lzy.okgo.model.Response;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 客户API
 */
public class CustomerApi {

    /**
     * 请求客户API
     * @param action 接口路径
     * @param params 请求参数
     */
    public static Observable<Response<String>> request(String action, Map<String, String> params) {
        // For action "sendCaptcha" the URL becomes the base URL plus
        // "/api/crm/customer/sendCaptcha".
        String url = ApiConfig.getBaseUrl() + "/api/crm/customer/" + action;
        return ApiRequest.post(url, params);
    }

    /**
     * 发送验证码
     * @param phone 手机号
     */
    public static Observable<Response<String>> sendCaptcha(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        return request("sendCaptcha", params);
    }

    /**
     * 验证验证码
     * @param phone 手机号
     * @param captcha 验证码
     */
    public static Observable<Response<String>> validateCaptcha(String phone, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        return request("validateCaptcha", params);
    }

    /**
     * 忘记密码
     * @param phone 手机号
     * @param token 校验令牌
     * @param newPassword 新密码
     */
    public static Observable<Response<String>> forgetPassword(String phone, String token, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("token", token);
        params.put("newPassword", newPassword);
        // The action names sent to the server differ from the method names here ("forgetPwd", and
        // below "modifyPwd" and "modify"), so search by the action string when tracing an
        // endpoint.
        return request("forgetPwd", params);
    }

    /**
     * 修改密码
     * @param newPassword 新密码
     */
    public static Observable<Response<String>> modifyPassword(String newPassword) {
        // Only the new password is sent; no phone, token or old password is part of this request.
        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        return request("modifyPwd", params);
    }

    /**
     * 注册
     * @param phone 手机号
     * @param captcha 验证码
     * @param password 密码
     */
    public static Observable<Response<String>> register(String phone, String captcha, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("password", password);
        return request("register", params);
    }

    /**
     * 登录
     */
    public static Observable<Response<String>> login(String phone, String captcha, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("password", password);
        // The register flag is always sent as "true"; none of login's arguments controls it.
        params.put("register", "true");
        return request("login", params);
    }

    /**
     * 获取认证用户信息
     */
    public static Observable<Response<String>> getAuthUser() {
        // Passes null instead of a parameter map, so this class adds no fields; how a null map is
        // posted is up to ApiRequest.post.
        return request("getByAuth", null);
    }

    /**
     * 修改头像和昵称
     */
    public static Observable<Response<String>> modifyProfile(String avatarUrl, String nickName) {
        Map<String, String> params = new HashMap<>();
        params.put("avatarUrl", avatarUrl);
        params.put("nickName", nickName);
        return request("modify", params);
    }

    /**
     * 修改手机号
     */
    public static Observable<Response<String>> modifyPhone(String oldPhone, String newPhone, String token, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPhone", oldPhone);
        params.put("newPhone", newPhone);
        params.put("token", token);
        params.put("captcha", captcha);
        return request("modifyPhone", params);
    }
}
