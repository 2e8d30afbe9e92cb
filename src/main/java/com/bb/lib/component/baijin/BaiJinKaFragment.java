/*
 * Shows a platinum-card page with up to three recommended cards, entries to apply for a card and
 * to check application progress, and a paged grid of banks. Both the first load (onLoadData) and
 * pull-to-refresh build the same two requests and hand them to loadBankData. loadBankData zips the
 * two responses into one BankPageData off the main thread, then fills the views on the main
 * thread, or on failure hides the content and shows the error view, whose retry button starts the
 * load again. Picking a city runs through CityPickActivity with request code 666, and the result
 * is written back to AppConfig.cityName and the tapped text view.
 */
package com.bb.lib.component.baijin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.creditcard.CreditCardApi;
import com.bb.lib.base.BaseBlueFragment;
import com.bb.lib.component.main.CityPickActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.data.BanKData;
import com.bb.lib.data.BankPageData;
import com.bb.lib.data.ReKaTuiJianData;
import com.app.lib.framework.GridViewPager;
import com.app.lib.framework.LinePageIndicator;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.StringHolder2;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 白金卡
 */
public class BaiJinKaFragment extends BaseBlueFragment {

    /**
     * Taken from the base fragment in initViews; both the success and the error path end its
     * refresh, so the pull header never stays spinning.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 是否加载过数据
     */
    private boolean dataLoaded = false;

    /**
     * Stays GONE until a load succeeds and is set GONE again on any error, so half-filled content
     * is never left showing.
     */
    private ScrollView contentScroll;//内容布局

    private ImageView recommendImage;//热门推荐图标
    private ImageView bankImage;//银行列表图标
    private TextView leftTitle;
    private TextView rightTopTitle;
    private TextView rightBottomTitle;
    private TextView leftContent;
    private TextView rightTopContent;
    private TextView rightBottomContent;
    private RoundImageView leftIcon;
    private RoundImageView rightTopIcon;
    private RoundImageView rightBottomIcon;
    private LinearLayout leftGroup;
    private LinearLayout rightTopGroup;
    private LinearLayout rightBottomGroup;
    private LinearLayout bankEntryGroup;
    private LinearLayout queryGroup;
    private GridViewPager gridViewPager;
    private LinePageIndicator pageIndicator;
    /**
     * Filled by showRecommends and read by the slot listeners only when tapped, so a tap opens the
     * link from the latest successful load.
     */
    private String leftLinkUrl;
    private String rightTopLinkUrl;
    private String rightBottomLinkUrl;

    /**
     * Assigned only in onCityClick, so it is null until the city view has been tapped once.
     */
    private TextView cityText;

    @Override
    public View createCustomView(ViewGroup container, LayoutInflater inflater) {
        // Inflated without a parent; the base fragment is left to attach the returned view.
        View content = View.inflate(getContext(), R.layout.fragment_baijinka, null);
        setTitleText("白金卡");
        // Starts from the shared AppConfig.cityName, which onActivityResult also updates after a
        // city is picked.
        setCityText(AppConfig.cityName);
        initViews(content);
        return content;
    }

    @Override
    public View createDefaultView(ViewGroup container, LayoutInflater inflater) {
        View errorView = View.inflate(getContext(), R.layout.view_error, null);
        initErrorView(errorView);
        return errorView;
    }

