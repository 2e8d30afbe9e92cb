/*
 * Holds a smaller card record of name, slogan, image and link strings. It carries a subset of the
 * fields in ChoiceCardData, but the two classes share no type, so turning one into the other means
 * copying each field by hand.
 */
package com.bb.lib.data;

/**
 * 热门信用卡（/api/pdm/creditCardGoods/query，isHot=true）。
 */
public class ReKaTuiJianData {
    private String name;
    private String slogan;
    private String imgUrl;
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
}
