/*
 * Shows a bank grid and a banner image loaded together. One request fetches the bank list (page 1,
 * size 10) and one fetches the adverts for "card.progress"; the two are zipped, so the screen
 * updates only after both have answered. The zip function runs on the main thread: it parses the
 * banks straight into the items list shared with BankQueryAdapter and returns the parsed banners.
 * The subscriber then loads the first banner image, notifies the adapter and reveals the scroll
 * view, which stays hidden until the first successful load. Pull-to-refresh clears the grid,
 * cancels the pending load and repeats both requests; load-more is disabled.
 */
package com.bb.lib.component.baijin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.api.creditcard.CreditCardApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.BanKData;
import com.bb.lib.data.BannerData;
import com.app.lib.framework.CustomGridView;
import com.app.lib.framework.RefreshHeaderView;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class JinDuActivity extends BaseBlueActivity {

    private ImageView bannerImage;
    /**
     * Image URL of the first banner from the last load; it is set only when at least one banner
     * came back.
     */
    private String bannerUrl;
    /**
     * Hidden in setupViews and made visible only in showBanner, so until the first combined answer
     * only the loading view or the error view shows.
     */
    private ScrollView contentView;
    private SmartRefreshLayout refreshLayout;
    private List<BanKData> items = new ArrayList<>();
    private BankQueryAdapter adapter;
    /** The load still under way, dropped when a refresh starts again. */
    private Subscription pendingLoad = Subscriptions.empty();

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_my_card, null);
        setTitleText("进度查询");
        setupViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.view_error, null);
        setupErrorRetry(view);
        return view;
    }

    private void setupViews(View view) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(true);
        // Only a single page of ten banks is ever requested, so load-more is switched off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                items.clear();
                adapter.notifyDataSetChanged();
                // Cancelling drops a zipped load still running from before, so its banks are not
                // added on top of the cleared list. The header is finished later by the
                // subscriber, not here.
                pendingLoad.unsubscribe();

                Observable<Response<String>> listing = CreditCardApi.queryCreditCardBank("1", "10");
                Observable<Response<String>> banner = ContentApi.queryAdverts("card.progress");
                loadData(listing, banner);
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));

        contentView = (ScrollView) view.findViewById(AppResources.id.activity_my_card_content);
        contentView.setVisibility(View.GONE);
        bannerImage = (ImageView) view.findViewById(AppResources.id.activity_my_card_banner);
        CustomGridView customGridView = (CustomGridView) view.findViewById(AppResources.id.swipe_target);
        adapter = new BankQueryAdapter(this, items, Glide.with(this));
        customGridView.setAdapter(adapter);

        // The first load builds its own pair of requests with the same arguments as onRefresh.
        showLoadingDelayed();
        items.clear();
        Observable<Response<String>> banks = CreditCardApi.queryCreditCardBank("1", "10");
        Observable<Response<String>> banners = ContentApi.queryAdverts("card.progress");
        loadData(banks, banners);
    }

    private void setupErrorRetry(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(JinDuActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    private void loadData(Observable<Response<String>> bankRequest, Observable<Response<String>> bannerRequest) {
        // The answers are taken to the main thread before they are combined, so items is changed
        // only there, where the grid reads it.
        bankRequest = bankRequest.observeOn(AndroidSchedulers.mainThread());
        bannerRequest = bannerRequest.observeOn(AndroidSchedulers.mainThread());
        // combines the bank list and the banner response; the banks go straight into items
        Observable<List<BannerData>> zip = Observable.zip(bankRequest, bannerRequest, new Func2<Response<String>, Response<String>, List<BannerData>>() {
            @Override
            public List<BannerData> call(Response<String> bankResponse, Response<String> bannerResponse) {
                // Only the bank answer's cache flag decides whether the warning toast appears.
                if (bankResponse.isFromCache()) {
                    AppUtils.showToast(JinDuActivity.this, "网络连接异常，请检查网络设置");
                }

                // Starts as an empty list so that a failed parse still returns a list; showBanner
                // then skips the image but still shows the grid.
                List<BannerData> bannerDatas = new ArrayList<>();
                try {

                    // Both bodies are parsed before any bank is added, so an invalid body in
                    // either answer leaves items untouched. If the banner content field is
                    // missing, the banks have already been added and are kept.
                    JSONObject json1 = new JSONObject(bankResponse.body());
                    JSONObject json2 = new JSONObject(bannerResponse.body());
                    Logger.debug("JinDuActivity", "json1: " + json1.toString());
                    Logger.debug("JinDuActivity", "json2: " + json2.toString());
                    List<BanKData> result = com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), BanKData.class);
                    // Items are changed inside the zip function, on the main thread as well, and
                    // the adapter is notified only later on the main thread in showBanner.
                    items.addAll(result);

                    bannerDatas = com.alibaba.fastjson.JSON.parseArray(json2.getString("content"), BannerData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bannerDatas;
            }
        });
        // The subscription starts on an IO thread, but showBanner runs on the main thread because
        // of the observeOn that follows, so it can touch the views.
        pendingLoad = zip.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // There are no page counters to roll back here; the error view replaces
                        // the content, and its retry button returns to it.
                        AppUtils.showToast(JinDuActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("JinDuActivity", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1, false);
                        showDefaultView();
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        showBanner((List<BannerData>) o);
                    }

                    public void showBanner(List<BannerData> result) {
                        // Only the first banner is shown. An empty or null list leaves whatever
                        // image the view already holds.
                        if (result != null && result.size() > 0) {
                            bannerUrl = result.get(0).getImgUrl();
                            Glide.with(JinDuActivity.this).load(bannerUrl).into(bannerImage);
                        }
                        adapter.notifyDataSetChanged();
                        // The content is revealed only after the adapter was notified, so the grid
                        // appears already filled.
                        contentView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh(1, true);
                        hideLoading();
                    }
                });
    }
}
