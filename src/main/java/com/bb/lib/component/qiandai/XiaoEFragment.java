/*
 * Shows a paged list of loan products for one category, taking the category id from the fragment
 * arguments and filtering by AppConfig.cityName, with rows rendered by QianDaiAdapter.
 * Pull-to-refresh resets paging and requests page 1. Load-more asks for the next page only while
 * the last page came back full. Each page of up to ten items is parsed from the response's
 * "content" array and appended to dataList, which the adapter reads directly. Requests under the
 * loan-goods query tag are cancelled in onStop.
 */
package com.bb.lib.component.qiandai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoEFragment extends BaseFragment {
    private QianDaiAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<QianDaiData> dataList = new ArrayList<>();
    /**
     * pageNo is the next page to request and grows only when a page returns exactly ten items.
     * maxPageNo is the highest page already requested. Load-more sends a request only while pageNo
     * is ahead of maxPageNo.
     */
    private int pageNo = 1, maxPageNo = 1;

    @Override
    public View createEmptyView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(getContext(), AppResources.layout.view_recyclerview_group, null);
        initView(view);
        return view;
    }

    @Override
    public View createContentView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(getContext(), AppResources.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    private void initView(View view) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Clearing and notifying first keeps old rows from mixing with the new page 1.
                // Both counters restart at 1, so after a full page 1 the first load-more compares
                // 2 with 1.
                dataList.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                maxPageNo = 1;
                loadPage(pageNo);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Trace: page 1 returns ten items, so pageNo becomes 2. Load-more sees 2 > 1,
                // requests page 2 and sets maxPageNo to 2. If page 2 returns seven items, pageNo
                // stays 2, the next check 2 > 2 fails, and only the footer is closed.
                if (pageNo > maxPageNo) {
                    loadPage(pageNo);
                    maxPageNo = maxPageNo + 1;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(getContext()));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration dividerDecoration =
                new DividerDecoration(getContext(), 1);
        // Position 0 is passed as hidden to the divider decoration.
        dividerDecoration.setHiddenPositions(new int[]{0});
        dividerDecoration.setDrawable(getResources().getDrawable(AppResources.drawable.recyclerview_divider_bg));

        recyclerView.addItemDecoration(dividerDecoration);

        // The adapter receives dataList itself, so appending in handleLoanGoods and then notifying
        // is enough to show new rows.
        adapter = new QianDaiAdapter(getContext(), com.bumptech.glide.Glide.with(getContext()), dataList);
        recyclerView.setAdapter(adapter);
        //加载数据
        refreshLayout.autoRefresh();
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // The same offline check as the home fragment, but here a retry also starts a
                    // new refresh after resetState.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                    } else {
                        resetState();
                        //加载数据
                        refreshLayout.autoRefresh();
                    }
                }
            }
        });
    }

    private void loadPage(int page) {
        // The fragment must be created with an "id" argument, because this reads it on every page
        // load.
        String categoryRootId = getArguments().getString("id");
        // The page size is fixed at "10", matching the size check in handleLoanGoods that decides
        // whether another page may be requested.
        LoanApi
                .queryLoanGoods(categoryRootId, AppConfig.cityName, page + "", "10")
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("XiaoEFragment", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        // The failed page counts as not requested, so a later load-more asks for
                        // it again.
                        maxPageNo = page - 1;
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        handleLoanGoods(response);
                    }

                    private void handleLoanGoods(Response<String> response) {
                        // Data from a cached response is still appended after the warning toast.
                        if (response.isFromCache()) {
                            AppUtils.showToast(getContext(),
                                    "网络连接异常，请检查网络设置");
                        }
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("XiaoEFragment", "json1: " + json.toString());
                            List<QianDaiData> articleList = com.alibaba.fastjson.JSON.parseArray(
                                    json.getString("content"), QianDaiData.class);
                            dataList.addAll(articleList);
                            // A page with fewer than ten items is taken as the last, so pageNo
                            // stays put and load-more stops. A final page of exactly ten still
                            // allows one more request.
                            if (articleList.size() == 10) {
                                pageNo = pageNo + 1;
                            }
                            adapter.notifyDataSetChanged();
                            // Both the header and footer are closed because this handler serves
                            // both refresh and load-more.
                            refreshLayout.finishRefresh(1, true);
                            refreshLayout.finishLoadmore(1, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any OkGo request tagged with the loan-goods query path is cancelled when the fragment
        // stops.
        com.lzy.okgo.OkGo.getInstance().cancelTag("/api/pdm/loanGoods/query");
    }
}
