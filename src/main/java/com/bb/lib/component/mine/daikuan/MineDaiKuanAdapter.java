/*
 * Fills a RecyclerView with the user's loan records: each row shows the goods name, icon, star
 * score, creation time and a comment button that depends on the comment status. Rows are bound
 * straight from the caller's MineDaiKuanData list. Every user action is handed to the
 * ActionListener, which handles deletion, opening the loan page and the comment screen.
 * setListener must be called before any row is clicked. Each click first passes
 * AppUtils.isFastClick, so rapid repeats are dropped.
 */
package com.bb.lib.component.mine.daikuan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.bb.lib.data.MineDaiKuanData;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StarView;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineDaiKuanAdapter extends RecyclerView.Adapter{

    /**
     * The list is held by reference, so the caller's changes show only after it notifies the
     * adapter.
     */
    private List<MineDaiKuanData> data;
    private Context context;
    private ActionListener listener;
    /**
     * Supplied by the caller and used for row icons instead of a fresh Glide.with call.
     */
    private RequestManager requestManager;

    public MineDaiKuanAdapter(Context  context,RequestManager requestManager, List<MineDaiKuanData> data){
        this.context = context;
        this.data = data;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        // Always equal to data.size(); an empty list gives 0 rows.
        return data.size()<=0?0:data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mine_daikuan, parent, false);

        return new ViewHolder(v);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        holder.nameView.setText(data.get(position).getGoods().getName());
        requestManager.asBitmap().load(data.get(position).getGoods().getImgUrl()).into(holder.iconView);
        // An empty score shows no stars, so a recycled row drops the previous item's rating; a
        // non-numeric score throws NumberFormatException.
        if(!TextUtils.isEmpty(data.get(position).getGoods().getScore())) {
            holder.starView.setStarMark(Float.parseFloat(data.get(position).getGoods().getScore()));
        }else{
            holder.starView.setStarMark(0);
        }
        holder.starView.setTouchable(false);
        // The pattern uses a 24-hour clock and the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createdTime must be epoch milliseconds as a decimal string, for example "60000" for one
        // minute after the epoch; a non-numeric value throws NumberFormatException and a null one
        // throws NumberFormatException as well.
        long createdMillis = Long.parseLong(data.get(position).getCreatedTime());
        holder.timeView.setText(dateFormat.format(new Date(createdMillis)));
        // Status "2" marks an item already commented: the button offers to view the review, and
        // onComment receives true.
        if (data.get(position).getCommentStatus().equals("2")){
            holder.commentButton.setText("查看评价");
        }else{
            holder.commentButton.setText("评价");
        }
        holder.commentButton.setBackground( AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isFastClick()) {
                    // The position is captured when the row is bound. The listener also receives
                    // the goods image URL, the record id, the goods name and the whole item.
                    listener.onComment(data.get(position).getCommentStatus().equals("2"), data.get(position).getGoods().getImgUrl(), data.get(position).getId(), data.get(position).getGoods().getName(), data.get(position));
                }
            }
        });
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isFastClick()) {
                    // The skin type selects one of two loan page paths, and the goods id is
                    // appended as the id query parameter; the goods id and name are passed
                    // alongside.
                    if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                        listener.onOpenLoan("http://www.lender.example:8081/app.v1.2/html/loans.html?id=" + data.get(position).getGoodsId(),data.get(position).getGoodsId(),data.get(position).getGoods().getName());
                    } else {
                        listener.onOpenLoan("http://www.lender.example:8081/app/html/loans.html?id=" + data.get(position).getGoodsId(),data.get(position).getGoodsId(),data.get(position).getGoods().getName());
                    }
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isFastClick()) {
                    // Only the bound position is passed; the listener performs the removal.
                    listener.onDelete(position);
                }
            }
        });
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding reuses them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private Button commentButton;
        private LinearLayout groupLayout;
        private Button deleteButton;
        private RoundImageView iconView;
        private StarView starView;

        public ViewHolder(View v) {
            super(v);
            nameView = (TextView)v.findViewById(R.id.adapter_mine_daikuan_tv_name);
            timeView = (TextView)v.findViewById(R.id.adapter_mine_daikuan_tv_time);
            commentButton = (Button) v.findViewById(R.id.adapter_mine_daikuan_tv_issue);
            groupLayout = (LinearLayout)v.findViewById(R.id.adapter_mine_daikuan_ll_group);
            deleteButton = (Button)v.findViewById(R.id.adapter_mine_daikuan_tv_delete);
            iconView = (RoundImageView)v.findViewById(R.id.adapter_mine_daikuan_iv_icon);
            starView = (StarView)v.findViewById(R.id.adapter_mine_daikuan_star);

        }
    }

    public void setListener(ActionListener listener){
        this.listener = listener;
    }

    /**
     * Callbacks for row actions. None are invoked while a fast-click guard rejects the tap.
     */
    public interface ActionListener{
        public void onDelete(int position);
        public void onOpenLoan(String url,String goodsId,String name);
        public void onComment(boolean isCommented,String url,String id,String name,MineDaiKuanData item);
    }
}
