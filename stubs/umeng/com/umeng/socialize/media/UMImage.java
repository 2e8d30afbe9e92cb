// Stand-in for the Umeng share SDK (com.umeng.socialize), a sharing service that can't be had here.
package com.umeng.socialize.media;

import android.content.Context;

/** A picture to share, from a drawable resource. */
public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
