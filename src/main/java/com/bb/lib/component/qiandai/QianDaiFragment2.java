/*
 * Builds a screen from three blocks: a banner, a recommendation block with articles and flash
 * news, and a loan-category block. These are shown through a MultiTypeAdapter that picks a binder
 * by data class. On the first load and on every pull-to-refresh, four API observables are zipped
 * into one HomePageData on an IO thread. On the main thread that object is split into the three
 * block objects, which are appended to the shared items list in a fixed order. A city tap in the
 * category block opens a picker, and the picker's result updates the tapped view and
 * AppConfig.cityName. An EventBus event separately drives device activation, polled on a timer,
 * and later a wake report at most once per day, both tracked in the "first_login" preferences.
 */
package com.bb.lib.component.qiandai;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.component.main.CityPickActivity;
import com.bb.lib.data.ArticleData;
import com.bb.lib.data.BannerData;
import com.bb.lib.data.BinderBannerData;
import com.bb.lib.data.BinderJiaoNiDaiKuanData;
import com.bb.lib.data.BinderQianDaiData;
import com.bb.lib.data.DaiKuanTypeData;
import com.bb.lib.data.HomePageData;
import com.bb.lib.data.NewsData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

public class QianDaiFragment2 extends BaseFragment {
    private me.drakeet.multitype.MultiTypeAdapter adapter;
    private RecommendBinder jiaoNiBinder;
    /**
     * The order is fixed: banner at 0, recommendation block at 1, category block at 2.
     * onVisibleChanged refreshes position 1 by index.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Holds the TextView from the last city tap so onActivityResult can write the chosen city into
     * it; it is null until the first tap.
     */
    private TextView cityView;
    private SmartRefreshLayout refreshLayout;

