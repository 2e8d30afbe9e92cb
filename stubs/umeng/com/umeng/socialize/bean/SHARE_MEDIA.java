// Stand-in for the Umeng share SDK (com.umeng.socialize), a sharing service that can't be had here.
package com.umeng.socialize.bean;

/** The platforms a page can be shared to, with the name the share board shows. */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
