/*
 * Holds one pushed message as six strings with plain accessors. The read flag is text, not a
 * boolean, so a check compares strings, e.g. "true".equals(getRead()), which also copes with a
 * null value; createdTime and url are likewise passed through unparsed.
 */
package com.bb.lib.data;

/**
 * 推送消息（/api/ms/push/query）；read 为 "true" 时显示红点。
 */
public class MsgTuiJianData {
    private String id;
    private String title;
    private String digest;
    private String createdTime;
    private String url;
    private String read;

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

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
