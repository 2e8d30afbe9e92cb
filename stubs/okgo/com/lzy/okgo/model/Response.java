// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.model;

/** Outcome of one request: a body (maybe from the cache) or an exception. */
public final class Response<T> {
    private T body;
    private Throwable throwable;
    private boolean isFromCache;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean isFromCache, T body, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.isFromCache = isFromCache;
        r.body = body;
        r.rawResponse = rawResponse;
        return r;
    }

    public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable throwable) {
        Response<T> r = new Response<>();
        r.rawResponse = rawResponse;
        r.throwable = throwable;
        return r;
    }

    /** HTTP status code, or -1 when there was no HTTP answer (failure before it, or an answer from the cache). */
    public int code() { return rawResponse == null ? -1 : rawResponse.code(); }
    /** HTTP status message, or null when there was no HTTP answer. */
    public String message() { return rawResponse == null ? null : rawResponse.message(); }
    public boolean isSuccessful() { return throwable == null; }
    public T body() { return body; }
    public Throwable getException() { return throwable; }
    public boolean isFromCache() { return isFromCache; }
    public okhttp3.Response getRawResponse() { return rawResponse; }
}
