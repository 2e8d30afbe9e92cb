// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.convert;

/** Turns a successful raw OkHttp answer into the body type T (called on a worker thread). */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Exception;
}
