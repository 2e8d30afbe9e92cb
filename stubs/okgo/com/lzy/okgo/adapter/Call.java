// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.adapter;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

/** One run of a request. */
public interface Call<T> {
    /** Runs synchronously on the calling thread; never throws, a failure is a Response with an exception. */
    Response<T> execute();

    /** Runs on a worker thread and delivers to the callback on the Android main thread. */
    void execute(Callback<T> callback);

    void cancel();

    /** A fresh, unstarted run of the same request. */
    Call<T> clone();
}