    @Override
    public View createEmptyView(ViewGroup parent, LayoutInflater inflater) {
        // This method builds the list layout and starts the first load, while createContentView
        // builds the retry layout. initView must run before any refresh or callback, because it
        // assigns adapter and refreshLayout.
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
        refreshLayout.setEnableRefresh(true);
        // Load-more is off because all three blocks arrive in one set of responses, so there is no
        // further page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Clearing and notifying first makes the old blocks disappear during the refresh.
                // It also stops the new three blocks from being appended after the previous three.
                items.clear();
                adapter.notifyDataSetChanged();
                // New observables are built for each refresh with the same arguments as the first
                // load, so both paths show the same content.
                Observable<Response<String>> bannerObs = ContentApi.queryBanners("1");
                Observable<Response<String>> articleObs = ContentApi.queryArticlesOrdered("loan.experience",
                        "", "1", "1", "$RAND");
                Observable<Response<String>> newsObs = ContentApi.queryFlashNews("10");
                Observable<Response<String>> typeObs = LoanApi
                        .queryLoanCategory();
                loadHomeData(bannerObs, articleObs,
                        newsObs, typeObs);
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
        recyclerView.setAdapter(adapter);

        //第一次加载数据
        showLoading();
        // This is the same request set as pull-to-refresh, but it shows the loading view first and
        // skips the notify, because nothing is bound yet.
        items.clear();
        Observable<Response<String>> bannerObs = ContentApi.queryBanners("1");
        Observable<Response<String>> articleObs = ContentApi.queryArticlesOrdered("loan.experience", "", "1",
                "1", "$RAND");
        Observable<Response<String>> newsObs = ContentApi.queryFlashNews("10");
        Observable<Response<String>> typeObs = LoanApi
                .queryLoanCategory();
        loadHomeData(bannerObs, articleObs,
                newsObs, typeObs);
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // When networkState is zero or below, a retry only shows a busy toast;
                    // otherwise resetState from the base fragment handles it.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                    } else {
                        resetState();
                    }
                }
            }
        });
    }

    /**
     * Each block type is registered by its data class, and an item of any other class in items
     * would have no binder. Only the category binder gets the city listener, and the
     * recommendation binder is kept in a field for onVisibleChanged.
     */
    private void initAdapter() {
        adapter = new me.drakeet.multitype.MultiTypeAdapter();

        BannerBinder bannerBinder = new BannerBinder(getContext());
        adapter.register(BinderBannerData.class, bannerBinder);

        jiaoNiBinder = new RecommendBinder(getContext());
        adapter.register(BinderJiaoNiDaiKuanData.class, jiaoNiBinder);

        QianDaiBinder qianDaiBinder = new QianDaiBinder(getContext());
        qianDaiBinder.setLocationClickListener(cityClickListener);
        adapter.register(BinderQianDaiData.class, qianDaiBinder);
    }

    /**
     * 城市点击事件
     */
    private QianDaiBinder.OnLocationClickListener cityClickListener =
            new QianDaiBinder.OnLocationClickListener() {
                @Override
                public void onLocationClick(View view) {
                    // The clicked view is cast to TextView and its text goes to the picker as the
                    // current city. Request code 666 links the picker's result back to
                    // onActivityResult.
                    cityView = (TextView) view;
                    Intent intent = new Intent();
                    intent.putExtra("city_name", cityView.getText());
                    intent.setClass(getContext(), CityPickActivity.class);
                    startActivityForResult(intent, 666);
                }
            };

    /**
     * 首页数据集合请求
     */
    private void loadHomeData(Observable<Response<String>> bannerObs, Observable<Response<String>> articleObs, Observable<Response<String>> newsObs, Observable<Response<String>> typeObs) {
        // zip waits for one response from each request and passes them in argument order: banners,
        // articles, flash news, categories. An error from any of the four fails the whole zip and
        // goes to onError, so no partial page is shown.
        Observable.zip(bannerObs, articleObs, newsObs, typeObs, new Func4<Response<String>, Response<String>, Response<String>, Response<String>, HomePageData>() {
            @Override
            public HomePageData call(Response<String> response1, Response<String> response2, Response<String> response3, Response<String> response4) {
                HomePageData homePageData;

                // Only the banner response is checked for coming from cache. A cached response
                // shows the network warning toast, but its data is still used.
                if (response1.isFromCache()) {
                    AppUtils.showToast(getContext(),
                            "网络连接异常，请检查网络设置");
                }

                homePageData = new HomePageData();

                try {
                    JSONObject json1 = new JSONObject(response1.body());
                    JSONObject json2 = new JSONObject(response2.body());
                    JSONObject json3 = new JSONObject(response3.body());
                    JSONObject json4 = new JSONObject(response4.body());
                    Logger.debug("QianDaiFragment", "json1: " + json1.toString());
                    Logger.debug("QianDaiFragment", "json2: " + json2.toString());
                    Logger.debug("QianDaiFragment", "json3: " + json3.toString());
                    Logger.debug("QianDaiFragment", "json4: " + json4.toString());

                    // Each body is a JSON object whose "content" field holds array text, which
                    // fastjson parses into the matching data class. If a JSONException occurs, the
                    // lists not yet parsed stay unset and the partly filled HomePageData is still
                    // returned.
                    List<BannerData> bannerList = com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), BannerData.class);
                    List<ArticleData> articleList = com.alibaba.fastjson.JSON.parseArray(json2.getString("content"), ArticleData.class);
                    List<NewsData> newsList = com.alibaba.fastjson.JSON.parseArray(json3.getString("content"), NewsData.class);
                    List<DaiKuanTypeData> typeList = com.alibaba.fastjson.JSON.parseArray(json4.getString("content"), DaiKuanTypeData.class);

                    homePageData.setBanner(bannerList);
                    homePageData.setArticle(articleList);
                    homePageData.setNews(newsList);
                    homePageData.setType(typeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return homePageData;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HomePageData>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the refresh header closes as failed and the fragment switches to its
                // content view, which here is the error layout. The loading view is then hidden.
                AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                Logger.error("QianDaiFragment", "onError: " + e.getMessage());
                refreshLayout.finishRefresh(1, false);
                showContentView();
                hideLoading();
            }

            @Override
            public void onNext(HomePageData homePageData) {
                onHomePageLoaded(homePageData);
            }

            private void onHomePageLoaded(HomePageData data) {
                BinderBannerData bannerData = new BinderBannerData();
                bannerData.setData(data.getBanner());
                items.add(bannerData);

                // Category ids are collected once, in category order, and the same array goes to
                // both the recommendation block and the category block. For example, categories
                // with ids "3" and "7" give {"3","7"} to both.
                String[] ids = new String[data.getType().size()];
                for (int i = 0; i < data.getType().size(); i++) {
                    ids[i] = data.getType().get(i).getId();
                }

                BinderJiaoNiDaiKuanData jiaoNiData = new BinderJiaoNiDaiKuanData();
                jiaoNiData.setArticle(data.getArticle());
                jiaoNiData.setNews(data.getNews());
                jiaoNiData.setIds(ids);
                items.add(jiaoNiData);

                BinderQianDaiData qianDaiData = new BinderQianDaiData();
                qianDaiData.setData(data.getType());
                qianDaiData.setIds(ids);
                items.add(qianDaiData);

                // setItems receives this same list object, so a later clear in onRefresh changes
                // the adapter's data directly. That is why onRefresh notifies right after
                // clearing.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh(1, true);
                hideLoading();
            }
        });
    }

    /**
     * 选择城市回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A choice counts only when the result code is 1 and the request code is 666. Every 市
        // character is removed from the name before it is shown and before it is stored in
        // AppConfig.cityName.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 666) {
            cityView.setText(data.getStringExtra("city_name").replace("市", ""));
            AppConfig.cityName = cityView.getText().toString().replace("市", "");
        }
    }

    @Override
    protected void onVisibleChanged(boolean visibleToUser) {
        super.onVisibleChanged(visibleToUser);
        // Both fields are null before initView runs. After that, every visibility change, in
        // either direction, toggles the recommendation block's flipping and rebinds position 1,
        // where onHomePageLoaded placed that block.
        if (jiaoNiBinder != null && adapter != null) {
            jiaoNiBinder.toggleFlipping();
            adapter.notifyItemChanged(1);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        // A skin change rebinds every block so each binder runs again.
        adapter.notifyDataSetChanged();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onRefreshEvent(StringHolder event) {
        // Days are stored as text in this pattern, and the same pattern is passed to getDayDiff,
        // so comparisons work at day level.
        DateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        // There are three cases. With no "third" key this is the first entry, so the device is
        // registered and the day recorded. With "third" but no "registApp", registration is
        // attempted again and the day is left unchanged. With both keys, a wake report is sent
        // when the day difference is above zero, and today is recorded.
        if (!SpHelper.getInstance("first_login").contains("third")) {
            SpHelper.getInstance("first_login").put("third", true);
            Logger.debug("QianDaiFragment", "第一次进入，发送设备信息");
            registerDevice();
            //记录时间
            SpHelper.getInstance("first_login").put("thirdTime", sdf.format(new Date()));
        } else {
            if (!SpHelper.getInstance("first_login").contains("registApp")) {
                Logger.debug("QianDaiFragment", "第二次进入，没有注册，发送设备信息");
                registerDevice();
            } else {
                //对比激活时间
                String currentDateStr = sdf.format(new Date());
                String preDateStr = SpHelper.getInstance("first_login").getString("thirdTime", "");
                String resultDays = AppUtils.getDayDiff(preDateStr, currentDateStr, "yyyy:MM:dd");
                // getDayDiff returns text. An empty result or "0" skips the report, while "1"
                // sends it and moves the stored day to today.
                if (!TextUtils.isEmpty(resultDays) && Integer.parseInt(resultDays) > 0) {
                    Logger.debug("QianDaiFragment", "第二次进入，注册成功，超过一天，发送设备信息");
                    reportDeviceInfo();
                    //记录时间
                    SpHelper.getInstance("first_login").put("thirdTime", sdf.format(new Date()));
                } else {
                    Logger.debug("QianDaiFragment", "第二次进入，注册成功，没有超过一天，不发送");
                }
            }

        }
    }

    /**
     * 注册
     */
    private void registerDevice() {
        // The interval fires at once and then every five seconds. Each tick creates a WebView only
        // to read the default user agent, then sends an activation request with location, user
        // agent and "version,channel". Because a WebView must be created on the main thread,
        // observeOn comes before flatMap.
        Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Long, Observable<Response<String>>>() {
                    @Override
                    public Observable<Response<String>> call(Long index) {
                        WebView w = new WebView(getContext());
                        String ua = w.getSettings().getUserAgentString();
                        String versionChannel = AppInfo.getVersionName() + "," + AppInfo.getChannel();
                        return SysApi.activateDevice(AppConfig.longitude, AppConfig.latitude, ua, versionChannel);
                    }
                })
                .takeUntil(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return SpHelper.getInstance("first_login").contains("registApp");
                    }
                })
                .subscribe(new Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("QianDaiFragment", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("QianDaiFragment", "json5: " + json.toString());
                            String errMsg = json.getString("errmsg");
                            // "registApp" is true only for errmsg "ok", but the other checks test
                            // only whether the key exists, not its value.
                            if (errMsg.equals("ok")) {
                                SpHelper.getInstance("first_login").put("registApp", true);
                            } else {
                                SpHelper.getInstance("first_login").put("registApp", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 激活汇报
     */
    private void reportDeviceInfo() {
        // Sends one wake request with the current location, and only logs the response.
        SysApi.wakeDevice(AppConfig.longitude, AppConfig.latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("QianDaiFragment", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("QianDaiFragment", "json6: " + json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
