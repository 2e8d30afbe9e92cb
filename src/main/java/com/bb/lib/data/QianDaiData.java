/*
 * Holds one loan product as fourteen string fields with plain accessors and no logic. Values that
 * look numeric, such as score, interestRate and the amount bounds, stay text, so any parsing,
 * formatting or pairing of a number with its unit happens in the code that reads them. Unset
 * fields stay null.
 */
package com.bb.lib.data;

/**
 * 贷款产品（/api/pdm/loanGoods/query）。
 */
public class QianDaiData {
    private String id;
    private String name;
    private String score;
    private String imgUrl;
    /**
     * The unit is a separate field from the rate; nothing here ties the two together or validates
     * either.
     */
    private String interestUnit;
    private String interestRate;
    /**
     * The amount range arrives as two strings; the order of begin and end is not enforced.
     */
    private String amountLimitBegin;
    private String amountLimitEnd;
    /**
     * Grant time has a begin value and a unit but no end field, unlike the amount range.
     */
    private String grantTimeBegin;
    private String grantTimeUnit;
    /**
     * A flag kept as text, as in the card holders; its value is read as given.
     */
    private String hot;
    private String linkUrl;
    private String slogan;
    /**
     * One string, not a list; any splitting into separate words is left to the reader.
     */
    private String highlightWords;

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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInterestUnit() {
        return interestUnit;
    }

    public void setInterestUnit(String interestUnit) {
        this.interestUnit = interestUnit;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getAmountLimitBegin() {
        return amountLimitBegin;
    }

    public void setAmountLimitBegin(String amountLimitBegin) {
        this.amountLimitBegin = amountLimitBegin;
    }

    public String getAmountLimitEnd() {
        return amountLimitEnd;
    }

    public void setAmountLimitEnd(String amountLimitEnd) {
        this.amountLimitEnd = amountLimitEnd;
    }

    public String getGrantTimeBegin() {
        return grantTimeBegin;
    }

    public void setGrantTimeBegin(String grantTimeBegin) {
        this.grantTimeBegin = grantTimeBegin;
    }

    public String getGrantTimeUnit() {
        return grantTimeUnit;
    }

    public void setGrantTimeUnit(String grantTimeUnit) {
        this.grantTimeUnit = grantTimeUnit;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getHighlightWords() {
        return highlightWords;
    }

    public void setHighlightWords(String highlightWords) {
        this.highlightWords = highlightWords;
    }
}
