/*
 * Plain holder for one image slide: the image address, the address it links to and a title, each
 * with a getter and a setter and no other logic.
 */
package com.bb.lib.data;

/**
 * 轮播图或广告图（/api/cm/banner/query、/api/cm/advertImg/query）。
 */
public class BannerData {
    private String imgUrl;
    private String linkUrl;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
