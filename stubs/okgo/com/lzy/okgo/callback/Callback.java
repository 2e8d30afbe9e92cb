// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Callback of Request.execute(Callback): it converts the body on a worker thread; onSuccess, onError and the
 * progress methods run on the Android main thread.
 */
public abstract class Callback<T> implements Converter<T> {
    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) { }
    public void uploadProgress(Progress progress) { }
    public void downloadProgress(Progress progress) { }
}
