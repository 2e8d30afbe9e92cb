/*
 * Binds a DaiHuanListData item into a row that holds its own RecyclerView, which lists the item's
 * products through a new LoanProductAdapter. Each bind rebuilds the inner list's divider, layout
 * manager and adapter from scratch. The holder remembers the divider it added, so the next bind
 * can remove it first.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppResources;
import com.bb.lib.data.DaiHuanListData;
import com.bb.lib.util.DividerDecoration;
import com.bumptech.glide.RequestManager;

public class RepaymentListBinder extends me.drakeet.multitype.ItemViewBinder {

    private Context context;
    private RequestManager imageLoader;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {
        // The cast is unchecked, so items sent to this binder must be DaiHuanListData.
        bindData((RepaymentViewHolder) holder, (DaiHuanListData) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        return createHolder(inflater, group);
    }

    public RepaymentListBinder(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @NonNull
    protected RepaymentViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(AppResources.layout.binder_daihuan_item, parent, false);
        return new RepaymentViewHolder(root);
    }

    protected void bindData(@NonNull RepaymentViewHolder holder, @NonNull DaiHuanListData data) {
        // Runs on every bind, so the divider decoration a reused holder got at its last bind is
        // removed before the new one is added.
        holder.repaymentList.setHasFixedSize(true);
        DividerDecoration itemDecoration = new DividerDecoration(context, 1);
        itemDecoration.setMargin(14, 0);
        holder.repaymentList.removeItemDecoration(holder.divider);
        holder.divider = itemDecoration;
        holder.repaymentList.addItemDecoration(itemDecoration);
        // A new layout manager and adapter on each bind make the inner list show the current
        // item's data.getList(). A null list shows no rows.
        holder.repaymentList.setLayoutManager(new LinearLayoutManager(context));
        holder.repaymentList.setAdapter(new LoanProductAdapter(context, imageLoader, data.getList()));
        holder.repaymentList.setFocusableInTouchMode(false);
        holder.repaymentList.requestFocus();
    }

    public class RepaymentViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView repaymentList;
        /**
         * The decoration added at the last bind; it is null until the first bind.
         */
        private DividerDecoration divider;

        public RepaymentViewHolder(View view) {
            super(view);
            repaymentList = (RecyclerView) view.findViewById(AppResources.id.activity_qiandai_daihuan_list);
        }
    }
}
