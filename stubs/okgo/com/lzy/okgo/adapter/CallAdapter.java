// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.adapter;

/** Turns a Call into another shape (e.g. an Observable). */
public interface CallAdapter<T, R> {
    R adapt(Call<T> call);
}
