/*
 * Binds message entries from a shared list to rows. Each row shows the title, an icon loaded
 * through the supplied Glide RequestManager, a formatted creation time, the digest, and a red dot
 * driven by the entry's read string. Tapping a row marks a "true" entry as "false", hides its dot
 * and posts a BoolIntHolder event on the default EventBus. It then opens HtmlDetailActivity with a
 * title, share and button flags, a detail page address chosen by skin type, and the entry title.
 * SystemMessageFragment creates the adapter with its own list and fills that list from the server.
 */
package com.app.lib.component.mine.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.BoolIntHolder;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the fragment that passed the list in can append to it or
     * clear it and then call a notify method to show the change.
     */
    private List<MsgTuiJianData> messages = null;
    private RequestManager requestManager;

    public MessageAdapter2(Context context, RequestManager requestManager, List<MsgTuiJianData> messages) {
        this.context = context;
        this.messages = messages;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        // Yields the list size; a list size is never negative, so the zero branch only matches an
        // empty list.
        return messages.size() <= 0 ? 0 : messages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.adapter_message_xitong, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.titleView.setText(messages.get(position).getTitle());
        requestManager.load(messages.get(position).getUrl())
                .into(holder.iconView);
        holder.timeView.setText(AppUtils.formatTime(messages.get(position).getCreatedTime()));
        holder.contentView.setText(messages.get(position).getDigest());
        // The red dot is shown when the read string equals "true" and hidden for any other value,
        // so getRead() must not be null here.
        if (messages.get(position).getRead().equals("true")) {
            holder.redDotView.setVisibility(View.VISIBLE);
        } else {
            holder.redDotView.setVisibility(View.GONE);
        }

        // The listener captures this bind's position and is replaced on every rebind of the
        // holder.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppUtils.isFastClick reports as too quick are dropped before any state
                // changes.
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (messages.get(position).getRead().equals("true")) {
                    messages.get(position).setRead("false");
                    holder.redDotView.setVisibility(View.GONE);
                    // Posted only on the first tap of a message whose read value was "true", so
                    // each such message sends this event once until its value is set back.
                    EventBus.getDefault().post(new BoolIntHolder(false, 3));
                }
                Intent intent = new Intent();
                intent.setClass(context, HtmlDetailActivity.class);
                intent.putExtra("title", "通知详情");
                intent.putExtra("show_share", true);
                intent.putExtra("show_button", false);
                // The detail page address differs only by path, chosen from the current skin type,
                // with the message id appended as the id query parameter.
                if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                    intent.putExtra("url", "http://www.app.example:8081/jyqb.v1.2/html/message.html?id=" + messages.get(position).getId());
                } else {
                    intent.putExtra("url", "http://www.app.example:8081/jyqb/html/message.html?id=" + messages.get(position).getId());
                }
                intent.putExtra("content", messages.get(position).getTitle());
                context.startActivity(intent);
                // Rebinds every row so the changed read value is reflected across recycled
                // holders.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Looks up the row's six views once per inflated row, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private ImageView iconView;
        private ImageView redDotView;
        private LinearLayout groupLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.id.adapter_message_xitong_tv_title);
            timeView = (TextView) itemView.findViewById(AppResources.id.adapter_message_xitong_tv_time);
            contentView = (TextView) itemView.findViewById(AppResources.id.adapter_message_xitong_tv_content);
            iconView = (ImageView) itemView.findViewById(AppResources.id.adapter_message_xitong_iv_icon);
            redDotView = (ImageView) itemView.findViewById(AppResources.id.adapter_message_xitong_iv_red);
            groupLayout = (LinearLayout) itemView.findViewById(AppResources.id.adapter_message_xitong_ll_group);
        }
    }
}
