/*
 * Shows loan goods in a RecyclerView inside a pull-to-refresh and load-more layout, fetched ten
 * per page. createEmptyView builds the list and starts an automatic refresh, and createContentView
 * builds the retry view. A refresh clears the list and requests page 1. A load-more requests the
 * next page only when the last page came back full. Each response is parsed from its "content"
 * JSON array and appended to dataList, which the adapter holds by reference. onDestroyView cancels
 * pending requests by tag, and skin-change events redraw the rows.
 */
package com.bb.lib.component.qiandai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前贷
 */
public class QianDaiFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged is what
     * updates the screen.
     */
    private ArrayList<QianDaiData> dataList = new ArrayList<>();
    private QianDaiAdapter adapter;
    /**
     * Next page to fetch; it advances only when a response holds a full page of ten items.
     */
    private int nextPage = 1;
    /**
     * Highest page already requested. Load-more fetches only while nextPage is greater than this,
     * e.g. page 1 returns 10, so nextPage is 2 and greater than 1, so page 2 is fetched and this
     * becomes 2.
     */
    private int requestedPages = 1;

    @Override
    public View createEmptyView(ViewGroup container, LayoutInflater inflater) {
        View rootView = View.inflate(getContext(), R.layout.view_recyclerview_group, null);
        initRefreshLayout(rootView);
        return rootView;
    }

    @Override
    public View createContentView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(getContext(), R.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    /*刷新等相关操作*/
    private void initRefreshLayout(View rootView) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.bg));
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadmore(true);//是否启用上拉加载功能
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The old rows are cleared and the adapter notified before reloading, so stale
                // items are not shown next to page 1.
                dataList.clear();
                adapter.notifyDataSetChanged();
                nextPage = 1;
                requestedPages = 1;
                loadPage(nextPage);
                // Ends the refresh animation right after the request is sent; handleResponse or
                // onError finishes it again when the result arrives.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (nextPage > requestedPages) {
                    loadPage(nextPage);
                    // Raised as soon as the request is sent, so another load-more during the wait
                    // does not request the same page twice.
                    requestedPages++;
                } else {
                    // When the last page was short (for example seven items), nextPage never
                    // passed requestedPages, so the load-more just ends.
                    refreshLayout.finishLoadmore();
                }
            }
        });
        //刷新头和加载尾
        refreshLayout.setRefreshHeader((RefreshHeader) new RefreshHeaderView(getContext()));
        refreshLayout.setRefreshFooter((RefreshFooter) new ClassicsFooter(getContext()));
        //列表
        RecyclerView recyclerView = rootView.findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //分割线
        DividerDecoration decoration = new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // No divider is drawn at position 0.
        decoration.setHiddenPositions(new int[]{0});
        decoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_bg));
        recyclerView.addItemDecoration(decoration);
        //绑定适配器
        adapter = new QianDaiAdapter(getContext(),
                Glide.with(getContext()), dataList);
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers onRefresh above, which loads page 1; the adapter must already be
        // set because onRefresh notifies it.
        refreshLayout.autoRefresh();
    }

    /*初始化无web错误视图 */
    private void initErrorView(View view) {
        //加载无web时的错误视图
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A networkState of zero or less is treated as offline, so the retry only
                    // shows a toast.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                    } else {
                        resetState();
                        refreshLayout.autoRefresh();
                    }
                }
            }
        });
    }

    private  void loadPage(final int page){
        // Needs an "id" argument on the fragment and sends the page size as the string "10", which
        // matches the full-page check in handleResponse.
        LoanApi.queryLoanGoods(getArguments().getString("id"), AppConfig.cityName,
                page+"","10")
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}
                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.Response<String>) o);
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger.error("DiXiFragment", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1,false);//传入false表示刷新失败
                        refreshLayout.finishLoadmore(1,false);//传入false表示加载失败
                        // The failed page counts as not requested, so a later load-more asks for
                        // it again.
                        requestedPages = page - 1;
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        // A cached response still goes through parsing and is shown; the toast
                        // only warns about the network state.
                        if (response.isFromCache()) {
                            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                        }
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.info("DiXiFragment", "json1: " + json.toString());
                            List<QianDaiData> oneList = com.alibaba.fastjson.JSON.parseArray(json.getString("content"), QianDaiData.class);
                            dataList.addAll(oneList);
                            // Only a full page of ten advances nextPage; a shorter page leaves it
                            // unchanged and marks the end of the data.
                            if (oneList.size() == 10) nextPage++;
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh(1, true);//传入true表示刷新成功
                            refreshLayout.finishLoadmore(1, true);//传入true表示加载成功
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged with this query path are cancelled when the fragment goes through onDestroyView().
        com.lzy.okgo.OkGo.getInstance().cancelTag("/api/pdm/loanGoods/query");
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event){
        // Redraws the visible rows so they pick up the new skin resources.
        adapter.notifyDataSetChanged();
    }

}
