/*
 * Wraps one news item's text content; null until set, with no trimming or checks.
 */
package com.bb.lib.data;

/**
 * 快讯（/api/cm/flashNews/query）。
 */
public class NewsData {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
