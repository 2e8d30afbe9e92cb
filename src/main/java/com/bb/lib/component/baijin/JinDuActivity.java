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
import com.bumptech.glide.c_2;
import com.lzy.okgo.model.b_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.a.b.a_2;
import rx.c.q;
import rx.e_2;
import rx.l;

/**
 * Progress-query screen showing a banner and a grid of banks; pull-to-refresh only, with no
 * paging.
 */
public class JinDuActivity extends BaseBlueActivity {

    private ImageView bannerImage;
    private String bannerUrl;
    private ScrollView contentView;
    private SmartRefreshLayout refreshLayout5;
    private List<BanKData> items = new ArrayList<>();
    private BankQueryAdapter adapter;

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
        refreshLayout5 = getRefreshLayout();
        refreshLayout5.b(true);
        // Load-more is turned off; only the first page of "10" banks is ever requested.
        refreshLayout5.a(false);
        refreshLayout5.a(new com.scwang.smartrefresh.layout.f.d() {
            @Override
            public void a(h refreshLayout) {
                // Cleared before reloading, because loadData appends the banks to items.
                items.clear();

                e_2<b_2<String>> listing = CreditCardApi.getBankList("1", "10");
                e_2<b_2<String>> banner = ContentApi.getBanner("card.progress");
                loadData(listing, banner);
            }
        });
        refreshLayout5.a(new RefreshHeaderView(this));

        contentView = (ScrollView) view.findViewById(AppResources.id.activity_my_card_content);
        // Hidden until the first successful response makes it visible in showBanner.
        contentView.setVisibility(View.GONE);
        bannerImage = (ImageView) view.findViewById(AppResources.id.activity_my_card_banner);
        CustomGridView customGridView = (CustomGridView) view.findViewById(AppResources.id.swipe_target);
        adapter = new BankQueryAdapter(this, items, c_2.a(this));
        customGridView.setAdapter(adapter);

        showLoadingDelayed();
        items.clear();
        e_2<b_2<String>> banks = CreditCardApi.getBankList("1", "10");
        e_2<b_2<String>> banners = ContentApi.getBanner("card.progress");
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

    /**
     * Both requests must succeed for anything to show; an error in either goes to onError and the
     * error view.
     */
    private void loadData(e_2<b_2<String>> result1, e_2<b_2<String>> result2) {
        // combines the bank list and the banner response; the banks go straight into items
        e_2<List<BannerData>> zip = e_2.c(result1, result2, new q<b_2<String>, b_2<String>, List<BannerData>>() {
            @Override
            public List<BannerData> a(b_2<String> response, b_2<String> response2) {
                // Warns only for the bank response; parsing continues regardless.
                if (response.i()) {
                    AppUtils.showToast(JinDuActivity.this, "网络连接异常，请检查网络设置");
                }

                List<BannerData> bannerDatas = new ArrayList<>();
                try {

                    JSONObject json1 = new JSONObject(response.e());
                    JSONObject json2 = new JSONObject(response2.e());
                    Logger.debug("JinDuActivity", "json1: " + json1.toString());
                    Logger.debug("JinDuActivity", "json2: " + json2.toString());
                    List<BanKData> result = com.alibaba.fastjson.a_2.parseArray(json1.getString("content"), BanKData.class);
                    // Items are changed inside the zip function, which runs before observeOn, so
                    // the adapter is notified only later on the main thread in showBanner.
                    items.addAll(result);

                    bannerDatas = com.alibaba.fastjson.a_2.parseArray(json2.getString("content"), BannerData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bannerDatas;
            }
        });
        // Work is subscribed on an RxJava scheduler and results are observed on the main thread.
        zip.d(rx.g.c.e()).a(a_2.a())
                .b(new l() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(JinDuActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("JinDuActivity", "onError: " + e.getMessage());
                        refreshLayout5.b(1, false);
                        showDefaultView();
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        showBanner((List<BannerData>) o);
                    }

                    public void showBanner(List<BannerData> result) {
                        // Uses only the first banner and keeps the image unchanged when the list
                        // is empty.
                        if (result != null && result.size() > 0) {
                            bannerUrl = result.get(0).getImgUrl();
                            c_2.a(JinDuActivity.this).a(bannerUrl).a(bannerImage);
                        }
                        adapter.notifyDataSetChanged();
                        contentView.setVisibility(View.VISIBLE);
                        refreshLayout5.b(1, true);
                        hideLoading();
                    }
                });
    }
}
