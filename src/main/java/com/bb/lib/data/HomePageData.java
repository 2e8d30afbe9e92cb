/*
 * Gathers five lists under one object: banners, articles, news, loan categories and loan products.
 * Each setter stores the list reference as given and each getter returns it, so a list not yet set
 * reads as null and callers check for null before iterating.
 */
package com.bb.lib.data;

import java.util.List;

/**
 * 合并几个请求结果的容器。
 */
public class HomePageData {
    private List<BannerData> banner;
    private List<ArticleData> article;
    private List<NewsData> news;
    /**
     * Same element type as the data list in BinderQianDaiData, so one list can be handed from one
     * holder to the other without conversion.
     */
    private List<DaiKuanTypeData> type;
    private List<QianDaiData> list;

    public List<BannerData> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerData> banner) {
        this.banner = banner;
    }

    public List<ArticleData> getArticle() {
        return article;
    }

    public void setArticle(List<ArticleData> article) {
        this.article = article;
    }

    public List<NewsData> getNews() {
        return news;
    }

    public void setNews(List<NewsData> news) {
        this.news = news;
    }

    public List<DaiKuanTypeData> getType() {
        return type;
    }

    public void setType(List<DaiKuanTypeData> type) {
        this.type = type;
    }

    public List<QianDaiData> getList() {
        return list;
    }

    public void setList(List<QianDaiData> list) {
        this.list = list;
    }
}
