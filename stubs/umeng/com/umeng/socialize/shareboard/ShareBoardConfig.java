// Stand-in for the Umeng share SDK (com.umeng.socialize), a sharing service that can't be had here.
package com.umeng.socialize.shareboard;

/** How the share board looks. */
public class ShareBoardConfig {
    public boolean indicatorVisible = true, titleVisible = true;
    public int backgroundColor = 0xFFFFFFFF, menuItemBackgroundColor = 0xFFFFFFFF;
    public String cancelText = "取消";

    public void setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
    }

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    public void setShareboardBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMenuItemBackgroundColor(int color) {
        menuItemBackgroundColor = color;
    }

    public void setCancelButtonText(String text) {
        cancelText = text;
    }
}
