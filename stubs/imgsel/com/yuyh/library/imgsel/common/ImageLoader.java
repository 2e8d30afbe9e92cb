// Stand-in for the ImgSel image picker (com.yuyh.library.imgsel), which is not served: how thumbnails are loaded.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
