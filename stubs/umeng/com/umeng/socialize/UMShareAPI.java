// Stand-in for the Umeng share SDK (com.umeng.socialize), a sharing service that can't be had here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** No platform app is ever opened, so there is no result to take back and nothing to release. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
