// Stand-in for the ImgSel image picker (com.yuyh.library.imgsel), which is not served: opens its screen.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

/**
 * Opens the picker's screen ({@link ImgSelActivity}) on the gallery or the camera for a result. The caller reads the
 * picked file paths from the result extra "result": an ArrayList of paths from the list, one path from the camera.
 */
public class ISNav {
    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class).putExtra(ImgSelActivity.TITLE, config.title)
                .putExtra(ImgSelActivity.MAX, config.multiSelect ? config.maxNum : 1), requestCode);
    }

    /**
     * Ignores config, so no crop; ImgSel crops to cropSize when needCrop is set.
     */
    public void toCameraActivity(Activity activity, ISCameraConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class).putExtra(ImgSelActivity.CAMERA, true),
                requestCode);
    }
}
