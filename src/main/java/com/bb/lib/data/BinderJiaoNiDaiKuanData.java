/*
 * Groups three independent values for one row: an article list, a news list and a string id array.
 * Each is stored and returned as the same reference with no checks, so later edits a caller makes
 * to the list or array show through here.
 */
package com.bb.lib.data;

import java.util.List;

/**
 * 首页“教你贷款”一行：一篇经验文章、快讯和贷款分类的 id。
 */
public class BinderJiaoNiDaiKuanData {
    private List<ArticleData> article;
    private List<NewsData> news;
    private String[] ids;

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

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }
}
