/*
 * Builds POST calls for the content endpoints: banners, flash news, articles and advert images.
 * Each query method copies its string arguments into a new HashMap under fixed keys and passes
 * them, with an action path, to request. request joins the base URL, "/api/cm/" and the action,
 * then delegates to ApiRequest.post. Every call returns a new Observable of the raw string
 * Response, and JSON parsing is left to the subscriber.
 */
package com.bb.lib.api.content;

import com.lzy.okgo.model.Response;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 内容API
 */
public class ContentApi {

    /**
     * 请求内容API
     * @param action 接口路径
     * @param params 请求参数
     */
    public static Observable<Response<String>> request(String action, Map<String, String> params) {
        // For action "banner/query" the URL is the base URL followed by "/api/cm/banner/query".
        // The action is appended as given, so a leading slash in it would double the separator.
        String url = ApiConfig.getBaseUrl() + "/api/cm/" + action;
        return ApiRequest.post(url, params);
    }

    /**
     * 查询轮播图
     * @param channelId 频道id
     */
    public static Observable<Response<String>> queryBanners(String channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        return request("banner/query", params);
    }

    /**
     * 查询快讯
     * @param pageSize 页大小
     */
    public static Observable<Response<String>> queryFlashNews(String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", pageSize);
        return request("flashNews/query", params);
    }

    /**
     * 查询文章
     */
    public static Observable<Response<String>> queryArticles(String channelCode, String refClassId, String currentPage, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        params.put("refClassId", refClassId);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        return request("article/query", params);
    }

    /**
     * 查询文章（指定排序）
     */
    public static Observable<Response<String>> queryArticlesOrdered(String channelCode, String refClassId, String currentPage, String pageSize, String orderBy) {
        // Posts to the same endpoint as queryArticles; the only difference in the request is the
        // added orderBy key, whose value is passed through unchecked.
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        params.put("refClassId", refClassId);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        params.put("orderBy", orderBy);
        return request("article/query", params);
    }

    /**
     * 获取文章
     */
    public static Observable<Response<String>> getArticle(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return request("article/get", params);
    }

    /**
     * 查询广告图
     */
    public static Observable<Response<String>> queryAdverts(String position){
        Map<String, String> params = new HashMap<>();
        params.put("position", position);
        return request("advertImg/query", params);
    }
}
