/*
 * Binds a banner item of a multi-type list to an auto-playing image carousel whose slides open
 * their links in HtmlDetailActivity. The multitype adapter calls onCreateViewHolder and
 * onBindViewHolder, which forward to inflateHolder and bindBanner. bindBanner splits the
 * BinderBannerData entries into three parallel lists of image URL, link URL and title, configures
 * and starts the carousel, then attaches a click listener that indexes the link and title lists by
 * the clicked slide position.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.data.BannerData;
import com.bb.lib.data.BinderBannerData;
import com.app.lib.framework.GlideLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BannerBinder extends me.drakeet.multitype.ItemViewBinder {

    private Context context;

    public BannerBinder(Context context){
        this.context = context;
    }

    @NonNull
    protected BannerHolder inflateHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.binder_qiandai_banner, parent, false);
        return new BannerHolder(view);
    }

    /**
     * Index i in all three lists belongs to the same BannerData entry, which is what lets a click
     * position pick the matching link and title.
     */
    protected void bindBanner(@NonNull BannerHolder holder, @NonNull BinderBannerData item){
        // The lists are made for each bind, so the click listener reads the banner of its own
        // holder.
        final List<String> imageUrls = new ArrayList<>();
        final List<String> linkUrls = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        // item.getData() is dereferenced without a check, so it must not be null; an empty list
        // leaves all three lists empty and the carousel starts with no images.
        if (item.getData().size() > 0) {
            for (BannerData data: item.getData()) {
                imageUrls.add(data.getImgUrl());
                linkUrls.add(data.getLinkUrl());
                titles.add(data.getTitle());
            }
        }
        holder.banner.setImageLoader(new GlideLoader());
        // 3000 is passed as the delay between slides.
        holder.banner.setDelayTime(3000);
        holder.banner.setIndicatorGravity(6);
        holder.banner.setImages(imageUrls);
        // start() runs only after the loader, timing, indicator and images are set, so it starts
        // with this bind's settings and images.
        holder.banner.start();
        holder.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only web links open in the detail page
                if (!AppUtils.isFastClick() && linkUrls.get(position).startsWith("http")) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", titles.get(position));
                    intent.putExtra("url", linkUrls.get(position));
                    intent.putExtra("content", titles.get(position));
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item){
        bindBanner((BannerHolder) holder, (BinderBannerData) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    /**
     * Caches the Banner view looked up by id so each bind can reach it directly.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {

        private Banner banner;

        public BannerHolder(View view) {
            super(view);
            banner = (Banner) view.findViewById(R.id.fragment_qiandai_banner);
        }
    }
}
