/*
 * Wraps the single url string of an upload result; it reads as null until set.
 */
package com.bb.lib.data;

/**
 * 上传后的文件地址（/api/fs/uploadFile/multiUpload）。
 */
public class FileData {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
