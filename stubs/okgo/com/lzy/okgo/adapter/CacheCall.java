// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.adapter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a request through OkHttp and applies its cache mode. The cache is one in-memory map shared by all requests:
 * with REQUEST_FAILED_READ_CACHE a 2xx answer's converted body is stored under the cache key, and a failed run
 * (IOException, non-2xx answer, conversion error; not a cancel) answers from it with isFromCache() true.
 */
public class CacheCall<T> implements Call<T> {
    /**
     * Kept in memory only, so it is lost when the process ends, unlike OkGo, which stores its
     * cache in a database.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();
    private final Request<T, ?> request;
    private okhttp3.Call rawCall;
    private boolean canceled;

    public CacheCall(Request<T, ?> request) { this.request = request; }

    @Override
    public Response<T> execute() { return run(request.getConverter(), null); }

    @Override
    public void execute(Callback<T> callback) {
        OkGo.getInstance().getExecutor().execute(() -> {
            Response<T> response = run(callback, callback);
            OkGo.getInstance().getDelivery().post(() -> {
                // A cached answer also reaches onSuccess here; OkGo hands it to onCacheSuccess
                // instead.
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private Response<T> run(Converter<T> converter, Callback<T> progressCallback) {
        okhttp3.Call call = null;
        okhttp3.Response raw = null;
        Exception error;
        try {
            synchronized (this) {
                if (canceled) throw new IOException("Canceled");
                call = rawCall = OkGo.getInstance().getOkHttpClient().newCall(request.generateRequest(progressCallback));
            }
            raw = call.execute();
            if (raw.isSuccessful()) {
                T body = converter != null ? converter.convertResponse(raw) : (T) new StringConvert().convertResponse(raw);
                if (request.getCacheMode() == CacheMode.REQUEST_FAILED_READ_CACHE && body != null) {
                    CACHE.put(request.getCacheKey(), body);
                }
                return Response.success(false, body, raw);
            }
            error = new IOException("HTTP " + raw.code() + " " + raw.message());
        } catch (Exception e) {
            error = e;
        } finally {
            if (raw != null) raw.close();
        }
        if (!isCanceled() && request.getCacheMode() == CacheMode.REQUEST_FAILED_READ_CACHE) {
            Object cached = CACHE.get(request.getCacheKey());
            if (cached != null) return Response.success(true, (T) cached, null);
        }
        return Response.error(raw, error);
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        if (rawCall != null) rawCall.cancel();
    }

    private synchronized boolean isCanceled() {
        return canceled || (rawCall != null && rawCall.isCanceled());
    }

    @Override
    public Call<T> clone() { return new CacheCall<>(request); }
}
