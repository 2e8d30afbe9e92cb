/*
 * Binds each ArticleData, from a list shared with ApplyCardActivity, to a row showing cover image,
 * title, formatted creation time and view count. Tapping a row opens the article in
 * HtmlDetailActivity. The list is read directly on every bind, so the activity's
 * notifyDataSetChanged calls are what bring new items on screen. The view holder looks up the
 * row's views once per inflated layout so they can be reused across binds.
 */
package com.bb.lib.component.baijin;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.ArticleData;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class ApplyCardAdapter extends RecyclerView.Adapter<ApplyCardAdapter.ApplyCardViewHolder> {

    private RequestManager glide;
    private Context context;
    /**
     * This is the same list instance the activity appends to; null is allowed and counts as zero
     * rows.
     */
    private List<ArticleData> articles = null;

    public ApplyCardAdapter(Context context, List<ArticleData> articles, RequestManager glide) {
        this.context = context;
        this.articles = articles;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public ApplyCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.fragment_baijin_binder_apply_card, parent, false);
        ApplyCardViewHolder holder = new ApplyCardViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ApplyCardViewHolder holder, final int position) {
        holder.titleView.setText(articles.get(position).getTitle());
        holder.timeView.setText(AppUtils.formatTime(articles.get(position).getCreatedTime()));
        holder.countView.setText("浏览：" + articles.get(position).getViewTimes());
        // Glide decodes the cover as a bitmap into the round image view, using the request manager
        // the activity passed in.
        glide.asBitmap().load(articles.get(position).getCoverImgUrl()).into(holder.coverImage);

        // A fresh listener is set on every bind and captures the position it was bound with.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", true);
                    intent.putExtra("button_text", "立即办卡");
                    intent.putExtra("title", "教您办卡");

                    // the "daikuanyi" skin uses a different article page path
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.articles.example:8081/app.v1.2/html/article.html?id=" + articles.get(position).getId());
                    } else {
                        intent.putExtra("url", "http://www.articles.example:8081/app/html/article.html?id=" + articles.get(position).getId());
                    }

                    // The id is sent both as its own extra and as the id query parameter of the
                    // URL above.
                    intent.putExtra("id", articles.get(position).getId());
                    intent.putExtra("content", articles.get(position).getTitle());
                    intent.setClass(context, HtmlDetailActivity.class);
                    // The activity is started from the constructor's context, which is the
                    // activity itself when ApplyCardActivity creates the adapter.
                    context.startActivity(intent);
                }
            }
        });
    }


    public class ApplyCardViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView coverImage;
        private TextView titleView;
        private TextView timeView;
        private TextView countView;
        private RelativeLayout container;

        /**
         * Each lookup is cast to a concrete view type, so the row layout must use these types for
         * these ids, or construction throws ClassCastException.
         */
        public ApplyCardViewHolder(View v) {
            super(v);
            coverImage = (RoundImageView) v.findViewById(AppResources.id.fragment_baijin_binder_apply_card_image);
            titleView = (TextView) v.findViewById(AppResources.id.fragment_baijin_binder_apply_card_title);
            timeView = (TextView) v.findViewById(AppResources.id.fragment_baijin_binder_apply_card_time);
            countView = (TextView) v.findViewById(AppResources.id.fragment_baijin_binder_apply_card_count);
            container = (RelativeLayout) v.findViewById(AppResources.id.fragment_baijin_binder_apply_card_group);
        }

    }
}
