/*
 * Shows a list of article cards in a RecyclerView and opens the tapped article in
 * HtmlDetailActivity. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off
 * to inflateHolder and bindArticle. The holder looks up its views once, and bindArticle fills them
 * from the list entry at the given position and attaches a click listener. The list and the Glide
 * RequestManager come from the caller and are stored by reference, so the caller must notify the
 * adapter after changing the list.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.data.ArticleData;
import com.app.lib.framework.SkinManager;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ArticleData> articles;
    private RequestManager glide;

    public ArticleAdapter(Context context, List<ArticleData> articles, RequestManager glide){
        this.context = context;
        this.articles = articles;
        this.glide = glide;
    }

    public ArticleHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_qiandai_jingyan, parent, false);
        return new ArticleHolder(view);
    }

    /**
     * The listener captures position as it was at bind time and calls articles.get(position) again
     * when tapped, so it opens whatever entry sits at that index at click time.
     */
    public void bindArticle(ArticleHolder holder, final int position){
        glide.load(articles.get(position).getCoverImgUrl()).into(holder.cover);
        holder.titleView.setText(articles.get(position).getTitle());
        holder.subtitleView.setText(articles.get(position).getSubTitle());
        holder.posterView.setText(articles.get(position).getPosterName());

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is started when AppUtils.isFastClick() returns true.
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", true);
                    intent.putExtra("button_text", "随手借点，改善自己和家人");
                    intent.putExtra("title", "经验分享");
                    // The skin type picks one of two article page paths; both append the article
                    // id as the id query parameter.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.loanportal.example:8081/portal.v1.2/html/article.html?id=" +  articles.get(position).getId());
                    } else {
                        intent.putExtra("url", "http://www.loanportal.example:8081/portal/html/article.html?id=" +  articles.get(position).getId());
                    }
                    // The id and article title also travel as their own extras next to the URL,
                    // while the title extra is the fixed header text set above.
                    intent.putExtra("id",  articles.get(position).getId());
                    intent.putExtra("content",  articles.get(position).getTitle());
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindArticle((ArticleHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    /**
     * Non-static inner class, so each holder refers to its adapter; its private constructor still
     * lets the outer class build it, leaving inflateHolder as the place where holders are made.
     */
    public class ArticleHolder extends RecyclerView.ViewHolder {

        private ViewGroup clickArea;

        private ImageView cover;
        private TextView titleView;
        private TextView subtitleView;
        private TextView posterView;

        private ArticleHolder(View itemView) {
            super(itemView);
            clickArea = (ViewGroup) itemView.findViewById(R.id.fragment_qiandai_jingyan_group);
            cover = (ImageView) itemView.findViewById(R.id.fragment_qiandai_jingyan_iv);
            titleView = (TextView) itemView.findViewById(R.id.fragment_qiandai_jingyan_title);
            subtitleView = (TextView) itemView.findViewById(R.id.fragment_qiandai_jingyan_content);
            posterView = (TextView) itemView.findViewById(R.id.fragment_qiandai_jingyan_people);
        }
    }
}
