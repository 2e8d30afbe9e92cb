/*
 * Lets the Banner widget load images through Glide: createImageView supplies a plain ImageView for
 * each slide, and displayImage passes whatever path object Banner holds straight to Glide.
 */
package com.app.lib.framework;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 插件： Banner
 */
public class GlideLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).
                load(path)
                .into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
