/*
 * Plain holder for one bank entry, with a getter and a setter per field and no other logic. Unlike
 * ArticleData it does not implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.bb.lib.data;

/**
 * 信用卡银行（/api/pdm/creditCardBank/query）。
 */
public class BanKData {
    private String id;
    private String name;
    private String logoUrl;
    private String linkUrl;
    private String queryUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public void setQueryUrl(String queryUrl) {
        this.queryUrl = queryUrl;
    }
}
