// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.cache;

/** NO_CACHE and DEFAULT never store or read; REQUEST_FAILED_READ_CACHE stores 2xx answers and answers from them when a request fails. */
public enum CacheMode {
    /**
     * Never caches in this stub, unlike OkGo, where DEFAULT follows the HTTP cache headers.
     */
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
