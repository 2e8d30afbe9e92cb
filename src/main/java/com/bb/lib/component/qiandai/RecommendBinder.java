/*
 * Binds a BinderJiaoNiDaiKuanData header row: the first article's title, a MarqueeView of news
 * texts, and two tap targets that open ApplyDaiKuanActivity with the data's ids. The marquee is
 * filled only the first time a holder meets a given data object, which is tracked by the object
 * stored in its tag. Rebinding the same object starts or stops flipping instead, according to
 * autoFlip, which toggleFlipping inverts.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.data.BinderJiaoNiDaiKuanData;
import com.bb.lib.data.NewsData;
import com.app.lib.framework.MarqueeView;
import com.bb.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendBinder extends me.drakeet.multitype.ItemViewBinder {

    private Context context;
    /**
     * One list is reused by every bind and refilled each time; there is no separate list per
     * holder.
     */
    private List<String> newsList;
    /**
     * Read only when a holder is rebound with the data object it already shows.
     */
    private boolean autoFlip = true;


    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout groupLayout;
        private TextView titleText;
        private MarqueeView marqueeView;


        public RecommendViewHolder(View view) {
            super(view);
            groupLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_qiandai_ll_daikuan_group);
            titleText = (TextView) view.findViewById(AppResources.id.fragment_qiandai_gonglue);
            marqueeView = (MarqueeView) view.findViewById(AppResources.id.fragment_qiandai_marqueeView);
        }
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // The casts are unchecked, so items sent to this binder must be BinderJiaoNiDaiKuanData.
        bindData((RecommendViewHolder) holder, (BinderJiaoNiDaiKuanData) o);
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        return createHolder(inflater, group);
    }

    public RecommendBinder(Context context) {
        this.context = context;
        newsList = new ArrayList<>();
    }

    protected RecommendViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(AppResources.layout.binder_qiandai_tuijian, parent, false);
        return new RecommendViewHolder(root);
    }

    protected void bindData(RecommendViewHolder holder, final BinderJiaoNiDaiKuanData data) {
        // newsList holds the news of the data bound now; a holder's marquee is filled with it
        // whenever the holder gets data it has not shown yet.
        newsList.clear();
        for (NewsData d : data.getNews()) {
            newsList.add(d.getContent());
        }
        // With no articles the title view is left as it was, so it keeps any text from an earlier
        // bind.
        if (data.getArticle().size() > 0) {
            holder.titleText.setText(data.getArticle().get(0).getTitle());
        }
        //首次绑定时填充数据，之后按开关控制滚动
        if (holder.marqueeView.getTag() != data) {
            // The marquee gets each data once; later binds of it change only the flipping.
            holder.marqueeView.setMarqueeTexts(newsList);
            // The tag holds the bound object itself and is compared by identity, so an equal but
            // new data object counts as new and refills the marquee.
            holder.marqueeView.setTag(data);
        } else if (autoFlip) {
            holder.marqueeView.showNext();
            holder.marqueeView.startFlipping();
        } else {
            holder.marqueeView.stopFlipping();
        }
        // Both listeners are replaced on every bind so they carry this data's ids. Tapping any
        // marquee line or the group opens the same screen.
        holder.marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("ids", data.getIds());
                    intent.setClass(context, ApplyDaiKuanActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("ids", data.getIds());
                    intent.setClass(context, ApplyDaiKuanActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    public void toggleFlipping() {
        // Affects only later rebinds of data a holder already shows; marquees that are already
        // running are not touched.
        autoFlip = !autoFlip;
    }
}
