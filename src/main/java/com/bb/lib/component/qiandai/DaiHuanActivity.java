/*
 * Lists loan products for one category id, with a banner carousel and, when the first product is
 * marked hot, that product shown on its own above it, and supports pull-to-refresh and paged
 * load-more. createCustomView reads the id extra, then initViews sets up the refresh layout,
 * registers three binders on a MultiTypeAdapter and requests page 1. loadHomeData zips the banner
 * request and the product page request into one HomePageData on an IO thread and, on the main
 * thread, appends entries to the shared items list. nextPage and loadedPage carry paging state
 * between refresh, load-more and the parse step.
 */
package com.bb.lib.component.qiandai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.data.BannerData;
import com.bb.lib.data.BinderBannerData;
import com.bb.lib.data.DaiHuanListData;
import com.bb.lib.data.HomePageData;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func2;

public class DaiHuanActivity extends BaseBlueActivity {

    @Override
    public View createCustomView(ViewGroup root, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_recyclerview_group, null);

        setTitleText("代还信用卡");

        // Must be read before initViews, because initViews issues the first request, which sends
        // this id.
        itemId = getIntent().getStringExtra("id");

        initViews(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup root, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);

        setupErrorRetry(view);

        return view;
    }

    /**
     * Category id from the launching intent, sent with every product page request.
     */
    private String itemId;

    private SmartRefreshLayout refreshLayout;
    private me.drakeet.multitype.MultiTypeAdapter adapter;

    /**
     * Each loaded page appends its own possible top item, banner item and list item here; only
     * onRefresh and initViews clear it.
     */
    private List<Object> items = new ArrayList<>();

    private void initViews(View view) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // The rows are cleared and the adapter notified before the request, so the list
                // stays empty until page 1 arrives.
                items.clear();
                adapter.notifyDataSetChanged();
                nextPage = 1;
                loadedPage = 1;
                loadHomeData(nextPage);
                // The refresh indicator is finished right away, before the request returns; the
                // subscriber then calls finishRefresh(1, ...) and finishLoadmore(1, ...) again.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Fetches only after the last parse saw a full page and raised nextPage past
                // loadedPage. Trace: page 1 returns 10 products, so nextPage goes from 1 to 2;
                // this branch loads page 2 and sets loadedPage to 2; if page 2 returns 7 products,
                // nextPage stays 2 and the next load-more only closes the footer.
                if (nextPage > loadedPage) {
                    loadHomeData(nextPage);
                    // Raised when the request is issued rather than when it returns, so another
                    // scroll before the response finds nextPage equal to loadedPage and does not
                    // request the same page twice.
                    loadedPage += 1;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(this));

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.swipe_target);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // registerBinders is where adapter is created, so it has to run before setAdapter, which
        // would otherwise receive null.
        registerBinders();
        rv.setAdapter(adapter);

        showLoadingDelayed();

        // Paging starts with both counters at 1, so load-more does nothing until the first
        // response shows a full page.
        items.clear();
        nextPage = 1;
        loadedPage = 1;
        loadHomeData(nextPage);
    }

    private void setupErrorRetry(View view) {
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A networkState of zero or below is treated as offline; the retry only
                    // rebuilds the content view when it is positive.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(DaiHuanActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    /**
     * Each data class maps to one binder: BinderBannerData to the carousel, QianDaiData to a
     * single product as used for the top item, and DaiHuanListData to the product list.
     */
    private void registerBinders() {
        adapter = new me.drakeet.multitype.MultiTypeAdapter();

        BannerBinder bannerBinder = new BannerBinder(this);
        adapter.register(BinderBannerData.class, bannerBinder);

        LoanBankBinder loanBankBinder = new LoanBankBinder(this, com.bumptech.glide.Glide.with(this));
        adapter.register(QianDaiData.class, loanBankBinder);

        RepaymentListBinder repaymentBinder = new RepaymentListBinder(this, com.bumptech.glide.Glide.with(this));
        adapter.register(DaiHuanListData.class, repaymentBinder);
    }

    private void loadHomeData(int currentPage) {
        // zip emits once, after both requests have emitted, and an error in either one goes to
        // onError; the page number and the page size of 10 are sent as strings.
        Observable.zip(ContentApi.queryBanners("3"), LoanApi.queryLoanGoods(itemId, AppConfig.cityName, currentPage + "", "10"),
            new Func2<com.lzy.okgo.model.Response<String>, com.lzy.okgo.model.Response<String>, HomePageData>() {
                @Override
                public HomePageData call(com.lzy.okgo.model.Response<String> bannerResponse, com.lzy.okgo.model.Response<String> goodsResponse) {
                    if (bannerResponse.isFromCache()) {// 判断网络连接异常
                        AppUtils.showToast(DaiHuanActivity.this, "网络连接异常，请检查网络设置");
                    }
                    HomePageData homePageData = new HomePageData();
                    try {
                        JSONObject json1 = new JSONObject(bannerResponse.body());
                        JSONObject json2 = new JSONObject(goodsResponse.body());
                        Logger.debug("DaiHuanActivity", "json1: " + json1.toString());
                        Logger.debug("DaiHuanActivity", "json2: " + json2.toString());
                        // Each body must be a JSON object whose content field holds a JSON array;
                        // on a JSONException the trace is printed and the HomePageData is returned
                        // with only what was set before the failure.
                        homePageData.setBanner(com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), BannerData.class));
                        List<QianDaiData> hdList = com.alibaba.fastjson.JSON.parseArray(json2.getString("content"), QianDaiData.class);
                        homePageData.setList(hdList);
                        // A full page means another page may follow
                        if (hdList.size() == 10) {
                            nextPage++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return homePageData;
                }
            }
        ).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            new rx.Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    AppUtils.showToast(DaiHuanActivity.this, "网络繁忙,请稍后重试");
                    Logger.error("DaiHuanActivity", "onError: " + e.getMessage());
                    // Both indicators are closed as failed because the request may have come from
                    // either a refresh or a load-more; the error view then replaces the content.
                    refreshLayout.finishRefresh(1, false);
                    refreshLayout.finishLoadmore(1, false);
                    showDefaultView();
                    hideLoading();
                }

                @Override
                public void onNext(Object o) {
                    showHomeData((HomePageData) o);
                }

                public void showHomeData(HomePageData data) {
                    List<QianDaiData> list = data.getList();
                    // A null or empty product list skips the top-item check but still gets a list
                    // entry below.
                    if (list != null && list.size() > 0) {
                        QianDaiData topData = list.get(0);
                        // A hot first item is shown on its own above the banner
                        if (topData.getHot().equals("true")) {
                            items.add(topData);
                            // Removing the top product keeps it from appearing again in the list
                            // entry.
                            list.remove(0);
                        }
                    }
                    // getBanner() is dereferenced without a null check; an empty banner list adds
                    // no carousel entry.
                    if (data.getBanner().size() > 0) {
                        BinderBannerData bannerItems = new BinderBannerData();
                        bannerItems.setData(data.getBanner());
                        items.add(bannerItems);
                    }

                    DaiHuanListData hdList = new DaiHuanListData();
                    hdList.setList(list);
                    items.add(hdList);

                    // The same items list is passed each time, so the adapter shows every page
                    // accumulated since the last clear.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(1, true);
                    refreshLayout.finishLoadmore(1, true);
                    hideLoading();
                }
            }
        );
    }

    private int loadedPage = 1;
    /**
     * Raised only by the parse step, when a page holds exactly 10 products; loadedPage counts
     * pages already requested.
     */
    private int nextPage = 1;

    @Override
    @org.greenrobot.eventbus.Subscribe
    public void onSkinChangeEvent(StringHolder2 stringHolder2){
        super.onSkinChangeEvent(stringHolder2);
        // Rebinds all rows after the skin changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests still pending under these two tags when the screen is destroyed.
        com.lzy.okgo.OkGo.getInstance().cancelTag("/api/cm/banner/query");
        com.lzy.okgo.OkGo.getInstance().cancelTag("/api/pdm/loanGoods/query");
    }
}
