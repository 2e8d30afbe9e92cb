/*
 * Shows a scrolling news marquee above three tabs of loan product lists, each tab a fragment given
 * one of three ids from the launching intent. createCustomView reads the title, starting tab and
 * id array, and initViews styles the tab strip by skin and requests flash news. setupTabs builds
 * the pager only after the news response parses, so a network or JSON error shows the error view
 * with no tabs; its retry button calls showCustomView when networkState is positive. onResume and
 * onPause start and stop the marquee, and a skin change restyles the tab strip.
 */
package com.bb.lib.component.qiandai;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.R;
import com.bb.lib.AppConfig;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.data.NewsData;
import com.app.lib.framework.MarqueeView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianItemActivity extends BaseBlueActivity {
    @Override
    public View createCustomView(ViewGroup root, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_qiandai_daikuan_item, null);

        String title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        // Index of the tab to show first, 0 when absent; setupTabs passes it to setCurrentItem.
        position = getIntent().getIntExtra("position", 0);
        // setupTabs reads indexes 0 to 2, so this array needs at least three entries.
        ids = getIntent().getStringArrayExtra("id");
        setTitleText(TextUtils.isEmpty(title) ? "" : title);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnablePureScrollMode(false);

        marqueeTexts = new ArrayList<>();
        marqueeGroup = (ViewGroup) view.findViewById(R.id.activity_qiandai_daikuan_item_mv_group);
        marquee = (MarqueeView) view.findViewById(R.id.activity_qiandai_daikuan_item_mv);

        viewPager = (ViewPager) view.findViewById(R.id.activity_qiandai_daikuan_item_viewpager);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.activity_qiandai_daikuan_item_tab);
        // Tab color and tab layout follow the current skin; onSkinChangeEvent repeats the same
        // choice when the skin changes.
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab_red, R.id.custom_text);
        } else {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab, R.id.custom_text);
        }
        // A limit of 3 pages on each side keeps all three tab fragments created while switching
        // tabs.
        viewPager.setOffscreenPageLimit(3);

        showLoadingDelayed();

        // The tabs are not built here; they wait for the news response.
        loadNews();
    }

    private String[] ids;
    private int position;
    private int type;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MarqueeView marquee;
    private ViewGroup marqueeGroup;
    /**
     * Filled with the content of each news item in response order, then handed to the marquee.
     */
    private List<String> marqueeTexts;

    private void loadNews(){
        // No schedulers are set here, so the subscriber runs on whatever thread ContentApi emits
        // on.
        ContentApi.queryFlashNews("9").subscribe(
            new rx.Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    AppUtils.showToast(TuiJianItemActivity.this, "网络繁忙,请稍后重试");
                    Logger.error("TuiJianItemActivity", "onError: " + e.getMessage());
                    showDefaultView();
                    hideLoading();
                }

                @Override
                public void onNext(Object o) {
                    handleNews((com.lzy.okgo.model.Response<String>) o);
                }

                public void handleNews(com.lzy.okgo.model.Response<String> stringResponse) {
                    // Only shows a toast; parsing still runs, and a JSON error shows the error view
                    // as onError does.
                    if (stringResponse.isFromCache()) {// 判断网络连接异常
                        AppUtils.showToast(TuiJianItemActivity.this, "网络连接异常，请检查网络设置");
                    }
                    try {
                        JSONObject json1 = new JSONObject(stringResponse.body());
                        Logger.debug("TuiJianItemActivity", "json1: " + json1.toString());
                        List<NewsData> news = com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), NewsData.class);
                        // A null or empty list hides the marquee row but the tabs are still built.
                        if (news != null && news.size() > 0) {
                            for (NewsData item : news) {
                                marqueeTexts.add(item.getContent());
                            }
                            marquee.setMarqueeTexts(marqueeTexts);
                            marqueeGroup.setVisibility(View.VISIBLE);
                        } else {
                            marqueeGroup.setVisibility(View.GONE);
                        }

                        // The pager gets its adapter only here, so before a parsed response it has
                        // no pages.
                        setupTabs();
                        hideLoading();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDefaultView();
                        hideLoading();
                    }
                }
            }
        );
    }

    private void setupTabs() {
        Bundle bundle1 = new Bundle();
        // Tab i receives ids[i] under the key id, in the fixed order of the three fragments below.
        bundle1.putString("id", ids[0]);
        Bundle bundle2 = new Bundle();
        bundle2.putString("id", ids[1]);
        Bundle bundle3 = new Bundle();
        bundle3.putString("id", ids[2]);

        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter adapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(
            getSupportFragmentManager(), FragmentPagerItems.with(this)
            .add("小额贷", XiaoEFragment.class, bundle1)
            .add("大额贷", ProductListFragment.class, bundle2)
            .add("低息贷", QianDaiFragment.class, bundle3)
            .create()
        );

        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Called after setViewPager so the strip marks the chosen tab; ViewPager clamps a position
        // outside 0 to 2 into range.
        viewPager.setCurrentItem(position);
    }

    @Override
    public View createDefaultView(ViewGroup root, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);

        setupErrorRetry(view);

        return view;
    }

    private void setupErrorRetry(View view) {
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A networkState of zero or below only shows a toast and leaves the error view
                    // in place.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(TuiJianItemActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    @Override
    @org.greenrobot.eventbus.Subscribe
    public void onSkinChangeEvent(StringHolder2 stringHolder2){
        super.onSkinChangeEvent(stringHolder2);
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        // The layout choice comes from the event's value rather than SkinManager.getCurSkinType(),
        // while the indicator color is still read from SkinManager.
        if (stringHolder2.getValue().equals("daikuanyi")) {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab_red, R.id.custom_text);
        } else {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab, R.id.custom_text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers calls made before initViews has looked up the marquee.
        if (marquee != null) {
            marquee.startFlipping();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (marquee != null) {
            marquee.stopFlipping();
        }
    }
}
