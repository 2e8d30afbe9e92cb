/*
 * Feeds a grid with one cell per ArticleData, showing the cover image loaded through the given
 * Glide RequestManager and the title. Cells reuse inflated views through a holder kept in the view
 * tag. Each tap opens HtmlDetailActivity on the article's web page, whose path depends on the
 * current SkinManager skin type.
 */
package com.bb.lib.component.qiandai;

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

public class ArticleGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps the caller's list reference, so changes to that list show after
     * notifyDataSetChanged.
     */
    private List<ArticleData> articles;
    private RequestManager imageLoader;

    public ArticleGridAdapter(Context context, List<ArticleData> articles, RequestManager imageLoader) {
        this.context = context;
        this.articles = articles;
        this.imageLoader = imageLoader;
    }

    private class ArticleViewHolder {
        LinearLayout groupLayout;
        ImageView iconView;
        TextView titleText;
    }

    @Override
    public int getCount() {
        return this.articles.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.articles.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so an id matches an article only while the list order
        // stays the same.
        return pos;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ArticleViewHolder holder;
        // A null view means there is nothing to recycle, so the cell is inflated, its three
        // children are looked up once and they are parked in a holder on the tag. A recycled view
        // hands them back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.layout.fragment_qiandai_apply_daikuan_item, null);
            holder = new ArticleViewHolder();
            holder.iconView = (ImageView) view.findViewById(AppResources.id.fragment_qiandai_apply_daikuan_item_icon);
            holder.titleText = (TextView) view.findViewById(AppResources.id.fragment_qiandai_apply_daikuan_item_text);
            holder.groupLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_qiandai_apply_daikuan_item_group);
            view.setTag(holder);
        } else {
            holder = (ArticleViewHolder) view.getTag();
        }
        // Image and title are set on every call, so a recycled cell never keeps the previous
        // article's content.
        imageLoader.load(this.articles.get(pos).getCoverImgUrl()).into(holder.iconView);
        holder.titleText.setText(this.articles.get(pos).getTitle());
        // The listener is replaced on every call, so a tap uses this cell's current pos and not
        // the one the recycled view showed before.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is dropped when AppUtils.isFastClick returns true.
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", "贷款教程");
                    // Skin type "daikuanyi" gets the versioned article path and any other skin
                    // gets the plain one. Both end with the article id, so id 42 gives a URL
                    // ending in article.html?id=42.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.articles.example:8081/jyqb.v1.2/html/article.html?id=" + ArticleGridAdapter.this.articles.get(pos).getId());
                    } else {
                        intent.putExtra("url", "http://www.articles.example:8081/jyqb/html/article.html?id=" + ArticleGridAdapter.this.articles.get(pos).getId());
                    }
                    // The detail screen gets the id and the title as its "content" extra, next to
                    // a fixed title and flags that show sharing and hide the button.
                    intent.putExtra("id", ArticleGridAdapter.this.articles.get(pos).getId());
                    intent.putExtra("content", ArticleGridAdapter.this.articles.get(pos).getTitle());
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

}
