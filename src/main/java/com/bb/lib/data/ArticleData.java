/*
 * Plain holder for one article, with a getter and a setter per field and no other logic. Being
 * Serializable, it can be put whole into an Intent extra or a Bundle.
 */
package com.bb.lib.data;

import java.io.Serializable;

/**
 * 文章（/api/cm/article/query）。
 */
public class ArticleData implements Serializable {
    /**
     * Every field is a String, createdTime and viewTimes included, so any parsing or number
     * formatting falls to the code that shows them.
     */
    private String id;
    private String title;
    private String subTitle;
    private String posterName;
    private String coverImgUrl;
    private String createdTime;
    private String viewTimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(String viewTimes) {
        this.viewTimes = viewTimes;
    }
}
