// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Entry point: builds requests and owns the shared OkHttpClient, the main-thread Handler and the worker pool. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private OkHttpClient client;
    private Handler delivery;
    private ExecutorService executor;

    private OkGo() { }

    public static OkGo getInstance() { return INSTANCE; }
    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }
    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }

    public synchronized OkHttpClient getOkHttpClient() {
        // A plain OkHttpClient with OkHttp's default timeouts, not the 60-second timeouts OkGo
        // sets on its client.
        if (client == null) client = new OkHttpClient();
        return client;
    }

    /** Handler of the Android main looper; callbacks of execute(Callback) are posted to it. */
    public synchronized Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    /** Daemon worker threads that run execute(Callback) requests. */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "OkGo");
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    /** Cancels every queued or running call whose tag equals the given one. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        List<Call> calls = new ArrayList<>(getOkHttpClient().dispatcher().queuedCalls());
        calls.addAll(getOkHttpClient().dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
