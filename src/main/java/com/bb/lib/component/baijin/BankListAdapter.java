/*
 * Fills the bank grid of the platinum-card page, with one cell per bank showing its logo and name.
 * A tap opens the bank's own page in HtmlDetailActivity when it has a link. Otherwise it opens
 * ChoiceCardActivity with the bank's id, name and logo, to pick a card. Cells are reused through a
 * holder kept in the view's tag.
 */
package com.bb.lib.component.baijin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.data.BanKData;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * 银行列表的适配器
 */
public class BankListAdapter extends BaseAdapter {

    /**
     * Read by position in every method, so it must not be null; the list passed in is held as
     * given.
     */
    private List<BanKData> banks;
    private Context context;
    private RequestManager glide;

    public BankListAdapter(Context context, List<BanKData> banks, RequestManager glide) {
        this.banks = banks;
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers read bank data through the position into banks.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankListHolder holder;
        if (null == convertView) {
            // A fresh cell has its child views looked up once and kept in a holder tag, so a
            // reused cell skips findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_baijin_yinhang_adapter, null);
            holder = new BankListHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_text);
            holder.group = (LinearLayout) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_group);
            convertView.setTag(holder);
        } else {
            holder = (BankListHolder) convertView.getTag();
        }
        glide.load(banks.get(position).getLogoUrl()).into(holder.logoImage);
        holder.nameText.setText(banks.get(position).getName());
        // A new listener is set on every bind, so a reused cell opens the bank at its current
        // position and not the one it showed before.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    // An empty or null link sends the user to card selection; any other link opens
                    // that page directly.
                    if (TextUtils.isEmpty(banks.get(position).getLinkUrl())) {
                        intent.putExtra("id", banks.get(position).getId());
                        intent.putExtra("title", banks.get(position).getName());
                        intent.putExtra("image", banks.get(position).getLogoUrl());
                        intent.setClass(context, ChoiceCardActivity.class);
                        context.startActivity(intent);
                    } else {
                        intent.putExtra("show_share", true);
                        intent.putExtra("show_button", false);
                        intent.putExtra("title", banks.get(position).getName());
                        intent.putExtra("url", banks.get(position).getLinkUrl());
                        intent.putExtra("content", banks.get(position).getName());
                        intent.setClass(context, HtmlDetailActivity.class);
                        context.startActivity(intent);
                    }

                }
            }
        });
        return convertView;
    }

    private class BankListHolder {
        ImageView logoImage;
        TextView nameText;
        LinearLayout group;
    }
}
