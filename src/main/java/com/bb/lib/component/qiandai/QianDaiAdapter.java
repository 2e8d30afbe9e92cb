/*
 * Shows loan products as RecyclerView rows, one row layout per item, and opens a detail screen
 * when a row is tapped. The owning fragment passes its list in at construction, and the adapter
 * keeps that same list object, so rows the owner adds appear once the owner calls a notify method.
 * onCreateViewHolder and onBindViewHolder only pass the work to createItemHolder and bindItemView.
 * Those methods inflate the row, look up its child views once in QianDaiViewHolder, and fill them
 * from the item at the bound position, loading images through the given Glide RequestManager.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StarView;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class QianDaiAdapter extends RecyclerView.Adapter {
    private Context context;
    private RequestManager imageLoader;
    /**
     * This is the caller's own list object, not a copy, so the caller adds or clears rows and then
     * notifies this adapter.
     */
    private List<QianDaiData> items = null;

    public QianDaiAdapter(Context context, RequestManager imageLoader, List<QianDaiData> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only place holders are made here, and it
        // makes only QianDaiViewHolder.
        bindItemView((QianDaiViewHolder) holder, position);
    }

    public QianDaiViewHolder createItemHolder(ViewGroup parent, int viewType) {
        QianDaiViewHolder holder = null;
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView but leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.adapter_qiandai_daikuan_item, parent, false);
        holder = new QianDaiViewHolder(view);
        return holder;
    }

    /**
     * Every value is read through items.get(position). The interest unit, grant-time unit and hot
     * fields call equals on the field itself, so each must be non-null. The score must be numeric
     * text for Float.parseFloat; for example, "4.5" sets four and a half stars.
     */
    public void bindItemView(final QianDaiViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getName());
        holder.starView.setStarMark(Float.parseFloat(items.get(position).getScore()));
        // The rating is display-only inside a list row.
        holder.starView.setTouchable(false);
        imageLoader.load(items.get(position).getImgUrl())
                .into(holder.icon);
        // Unit "M" gets the monthly-rate label, and every other unit gets the daily-rate label. In
        // both branches the rate text is shown exactly as received.
        if (items.get(position).getInterestUnit().equals("M")) {
            holder.rateLabelView.setText("月利率");
            holder.rateView.setText(items.get(position).getInterestRate());
        } else {
            holder.rateLabelView.setText("日利率");
            holder.rateView.setText(items.get(position).getInterestRate());
        }

        holder.limitView.setText(items.get(position).getAmountLimitEnd());
        holder.grantView.setText(items.get(position).getGrantTimeBegin());

        // Only the four units M, D, H and lowercase m set the time text; M (month) and m (minute)
        // differ only by case. For any other unit the view keeps its earlier text, which on a
        // recycled row can be the previous item's unit.
        if (items.get(position).getGrantTimeUnit().equals("M")) {
            holder.timeView.setText("月");
        } else if (items.get(position).getGrantTimeUnit().equals("D")) {
            holder.timeView.setText("天");
        } else if (items.get(position).getGrantTimeUnit().equals("H")) {
            holder.timeView.setText("小时");
        } else if (items.get(position).getGrantTimeUnit().equals("m")) {
            holder.timeView.setText("分钟");
        }

        // The else branch hides the badge because holders are reused. Without it, a row recycled
        // from a hot item would keep showing the badge. The badge image path comes from the
        // current skin.
        if (items.get(position).getHot().equals("true")) {
            holder.hotBadge.setVisibility(View.VISIBLE);
            imageLoader.load(SkinManager.getImagePath("QianDaiItemHot", "iconUrlNor"))
                    .into(holder.hotBadge);
        } else {
            holder.hotBadge.setVisibility(View.GONE);
        }

        //条目点击
        holder.itemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures position at bind time and reads items.get(position) only
                // when tapped, so it relies on the list not having shifted since the last bind.
                // Taps that AppUtils.isFastClick flags are ignored.
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", true);
                    intent.putExtra("button_text", "申请借款");
                    intent.putExtra("title", items.get(position).getName());
                    // The detail-page address depends on the current skin type, and both variants
                    // end with the item id. The id and linkUrl are also passed as separate extras.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.loanapp.example:8081/app.v1.2/html/loans.html?id=" + items.get(position).getId());
                    } else {
                        intent.putExtra("url", "http://www.loanapp.example:8081/app/html/loans.html?id=" + items.get(position).getId());
                    }

                    intent.putExtra("id", items.get(position).getId());
                    intent.putExtra("linkUrl", items.get(position).getLinkUrl());
                    intent.putExtra("content", items.get(position).getName());
                    // The activity is started through the context given to the constructor;
                    // XiaoEFragment passes its fragment context.
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Finds the row's child views once, when the holder is created, so each bind reuses them
     * instead of searching the view tree again. Its private fields are read directly by the
     * enclosing adapter.
     */
    public class QianDaiViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon, hotBadge;
        private RelativeLayout itemGroup;
        private StarView starView;
        private TextView titleView, timeView, rateView, rateLabelView, limitView, grantView;

        public QianDaiViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_iv_icon);
            this.hotBadge = (ImageView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_iv_hot);
            this.starView = (StarView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_star);
            this.titleView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_title);
            this.timeView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_time);
            this.rateView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_lilvtext);
            // rateLabelView holds the monthly or daily label and rateView holds the number,
            // matching how bindItemView fills them.
            this.rateLabelView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_lilv);
            this.limitView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_edutext);
            this.grantView = (TextView) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_tv_dztext);
            this.itemGroup = (RelativeLayout) itemView.findViewById(AppResources.id.adapter_qiandai_daikuan_item_group);
        }
    }
}