    /**
     * 初始化正常显示view
     */
    private void initViews(View content) {
        content.setBackgroundColor(getResources().getColor(R.color.white));
        refreshLayout = getRefreshLayout();
        // Pull-to-refresh is on and load-more is off, because the bank list is fetched as one page
        // of 10 with no paging.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Issues the same two requests as onLoadData, but does not show the loading view
                // or set dataLoaded. Every "市" is stripped from the city name, so "深圳市" is sent as
                // "深圳"; the goods query asks for page 1 with 3 items, which matches the three
                // recommendation slots.
                Observable<Response<String>> bankObservable = CreditCardApi.queryCreditCardGoods("", "true", AppConfig.cityName.replace("市", ""), "1", "3");
                Observable<Response<String>> listObservable = CreditCardApi.queryCreditCardBank("1", "10");
                loadBankData(bankObservable, listObservable);
            }
        });
        refreshLayout.setRefreshHeader((RefreshHeader) new RefreshHeaderView(getContext()));
        contentScroll = (ScrollView) content.findViewById(R.id.fragment_baijin_content);
        // Hidden until showBankData runs, so the empty layout is not seen while the first load is
        // in flight.
        contentScroll.setVisibility(View.GONE);
        bankImage = (ImageView) content.findViewById(R.id.fragment_banjin_image_yinhang);
        recommendImage = (ImageView) content.findViewById(R.id.fragment_banjin_image_tuijian);
        leftTitle = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_left_tv_title);
        rightTopTitle = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_right_top_tv_title);
        rightBottomTitle = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_right_bottom_tv_title);
        leftContent = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_left_tv_content);
        rightTopContent = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_right_top_tv_content);
        rightBottomContent = (TextView) content.findViewById(R.id.fragment_baijin_binder_one_right_bottom_tv_content);
        leftIcon = (RoundImageView) content.findViewById(R.id.fragment_baijin_binder_one_left_iv_icon);
        rightTopIcon = (RoundImageView) content.findViewById(R.id.fragment_baijin_binder_one_right_top_iv_icon);
        rightBottomIcon = (RoundImageView) content.findViewById(R.id.fragment_baijin_binder_one_right_bottom_iv_icon);
        leftGroup = (LinearLayout) content.findViewById(R.id.fragment_baijin_binder_one_left_ll_group);
        rightTopGroup = (LinearLayout) content.findViewById(R.id.fragment_baijin_binder_one_right_top_ll_group);
        rightBottomGroup = (LinearLayout) content.findViewById(R.id.fragment_baijin_binder_one_right_bottom_ll_group);
        bankEntryGroup = (LinearLayout) content.findViewById(R.id.fragment_banjin_binder_two_ll_banka);
        queryGroup = (LinearLayout) content.findViewById(R.id.fragment_banjin_binder_two_ll_chaxun);
        gridViewPager = (GridViewPager) content.findViewById(R.id.fragment_banjin_binder_three_viewpager);
        pageIndicator = (LinePageIndicator) content.findViewById(R.id.fragment_banjin_binder_three_indicator);
        // Icons come from the current skin; onSkinChangeEvent loads the same two keys again when
        // the skin changes.
        Glide.with(getContext()).load(SkinManager.getImagePath("BaiJinKaTuiJian", "iconUrlNor")).into(recommendImage);
        Glide.with(getContext()).load(SkinManager.getImagePath("BaiJinKaYinHang", "iconUrlNor")).into(bankImage);
        // When the view is built again after data was loaded once, the load runs at once so the
        // new views are filled.
        if (dataLoaded) {
            onLoadData();
        }
    }

    /**
     * 初始化错误时显示的view
     */
    private void initErrorView(View errorView) {
        // Retry button of the error view built in createDefaultView.
        errorView.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored; once AppConfig.networkState is 0 or below, no
                // request is made and only a toast is shown.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                    } else {
                        // Resets the base fragment's state before loading again, so the retry
                        // starts from the normal loading path.
                        resetState();
                        onLoadData();
                    }
                }
            }
        });
    }


    @Override
    protected void onLoadData() {
        // Marks the fragment as loaded before the requests return, so a view rebuilt during or
        // after this call loads again in initViews.
        showLoadingDelayed();
        this.dataLoaded = true;
        Observable<Response<String>> bankObservable = CreditCardApi.queryCreditCardGoods("", "true", AppConfig.cityName.replace("市", ""), "1", "3");
        Observable<Response<String>> listObservable = CreditCardApi.queryCreditCardBank("1", "10");
        loadBankData(bankObservable, listObservable);
    }

    /**
     * 获取数据并刷新UI
     */
    private void loadBankData(Observable<Response<String>> bankObservable, Observable<Response<String>> listObservable) {
        // zip combines only the first response of each request into one pair, and an error from
        // either request skips the combiner and goes straight to onError.
        Observable.zip(bankObservable, listObservable, new Func2<Response<String>, Response<String>, BankPageData>() {
            @Override
            public BankPageData call(Response<String> stringBaseResponse, Response<String> stringBaseResponse2) {
                // Only the first response's cache flag is checked. A cached body still gets the
                // toast and is then parsed and shown like a live one.
                if (stringBaseResponse.isFromCache()) {
                    AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                }
                BankPageData data = new BankPageData();
                JSONObject json1;
                JSONObject json2;
                // A missing "content" key or a bad body throws JSONException here. It is caught,
                // and data is returned with only the lists parsed before the failure, so the page
                // still shows instead of reaching onError.
                try {
                    json1 = new JSONObject(stringBaseResponse.body());
                    json2 = new JSONObject(stringBaseResponse2.body());
                    Logger.debug("BaiJinKaFragment", "json1: " + json1.toString());
                    Logger.debug("BaiJinKaFragment", "json2: " + json2.toString());
                    // "content" holds the item array as text and fastjson turns it into typed
                    // lists. A fastjson parse error is not an org.json JSONException, so it is not
                    // caught here and reaches onError.
                    data.setBank(com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), ReKaTuiJianData.class));
                    data.setBankList(com.alibaba.fastjson.JSON.parseArray(json2.getString("content"), BanKData.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object resultData) {
                showBankData((BankPageData) resultData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure from either request or from the combiner ends here. The content is
                // hidden, the refresh is ended as failed after 1 ms, and the error view replaces
                // it.
                AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                Logger.error("BaiJinKaFragment", "onError: " + e.getMessage());
                contentScroll.setVisibility(View.GONE);
                refreshLayout.finishRefresh(1, false);
                showDefaultView();
                hideLoading();
            }

            /**
             * 显示 刷新数据
             */
            public void showBankData(BankPageData data) {
                // Each helper returns early on too little data (no recommendations, or fewer than
                // two banks) and keeps what it showed before, while the content is shown
                // regardless.
                showRecommends(data.getBank());
                showBankList(data.getBankList());
                contentScroll.setVisibility(View.VISIBLE);
                refreshLayout.finishRefresh(1, true);
                hideLoading();
            }
        });
    }

    /**
     * 设置银行推荐
     */
    private void showRecommends(final List<ReKaTuiJianData> recommends) {
        // An empty or null list also returns before the apply and progress entries below get their
        // click listeners.
        if (recommends == null || recommends.size() <= 0) {
            return;
        }
        // Slot 0 is filled whenever the list has at least one item; slots 1 and 2 depend on the
        // size, e.g. a list of 2 fills left and top-right and keeps bottom-right invisible.
        leftTitle.setText(recommends.get(0).getName());
        leftContent.setText(recommends.get(0).getSlogan());
        Glide.with(getContext()).asBitmap().load(recommends.get(0).getImgUrl()).into(leftIcon);
        leftLinkUrl = recommends.get(0).getLinkUrl();
        leftGroup.setVisibility(View.VISIBLE);
        // Slots past the list size are hidden again, as in the layout, so a shorter list leaves
        // no slot showing a card it no longer holds.
        rightTopGroup.setVisibility(View.INVISIBLE);
        rightBottomGroup.setVisibility(View.INVISIBLE);
        // The third slot is checked only inside the second, since a third item implies a second.
        if (recommends.size() > 1) {
            rightTopTitle.setText(recommends.get(1).getName());
            rightTopContent.setText(recommends.get(1).getSlogan());
            Glide.with(getContext()).asBitmap().load(recommends.get(1).getImgUrl()).into(rightTopIcon);
            rightTopLinkUrl = recommends.get(1).getLinkUrl();
            rightTopGroup.setVisibility(View.VISIBLE);
            if (recommends.size() > 2) {
                rightBottomTitle.setText(recommends.get(2).getName());
                rightBottomContent.setText(recommends.get(2).getSlogan());
                Glide.with(getContext()).asBitmap().load(recommends.get(2).getImgUrl()).into(rightBottomIcon);
                rightBottomLinkUrl = recommends.get(2).getLinkUrl();
                rightBottomGroup.setVisibility(View.VISIBLE);
            }
        }
        // Each slot listener takes the title from the list captured in this call and the URL from
        // the field, so both come from the same load.
        leftGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    // Opens the card's page with sharing shown and the bottom button hidden; the
                    // card name is used as both title and share content.
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("url", leftLinkUrl);
                    intent.putExtra("title", recommends.get(0).getName());
                    intent.putExtra("content", recommends.get(0).getName());
                    intent.setClass(getContext(), HtmlDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        rightTopGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("url", rightTopLinkUrl);
                    intent.putExtra("title", recommends.get(1).getName());
                    intent.putExtra("content", recommends.get(1).getName());
                    intent.setClass(getContext(), HtmlDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        rightBottomGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("url", rightBottomLinkUrl);
                    intent.putExtra("title", recommends.get(2).getName());
                    intent.putExtra("content", recommends.get(2).getName());
                    intent.setClass(getContext(), HtmlDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        //申请银行列表
        bankEntryGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // Tapping the apply entry opens the list of banks to apply with.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ApplyCardActivity.class);
                    startActivity(intent);
                }
            }
        });
        //查询申请进度
        queryGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // Tapping the progress entry opens the application-progress screen.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), JinDuActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置金融银行列表
     */
    private void showBankList(List<BanKData> banks) {
        // A null list or one with a single bank returns at once, so one bank is never shown and
        // the grid keeps any adapter it had before.
        if (banks == null || banks.size() <= 1) {
            return;
        }
        // The adapter gets the fragment's Glide manager, so logo loads follow this fragment's
        // lifecycle.
        gridViewPager.setGridAdapter(new BankListAdapter(getContext(), banks, Glide.with(getContext())));
        pageIndicator.setViewPager(gridViewPager);
        // With at most 10 banks requested, 10 banks keep the indicator shown and 8 or fewer hide
        // it.
        if (banks.size() <= 8) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result code of 1 for request 666, as started in onCityClick, is taken; the picked
        // name has "市" stripped, matching what the requests send.
        if (resultCode == 1 && requestCode == 666) {
            AppConfig.cityName = intent.getStringExtra("city_name").replace("市", "");
            cityText.setText(AppConfig.cityName);
        }
    }

    @Override
    public void onCityClick(View view) {
        super.onCityClick(view);
        // The base's city listener has already ignored a fast repeat tap (a second check here
        // would ignore every tap). The clicked view is saved here so the result handler can
        // update it. The result handler reads cityText, so it assumes this click ran first.
        this.cityText = (TextView) view;
        // The city shown now is passed to the picker as "city_name".
        Intent intent = new Intent();
        intent.putExtra("city_name", cityText.getText());
        intent.setClass(getContext(), CityPickActivity.class);
        // 666 is the request code that onActivityResult matches.
        startActivityForResult(intent, 666);
    }

    /**
     * 收到刷新事件时更新城市名称
     */
    @Subscribe
    public void onRefreshEvent(StringHolder event) {
        // Only the shown city text changes here; AppConfig.cityName is left as it is and no reload
        // is started.
        setCityText(event.getValue());
    }

    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 colorValue) {
        // The base fragment applies the new skin first, and then the two skin icons of this page
        // are loaded again.
        super.onSkinChangeEvent(colorValue);
        Glide.with(getContext()).load(SkinManager.getImagePath("BaiJinKaTuiJian", "iconUrlNor")).into(recommendImage);
        Glide.with(getContext()).load(SkinManager.getImagePath("BaiJinKaYinHang", "iconUrlNor")).into(bankImage);
    }
}
