/*
 * Builds multipart upload requests to the base URL plus "/api/fs/uploadFile/", always under
 * catalog "images". It returns an unexecuted OkGo PostRequest, so the caller must execute or adapt
 * it.
 */
package com.bb.lib.api.upload;

import com.bb.lib.ApiConfig;
import com.bb.lib.http.ApiRequest;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

/**
 * 上传文件API
 */

public class UploadApi {
    public static PostRequest<String> post(String url, HttpParams params) {
        return ApiRequest.postMultipart(ApiConfig.getBaseUrl() + "/api/fs/uploadFile/" + url, params);
    }

    public static PostRequest<String> uploadFile(String filePathName) {
        HttpParams params = new HttpParams();
        params.put("catalogId", "images");
        params.put("file", new File(filePathName));

        return post("upload", params);
    }

    public static PostRequest<String> uploadFiles(String filePathName) {
        HttpParams params = new HttpParams();
        params.put("catalogId", "images");

        // Paths are comma separated, so "a.jpg,b.jpg" yields files[0] and files[1]. split drops
        // trailing empty pieces, and an empty string gives one empty path.
        String[] filePathNames = filePathName.split(",");
        for(int i = 0; i < filePathNames.length; i++) {
            params.put("files[" + i + "]", new File(filePathNames[i]));
        }

        return post("multiUpload", params);
    }
}
