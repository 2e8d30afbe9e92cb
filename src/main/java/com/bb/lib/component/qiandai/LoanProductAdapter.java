/*
 * Shows a RecyclerView list of loan products, one row per QianDaiData built from
 * adapter_qiandai_daihuan_item. Binding fills the icon, name, slogan, interest rate with its
 * monthly or daily label, the amount range and up to two highlight labels. It also sets a click
 * handler that opens the product's link in HtmlDetailActivity, but only when AppConfig accepts the
 * URL. A null list is allowed and shows as an empty list.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RoundImageView;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class LoanProductAdapter extends RecyclerView.Adapter<LoanProductAdapter.ProductViewHolder> {


    private Context context;
    private RequestManager imageLoader;
    /**
     * Holds the caller's list reference. It may be null, which getItemCount treats as zero rows.
     */
    private List<QianDaiData> dataList = null;

    /**
     * Caches the row's ten child views, found once when the holder is created.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llGroup;
        private RoundImageView icon;
        private TextView labelLeft, labelRight, rateLabel, rateText, eduText, titleText, peopleText, contentText;

        public ProductViewHolder(View parent) {
            super(parent);
            llGroup = (LinearLayout) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_ll_group);
            icon = (RoundImageView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_ic_icon);
            labelLeft = (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_lable_left);
            labelRight = (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_lable_right);
            rateLabel = (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_ll);
            rateText = (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_lltext);
            eduText =  (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_edu);
            titleText =  (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_title);
            peopleText =  (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_people);
            contentText =  (TextView) parent.findViewById(AppResources.id.adapter_qiandai_daihuan_item_tv_content);
        }
    }

    public LoanProductAdapter(Context context, RequestManager imageLoader, List<QianDaiData> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.adapter_qiandai_daihuan_item, parent, false);
        return new ProductViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        imageLoader.asBitmap().load(this.dataList.get(position).getImgUrl()).into(holder.icon);
        holder.titleText.setText(this.dataList.get(position).getName());
        holder.contentText.setText(this.dataList.get(position).getSlogan());
        // Only unit "M" counts as monthly and every other unit is daily; a null unit throws
        // because equals is called on it.
        if (this.dataList.get(position).getInterestUnit().equals("M")) {
            holder.rateLabel.setText("月利率");
            holder.rateText.setText(this.dataList.get(position).getInterestRate() + "%");
        } else {
            holder.rateLabel.setText("日利率");
            holder.rateText.setText(this.dataList.get(position).getInterestRate() + "%");
        }
        // The amount range is begin, a dash, end and the yuan sign, so 1000 and 5000 read
        // 1000-5000元.
        holder.eduText.setText(this.dataList.get(position).getAmountLimitBegin() + "-" + this.dataList.get(position).getAmountLimitEnd() + "元");
        // Highlight words are split on single spaces and only the first two are used. A missing or
        // empty word hides its label as INVISIBLE, which keeps the label's space. For "快速 低息" both
        // labels show and for "快速" only the left one does. For " 低息" the split yields an empty
        // first word, so the left label hides and the right shows 低息. A third word is ignored.
        if (!TextUtils.isEmpty(this.dataList.get(position).getHighlightWords())) {
            String[] hightLight  = this.dataList.get(position).getHighlightWords().split(" ");
            if (hightLight.length > 0 && !TextUtils.isEmpty(hightLight[0])) {
                holder.labelLeft.setText(hightLight[0]);
                holder.labelLeft.setVisibility(View.VISIBLE);
            } else {
                // Holders are reused, so a label hidden here is set visible again above when a
                // later row has its word.
                holder.labelLeft.setVisibility(View.INVISIBLE);
            }
            if (hightLight.length > 1 && !TextUtils.isEmpty(hightLight[1])) {
                holder.labelRight.setText(hightLight[1]);
                holder.labelRight.setVisibility(View.VISIBLE);
            } else {
                holder.labelRight.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no highlight words both labels hide, which also clears labels that a reused
            // holder showed before.
            holder.labelLeft.setVisibility(View.INVISIBLE);
            holder.labelRight.setVisibility(View.INVISIBLE);
        }
        // position is captured when the row is bound, so the click reads whichever item sat at
        // that index at bind time.
        holder.llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // Rows whose link fails AppConfig.isValidUrl do nothing when tapped.
                    String url = LoanProductAdapter.this.dataList.get(position).getLinkUrl();
                    if (AppConfig.isValidUrl(url)) {
                        Intent intent = new Intent();
                        intent.putExtra("show_share", true);
                        intent.putExtra("show_button", false);
                        // The product name serves as both the page title and the content extra.
                        intent.putExtra("title", LoanProductAdapter.this.dataList.get(position).getName());
                        intent.putExtra("url", url);
                        intent.putExtra("id", LoanProductAdapter.this.dataList.get(position).getId());
                        intent.putExtra("content", LoanProductAdapter.this.dataList.get(position).getName());
                        intent.setClass(context, HtmlDetailActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

}
