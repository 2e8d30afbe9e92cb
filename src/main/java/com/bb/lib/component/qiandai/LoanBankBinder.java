/*
 * Binds one QianDaiData item into a bank-style row in a MultiType list. onCreateViewHolder
 * inflates the row and wraps it in LoanBankViewHolder. onBindViewHolder casts the item and fills
 * in the name, slogan, logo, upper amount limit and interest rate, with a monthly or daily label.
 * The recommend badge comes from SkinManager and is the same for every row.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.SkinManager;
import com.bumptech.glide.RequestManager;

public class LoanBankBinder extends me.drakeet.multitype.ItemViewBinder {

    private Context context;
    private RequestManager imageLoader;


    /**
     * Looks up the row's child views once when the holder is created, so each bind only sets
     * values.
     */
    public class LoanBankViewHolder extends RecyclerView.ViewHolder {

        private ImageView recommendIcon, leftIcon;
        private TextView nameText, contentText, interestTag, interestTagText, eduText;

        public LoanBankViewHolder(View view) {
            super(view);
            recommendIcon = (ImageView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_tuijian);
            leftIcon = (ImageView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_icon);
            nameText = (TextView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_name);
            contentText = (TextView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_content);
            eduText = (TextView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_edu);
            interestTag = (TextView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_yuexi);
            interestTagText = (TextView) view.findViewById(AppResources.id.activity_qiandai_daihuan_iv_left_yuexi_text);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {
        // The casts are unchecked, so this binder must be registered only for QianDaiData items or
        // the cast throws ClassCastException.
        bindData((LoanBankViewHolder) holder, (QianDaiData) o);
    }


    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        return createHolder(inflater, group);
    }

    public LoanBankBinder(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @NonNull
    protected LoanBankViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(AppResources.layout.binder_qiandai_yinhang, parent, false);
        return new LoanBankViewHolder(root);
    }

    protected void bindData(@NonNull LoanBankViewHolder holder, @NonNull QianDaiData data) {
        holder.nameText.setText(data.getName());
        holder.contentText.setText(data.getSlogan());
        imageLoader.load(data.getImgUrl()).into(holder.leftIcon);
        // The badge is whatever SkinManager.getImagePath returns for these two fixed keys, looked
        // up again on every bind.
        imageLoader.load(SkinManager.getImagePath("BaiJinKaItemTuiJian", "iconUrlNor")).into(holder.recommendIcon);
        // Only the upper end of the amount range is shown in this row.
        holder.eduText.setText(data.getAmountLimitEnd());
        // Unit "M" gets the monthly label and any other unit gets the daily one, with a percent
        // sign added either way: unit "M" with rate 1.5 shows 月利率 and 1.5%. The unit must not be
        // null because equals is called on it.
        if (data.getInterestUnit().equals("M")) {
            holder.interestTagText.setText("月利率");
            holder.interestTag.setText(data.getInterestRate() + "%");
        } else {
            holder.interestTagText.setText("日利率");
            holder.interestTag.setText(data.getInterestRate() + "%");
        }
    }
}
