// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.model;

/** Upload or download progress; fraction is 0..1 (0 while the total size is unknown). */
public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize;

    public static Progress of(long currentSize, long totalSize) {
        Progress p = new Progress();
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.fraction = totalSize > 0 ? Math.min(1f, (float) currentSize / totalSize) : 0f;
        return p;
    }
}
