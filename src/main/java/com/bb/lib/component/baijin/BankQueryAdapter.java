/*
 * Binds banks into cells that show a logo and a name, reusing the bank-grid cell layout. A tap
 * opens the bank's application-query page in HtmlDetailActivity, passing the bank's id, name and
 * query URL. Cells are reused through a holder kept in the view's tag.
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
 * 银行查询网站列表适配器
 */
public class BankQueryAdapter extends BaseAdapter {

    /**
     * Read by position in every method, so it must not be null.
     */
    private List<BanKData> banks;
    private Context context;
    private RequestManager glide;

    public BankQueryAdapter(Context context, List<BanKData> banks, RequestManager glide) {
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
        // Returns no item; bank data is read through the position into banks.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankQueryHolder holder;
        if (null == convertView) {
            // Only a fresh cell has its children looked up; the holder saved in the tag serves
            // every later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_baijin_yinhang_adapter, null);
            holder = new BankQueryHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_text);
            holder.group = (LinearLayout) convertView.findViewById(R.id.fragment_baijin_yinhang_adapter_group);
            convertView.setTag(holder);
        } else {
            holder = (BankQueryHolder) convertView.getTag();
        }
        glide.load(banks.get(position).getLogoUrl()).into(holder.logoImage);
        holder.nameText.setText(banks.get(position).getName());
        // The listener is replaced on each bind so a reused cell opens the bank at its current
        // position.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A bank with no query URL is still listed, but a tap on it does nothing.
                    if (TextUtils.isEmpty(banks.get(position).getQueryUrl())) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", banks.get(position).getName());
                    intent.putExtra("url", banks.get(position).getQueryUrl());
                    // Unlike the link branch of the bank grid, the bank id is sent along with the
                    // page URL.
                    intent.putExtra("id", banks.get(position).getId());
                    intent.putExtra("content", banks.get(position).getName());
                    intent.setClass(context, HtmlDetailActivity.class);
                    context.startActivity(intent);

                }
            }
        });
        return convertView;
    }

    private class BankQueryHolder {
        ImageView logoImage;
        TextView nameText;
        LinearLayout group;
    }
}
