/*
 * Lists the cards a bank offers, one row each with name, slogan, applicant count, hot badge and up
 * to two labels. The labels are cut from a space-separated string. Each bind sets every optional
 * view to shown or hidden, so a reused row never keeps the state of an earlier card. A tap opens
 * the card's link page in HtmlDetailActivity, and does nothing if the card has no link.
 */
package com.bb.lib.component.baijin;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.data.ChoiceCardData;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SkinManager;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * 卡片选择列表适配器
 */

public class ChoiceCardAdapter extends RecyclerView.Adapter<ChoiceCardAdapter.ChoiceCardHolder> {

    /**
     * May be null; getItemCount then reports 0 and nothing is bound.
     */
    private ArrayList<ChoiceCardData> cards;
    private Context context;
    private RequestManager glide;

    public ChoiceCardAdapter(Context context, RequestManager glide, ArrayList<ChoiceCardData> cards) {
        this.context = context;
        this.cards = cards;
        this.glide = glide;
    }

    @Override
    public ChoiceCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches the row itself.
        View holder = LayoutInflater.from(context).inflate(R.layout.adapter_choice_card, parent, false);
        return new ChoiceCardHolder(holder);
    }

    @Override
    public void onBindViewHolder(ChoiceCardHolder holder, final int position) {
        holder.nameText.setText(cards.get(position).getName());
        holder.contentText.setText(cards.get(position).getSlogan());
        // The count shows only when it is non-empty and not "0", e.g. "120" reads "120人已申请".
        // Otherwise the view is GONE and takes no space.
        if (!TextUtils.isEmpty(cards.get(position).getApplyTimes()) && !cards.get(position).getApplyTimes().equals("0")) {
            holder.peopleText.setVisibility(View.VISIBLE);
            holder.peopleText.setText(cards.get(position).getApplyTimes() + "人已申请");
        } else {
            holder.peopleText.setVisibility(View.GONE);
        }
        glide.asBitmap().load(cards.get(position).getImgUrl()).into(holder.iconImage);
        // Only the exact string "true" shows the badge, e.g. "True" or "1" hides it. The badge
        // image comes from the current skin.
        if (cards.get(position).getHot().equals("true")) {
            holder.hotIcon.setVisibility(View.VISIBLE);
            glide.asBitmap().load(SkinManager.getImagePath("BaiJinKaItemTuiJian", "iconUrlNor")).into(holder.hotIcon);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }

        // Split on single spaces with at most two labels used, e.g. "A B C" gives A and B and
        // drops C. "A  B" yields "A", "", "B", so the right label is hidden. " A" gives an empty
        // first part, so left is hidden and right shows A.
        if(!TextUtils.isEmpty(cards.get(position).getHighlightWords())){
            String string = cards.get(position).getHighlightWords();
            String[] strings = string.split(" ");
            if (strings.length > 0 && !TextUtils.isEmpty(strings[0])) {
                holder.labelLeft.setVisibility(View.VISIBLE);
                holder.labelLeft.setText(strings[0]);
            } else {
                // Empty labels turn INVISIBLE rather than GONE, so they keep their space in the
                // row.
                holder.labelLeft.setVisibility(View.INVISIBLE);
            }
            if (strings.length > 1 && !TextUtils.isEmpty(strings[1])) {
                holder.labelRight.setVisibility(View.VISIBLE);
                holder.labelRight.setText(strings[1]);
            } else {
                holder.labelRight.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.labelLeft.setVisibility(View.INVISIBLE);
            holder.labelRight.setVisibility(View.INVISIBLE);
        }

        // Set again on each bind so a reused row opens the card at its current position; a card
        // with no link ignores taps.
        holder.cardGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isFastClick()){
                    if(TextUtils.isEmpty(cards.get(position).getLinkUrl())){
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", cards.get(position).getName());
                    intent.putExtra("url", cards.get(position).getLinkUrl());
                    intent.putExtra("content", cards.get(position).getName());
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == cards ? 0 : cards.size();
    }

    /**
     * Looks up each row's child views once when the row is inflated, and onBindViewHolder only
     * fills them.
     */
    public class ChoiceCardHolder extends RecyclerView.ViewHolder {

        private RoundImageView iconImage;
        private TextView nameText;
        private TextView contentText;
        private TextView peopleText;
        private ImageView hotIcon;
        private TextView labelLeft;
        private TextView labelRight;
        private RelativeLayout cardGroup;

        public ChoiceCardHolder(View itemView) {
            super(itemView);
            hotIcon = (ImageView) itemView.findViewById(R.id.adapter_choice_card_iv_hot);
            iconImage = (RoundImageView) itemView.findViewById(R.id.adapter_choice_card_iv_icon);
            labelLeft = (TextView) itemView.findViewById(R.id.adapter_choice_card_tv_lable_left);
            cardGroup = (RelativeLayout) itemView.findViewById(R.id.adapter_choice_card_group);
            labelRight = (TextView) itemView.findViewById(R.id.adapter_choice_card_tv_lable_right);
            nameText = (TextView) itemView.findViewById(R.id.adapter_choice_card_tv_name);
            contentText = (TextView) itemView.findViewById(R.id.adapter_choice_card_tv_content);
            peopleText = (TextView) itemView.findViewById(R.id.adapter_choice_card_tv_people);
        }
    }
}
