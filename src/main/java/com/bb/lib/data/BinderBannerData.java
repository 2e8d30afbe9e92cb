/*
 * Holds one list of banner entries; the setter keeps the caller's list reference as given, and the
 * list reads as null until set.
 */
package com.bb.lib.data;

import java.util.List;

/**
 * 列表里的轮播图一行。
 */
public class BinderBannerData {
    private List<BannerData> data;

    public List<BannerData> getData() {
        return data;
    }

    public void setData(List<BannerData> data) {
        this.data = data;
    }
}
