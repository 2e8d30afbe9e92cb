/*
 * Shows a paged, pull-to-refresh list of loan products for the category id in the arguments,
 * fetched ten at a time from LoanApi.queryLoanGoods. A refresh clears the list and loads page 1.
 * Load-more asks for the next page only when the last page came back full. Each response's
 * "content" array is appended to dataList, which the adapter shows. currentPage and loadedPages
 * decide whether another page exists that has not been requested yet.
 */
package com.bb.lib.component.qiandai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends BaseFragment {

    private QianDaiAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter shares this list, so rows appear when items are appended to it and
     * notifyDataSetChanged is called.
     */
    private ArrayList<QianDaiData> dataList = new ArrayList<>();
    /**
     * The next page believed to exist. It advances only when a full page of ten arrives.
     */
    private int currentPage = 1;
    /**
     * The highest page already requested.
     */
    private int loadedPages = 1;


    @Override
    public View createEmptyView(ViewGroup parent, LayoutInflater inflater) {
        // Returns the list layout. setupList wires the refresh layout and the RecyclerView inside
        // it, then starts the first load.
        View rootView = View.inflate(getContext(), AppResources.layout.view_recyclerview_group, null);
        setupList(rootView);
        return rootView;
    }

    @Override
    public View createContentView(ViewGroup parent, LayoutInflater inflater) {
        // Returns the error layout, whose retry button is wired by bindErrorRetry.
        View errorView = View.inflate(getContext(), AppResources.layout.view_error, null);
        bindErrorRetry(errorView);
        return errorView;
    }


    private void setupList(View parent) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        //下拉刷新操作
        refreshLayout.setOnRefreshLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // A refresh starts over: rows are cleared and both counters reset to 1 before page
                // 1 is requested.
                dataList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadedPages = 1;
                loadPage(currentPage);
                // The header closes right away and is closed again when the response or error
                // arrives.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Load-more fires only when a page past the last requested one is known to exist.
                // After a refresh both counters are 1. A full page 1 makes currentPage 2, so 2 > 1
                // loads page 2 and loadedPages becomes 2. If page 2 holds seven items, currentPage
                // stays 2 and the next load-more just closes the footer.
                if (currentPage > loadedPages) {
                    loadPage(currentPage);
                    loadedPages++;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        //头部
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        //尾部
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(getContext()));
        RecyclerView xrv = (RecyclerView) parent.findViewById(AppResources.id.swipe_target);
        xrv.setHasFixedSize(true);
        xrv.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration itemDecoration = new DividerDecoration(getContext(), 1);
        itemDecoration.setHiddenPositions(new int[]{0});
        itemDecoration.setDrawable(getResources().getDrawable(AppResources.drawable.recyclerview_divider_bg));
        xrv.addItemDecoration(itemDecoration);
        adapter = new QianDaiAdapter(getContext(), Glide.with(getContext()), dataList);
        xrv.setAdapter(adapter);
        // Fires the refresh listener, so page 1 loads as soon as the list is set up.
        refreshLayout.autoRefresh();

    }

    private void bindErrorRetry(View errorView) {
        errorView.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // When networkState is zero or below, the button only shows a busy toast.
                    // Otherwise resetState runs and a refresh reloads from page 1.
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

    private void loadPage(final int page) {
        // The page size "10" must stay in step with the full-page check in handleResponse, because
        // that check decides whether another page is asked for.
        LoanApi.queryLoanGoods(getArguments().getString("id"), AppConfig.cityName, page + "", "10")
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("DaErFragment", "onError: " + e.getMessage());
                        // Both indicators close as failed, whichever one started the request.
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        // The failed page counts as not requested, so a later load-more asks for
                        // it again.
                        loadedPages = page - 1;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.Response<String>) o);
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        // A cached response still fills the list; the toast only warns that it did
                        // not come from the network.
                        if (response.isFromCache()) {
                            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                        }
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("DaErFragment", "json1: " + json.toString());
                            // The body's "content" field holds a JSON array that fastjson turns
                            // into QianDaiData items.
                            List<QianDaiData> resultData = com.alibaba.fastjson.JSON.parseArray(json.getString("content"), QianDaiData.class);
                            dataList.addAll(resultData);
                            //满一页说明可能还有下一页
                            if (resultData.size() == 10) {
                                currentPage++;
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh(1, true);
                            refreshLayout.finishLoadmore(1, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Subscribe
    public void onSkinChangeEvent(StringHolder2 holder) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels OkGo requests tagged with the loan-goods query path once the view is gone.
        com.lzy.okgo.OkGo.getInstance().cancelTag("/api/pdm/loanGoods/query");
    }

}
