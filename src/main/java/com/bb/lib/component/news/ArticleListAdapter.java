/*
 * Backs the tutorial list with rows showing a cover image, title, formatted time and view count.
 * It reads straight from the list passed in, which ArticleFragment keeps appending to before
 * calling notifyDataSetChanged. getView reuses rows through a view holder kept in each row's tag.
 * It rebinds the click listener on every call, so a tap opens HtmlDetailActivity for the article
 * currently at that position.
 */
package com.bb.lib.component.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.ArticleData;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as given, so items the fragment adds appear here once it calls
     * notifyDataSetChanged.
     */
    private List<ArticleData> articles = null;
    private Context context;
    private RequestManager imageLoader;
    private LayoutInflater inflater;

    public ArticleListAdapter(Context context, List<ArticleData> list, RequestManager requestManager) {
        this.context = context;
        this.articles = list;
        this.imageLoader = requestManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return this.articles == null ? 0 : this.articles.size();
    }

    /**
     * getItem and getItemId are not used by the adapter's own code; getView reads rows from
     * articles by position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    /**
     * A row is inflated without a parent only when no recycled view is offered. A recycled row
     * takes its holder back from the tag set here, which avoids repeated findViewById lookups.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ArticleViewHolder articleViewHolder;
        if (view == null) {
            articleViewHolder = new ArticleViewHolder();
            view = this.inflater.inflate(AppResources.layout.fragment_zixun_chshi, (ViewGroup) null);
            articleViewHolder.coverImage = (ImageView) view.findViewById(AppResources.id.fragment_zixun_chshi_image);
            articleViewHolder.titleView = (TextView) view.findViewById(AppResources.id.fragment_zixun_chshi_title);
            articleViewHolder.timeView = (TextView) view.findViewById(AppResources.id.fragment_zixun_chshi_time);
            articleViewHolder.viewCountView = (TextView) view.findViewById(AppResources.id.fragment_zixun_chshi_count);
            articleViewHolder.groupLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_zixun_chshi_group);
            view.setTag(articleViewHolder);
        } else {
            articleViewHolder = (ArticleViewHolder) view.getTag();
        }
        articleViewHolder.titleView.setText(this.articles.get(i).getTitle());
        articleViewHolder.timeView.setText(AppUtils.formatTime(this.articles.get(i).getCreatedTime()));
        articleViewHolder.viewCountView.setText("浏览：" + this.articles.get(i).getViewTimes());
        // Glide decodes the cover as a bitmap into this row's image view, and a new load on a
        // reused view replaces the earlier request for it.
        this.imageLoader.asBitmap().load(this.articles.get(i).getCoverImgUrl()).into(articleViewHolder.coverImage);
        // The listener is set again on every bind because a recycled row may now show a different
        // position i.
        articleViewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", "教您办卡");
                    // The detail page path depends on the current skin: the daikuanyi skin gets
                    // its own path. Both paths end with the article id, which is also passed as
                    // the id extra.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.articles.example:8081/app.v1.2/html/article.html?id=" + ((ArticleData) ArticleListAdapter.this.articles.get(i)).getId());
                    } else {
                        intent.putExtra("url", "http://www.articles.example:8081/app/html/article.html?id=" + ((ArticleData) ArticleListAdapter.this.articles.get(i)).getId());
                    }
                    intent.putExtra("id", ((ArticleData) ArticleListAdapter.this.articles.get(i)).getId());
                    intent.putExtra("content", ((ArticleData) ArticleListAdapter.this.articles.get(i)).getTitle());
                    intent.setClass(ArticleListAdapter.this.context, HtmlDetailActivity.class);
                    ArticleListAdapter.this.context.startActivity(intent);
                }
            }
        });
        return view;
    }

    private final class ArticleViewHolder {
        private LinearLayout groupLayout;
        private ImageView coverImage;
        private TextView titleView;
        private TextView timeView;
        private TextView viewCountView;
    }
}
