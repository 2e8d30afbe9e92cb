/*
 * RecyclerView adapter for recommended-activity messages: each row shows a message's title, image,
 * formatted date and digest, and a tap opens a web detail screen for that message. It keeps the
 * list reference passed to its constructor, so the owner adds to and clears that same list and
 * then calls notifyDataSetChanged. Images load through the Glide RequestManager the caller passes
 * in.
 */
package com.app.lib.component.mine.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SkinManager;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Holds a row's views. They are looked up once per inflated row, so bindItem does not search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private RoundImageView ivIcon;
        private TextView tvDate;
        private TextView tvTitle;
        private TextView tvTime;

        public ViewHolder(View view) {
            super(view);

            ivIcon = (RoundImageView) view.findViewById(AppResources.id.adapter_message_tuijian_iv_icon);
            tvDate = (TextView) view.findViewById(AppResources.id.adapter_message_tuijian_tv_data);
            tvTitle = (TextView) view.findViewById(AppResources.id.adapter_message_tuijian_tv_title);
            tvTime = (TextView) view.findViewById(AppResources.id.adapter_message_tuijian_tv_time);
            itemLayout = (LinearLayout) view.findViewById(AppResources.id.adapter_message_tuijian_ll_group);
        }
    }

    private Context context;
    private RequestManager glideRequestManager;
    /**
     * This is the caller's list, not a copy. It must be non-null because getItemCount calls size
     * on it.
     */
    private List<MsgTuiJianData> messages = null;

    public MessageAdapter(Context context, RequestManager glideRequestManager, List<MsgTuiJianData> list) {
        this.context = context;
        this.messages = list;
        this.glideRequestManager = glideRequestManager;
    }

    @Override
    public int getItemCount() {
        // The comparison only maps a size of zero to zero, so the result equals size() in every
        // case.
        return messages.size() <= 0 ? 0 : messages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
        // Passing parent still lets the row's layout params apply.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(AppResources.layout.adapter_message_tuijian, parent, false);

        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, final int position) {
        // Each field comes from the item at this position. tvTime holds the digest and tvDate the
        // formatted creation time.
        holder.tvTitle.setText(messages.get(position).getTitle());
        glideRequestManager.asBitmap().load(messages.get(position).getUrl()).into(holder.ivIcon);
        holder.tvDate.setText(AppUtils.formatDate(messages.get(position).getCreatedTime()));
        holder.tvTime.setText(messages.get(position).getDigest());
        // A new listener replaces the old one each time a recycled row is bound, so a tap uses the
        // position from the latest binding.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();

                    // The detail screen gets a fixed title, sharing turned on, its button turned
                    // off, and the message title as its content.
                    intent.setClass(context, HtmlDetailActivity.class);
                    intent.putExtra("title", "活动详情");
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    // The skin type picks one of two base pages, and the message id is appended as
                    // the id query parameter.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        intent.putExtra("url", "http://www.loanapp.example:8081/jyqb.v1.2/html/message.html?id=" + messages.get(position).getId());
                    } else {
                        intent.putExtra("url", "http://www.loanapp.example:8081/jyqb/html/message.html?id=" + messages.get(position).getId());
                    }
                    intent.putExtra("content", messages.get(position).getTitle());
                    context.startActivity(intent);
                }
            }
        });
    }
}
