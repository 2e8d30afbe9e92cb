/*
 * Groups calls to endpoints under several service prefixes: orders and order comments, reminders,
 * feedback, push messages, key-value groups and product quit reasons. Unlike the other API
 * classes, request here is private and adds only the base URL, so every public method spells out
 * its full path. All arguments are strings placed under fixed keys and posted unchanged through
 * ApiRequest.post.
 */
package com.bb.lib.api.service;

import com.lzy.okgo.model.Response;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Each static method builds a fresh parameter map and posts it. Every call returns a new Observable of
 * the raw string response, and parsing is left to the caller.
 */
public class ServiceApi {
    private static Observable<Response<String>> request(String action, Map<String, String> params) {
        // Nothing is inserted between the base URL and the action, so each path must begin with
        // "/". For example, "/api/sm/order/query" becomes the base URL followed by that path.
        String url = ApiConfig.getBaseUrl() + action;
        return ApiRequest.post(url, params);
    }

    public static Observable<Response<String>> queryOrders(String currentPage, String pageSize) {
        // Paging values arrive as strings and are sent as given, with no range or number check
        // here. queryReminders below uses the same two keys.
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        return request("/api/sm/order/query", params);
    }
    public static Observable<Response<String>> queryReminders(String currentPage, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        return request("/api/crm/remind/query", params);
    }
    //创建订单
    public static Observable<Response<String>> createOrder(
            String goodsId
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        return request("/api/sm/order/create", params);
    }

    //删除用户订单
    public static Observable<Response<String>> deleteUserOrder(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return request("/api/sm/order/userDelete", params);
    }

    //订单评论
    public static Observable<Response<String>> commentOrder(
            String id,
            String content,
            String score1,
            String score2,
            String score3,
            String anonymous,
            String applyPass,
            String images
    ) {
        // All eight fields travel as strings, including the three scores and the anonymous and
        // applyPass flags. Any packing of several images into the single images value is done by
        // the caller.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);
        params.put("score1", score1);
        params.put("score2", score2);
        params.put("score3", score3);
        params.put("anonymous", anonymous);
        params.put("applyPass", applyPass);
        params.put("images", images);
        return request("/api/sm/order/comment", params);
    }

    //添加提醒
    public static Observable<Response<String>> addReminder(
            String type,
            String name,
            String bizDate,
            String period,
            String remindDay,
            String remindTime,
            String extBank,
            String extCardNo
    ) {
        // addReminder and updateReminder send the same eight reminder keys, with update adding
        // only id. A field added to one request has to be added to the other to keep them in step.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("name", name);
        params.put("bizDate", bizDate);
        params.put("period", period);
        params.put("remindDay", remindDay);
        params.put("remindTime", remindTime);
        params.put("extBank", extBank);
        params.put("extCardNo", extCardNo);
        return request("/api/crm/remind/add", params);
    }

    //删除提醒
    public static Observable<Response<String>> deleteReminder(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return request("/api/crm/remind/delete", params);
    }

    //更新提醒
    public static Observable<Response<String>> updateReminder(
            String id,
            String type,
            String name,
            String bizDate,
            String period,
            String remindDay,
            String remindTime,
            String extBank,
            String extCardNo
    ) {
        // id selects the reminder to change; the remaining keys are filled exactly as in
        // addReminder.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        params.put("name", name);
        params.put("bizDate", bizDate);
        params.put("period", period);
        params.put("remindDay", remindDay);
        params.put("remindTime", remindTime);
        params.put("extBank", extBank);
        params.put("extCardNo", extCardNo);
        return request("/api/crm/remind/update", params);
    }

    //添加反馈
    public static Observable<Response<String>> addFeedback(
            String scene,
            String type,
            String content,
            String images,
            String email
    ) {
        // All five keys are put every time, and null arguments are still stored because HashMap
        // accepts null values.
        Map<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("type", type);
        params.put("content", content);
        params.put("images", images);
        params.put("email", email);
        return request("/api/crm/feedback/add", params);
    }

    //查询推送消息
    public static Observable<Response<String>> queryPushMessages(String transType, String currentPage, String pageSize) {
        // transType is sent next to the paging keys, and sendPushMessage below posts a transType
        // key under the same name.
        Map<String, String> params = new HashMap<>();
        params.put("transType", transType);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        return request("/api/ms/push/query", params);
    }

    //获取推送消息
    public static Observable<Response<String>> getPushMessage(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return request("/api/ms/push/get", params);
    }

    //推送消息
    public static Observable<Response<String>> sendPushMessage(String toCustomerId, String transType, String title, String digest, String body) {
        // Title, digest and body are sent as separate keys, so their content and formatting are
        // entirely the caller's choice.
        Map<String, String> params = new HashMap<>();
        params.put("toCustomerId", toCustomerId);
        params.put("transType", transType);
        params.put("title", title);
        params.put("digest", digest);
        params.put("body", body);
        return request("/api/ms/push/send", params);
    }

    //阅读消息
    public static Observable<Response<String>> markPushRead(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return request("/api/ms/push/read", params);
    }

    //获取KV分组（参数未使用）
    public static Observable<Response<String>> getKvGroups(String groupId) {
        // The request carries a null parameter map, the same way SystemApi.isReviewing and
        // CustomerApi.getAuthUser call their request methods.
        return request("/api/bas/auxPropItem/getKVGroups", null);
    }


    //产品退出原因提交
    public static Observable<Response<String>> addQuitReason(String goodsId, String reason, String content) {
        // Uses the same goodsId key as createOrder; reason and content are sent as separate
        // fields.
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("reason", reason);
        params.put("content", content);

        return request("/api/pdm/quitReason/add", params);
    }
}
