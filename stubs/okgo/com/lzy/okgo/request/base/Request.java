// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CacheCall;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** The common request builder; R is the concrete request type returned by each setter. */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected boolean isMultipart;
    protected Converter<T> converter;

    public Request(String url) { this.url = url; }

    public R tag(Object tag) { this.tag = tag; return (R) this; }
    public R headers(HttpHeaders headers) { this.headers.put(headers); return (R) this; }

    /** Adds the map's entries as params; a null map or null values are skipped. */
    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) this.params.put(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    public R params(HttpParams params) { this.params.put(params); return (R) this; }
    public R isMultipart(boolean isMultipart) { this.isMultipart = isMultipart; return (R) this; }
    /**
     * With no key set, getCacheKey falls back to the bare url, unlike OkGo, whose default key also
     * carries the url params.
     */
    public R cacheKey(String cacheKey) { this.cacheKey = cacheKey; return (R) this; }
    public R cacheMode(CacheMode cacheMode) { this.cacheMode = cacheMode; return (R) this; }
    public R converter(Converter<T> converter) { this.converter = converter; return (R) this; }

    /** Hands a fresh call of this request to the adapter, e.g. OkRx's ObservableResponse. */
    public <E> E adapt(CallAdapter<T, E> adapter) { return adapter.adapt(new CacheCall<>(this)); }

    /** Runs on a worker thread; the callback converts the body and hears the outcome on the Android main thread. */
    public void execute(Callback<T> callback) { new CacheCall<>(this).execute(callback); }

    /** The cache key, or the url when none was set. */
    public String getCacheKey() { return cacheKey != null ? cacheKey : url; }
    public CacheMode getCacheMode() { return cacheMode; }
    public Converter<T> getConverter() { return converter; }

    /** The OkHttp request: url, tag and headers (a body's own Content-Type wins over a Content-Type header). */
    public okhttp3.Request generateRequest(Callback<T> progressCallback) {
        Headers.Builder hb = new Headers.Builder();
        for (Map.Entry<String, String> h : headers.headersMap.entrySet()) hb.addUnsafeNonAscii(h.getKey(), h.getValue());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(hb.build()).tag(tag);
        return build(builder, progressCallback);
    }

    protected abstract okhttp3.Request build(okhttp3.Request.Builder builder, Callback<T> progressCallback);

    /** Wraps a body so that bytes written are reported to callback.uploadProgress on the main thread. */
    protected RequestBody withUploadProgress(RequestBody body, Callback<T> callback) {
        if (callback == null) return body;
        return new RequestBody() {
            @Override public MediaType contentType() { return body.contentType(); }
            @Override public long contentLength() throws IOException { return body.contentLength(); }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;
                    int lastPercent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        Progress progress = Progress.of(written, total);
                        int percent = (int) (progress.fraction * 100);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(progress));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
