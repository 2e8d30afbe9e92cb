/*
 * Holds one credit card as seven string fields with plain accessors and no logic. Values that look
 * like counts or flags, such as applyTimes and hot, are text here, so parsing or comparing them is
 * left to the code that reads them. Unset fields stay null.
 */
package com.bb.lib.data;

/**
 * 银行的信用卡（/api/pdm/creditCardGoods/query）。
 */
public class ChoiceCardData {
    private String name;
    private String slogan;
    /**
     * A count carried as a string; nothing here parses it or checks that it is numeric.
     */
    private String applyTimes;
    private String imgUrl;
    private String hot;
    private String highlightWords;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(String applyTimes) {
        this.applyTimes = applyTimes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getHighlightWords() {
        return highlightWords;
    }

    public void setHighlightWords(String highlightWords) {
        this.highlightWords = highlightWords;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
