/*
 * Message center screen that first sends a request only as a reachability probe, then either
 * builds two tabs of message lists or falls back to an error view. The base activity calls
 * createCustomView and createDefaultView. The reply's content is ignored: AppConfig.networkState
 * alone decides which view appears. The error view's button retries by switching back to the
 * custom view when the network state allows it. Skin changes that arrive over the event bus
 * restyle the tabs once they exist.
 */
package com.app.lib.component.mine.message;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppResources;
import com.bb.lib.AppConfig;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class MessageActivity extends BaseBlueActivity {

    private SmartTabLayout tabLayout;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_mine_message, null);

        setTitleText("消息中心");

        // The probe starts as soon as the custom view is built, and the tabs are filled in later
        // from its callback.
        loadData(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.view_error, null);

        initErrorView(view);

        return view;
    }

    private void loadData(final View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();

        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnablePureScrollMode(false);

        // The loading indicator is shown with a delay. The error path and both reply branches
        // below each hide it again.
        showLoadingDelayed();

        SysApi.getLatestClientVersion()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(MessageActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("MessageActivity", "onError: " + e.getMessage());
                        showDefaultView();
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw item is cast to an OkGo response, but its body is never read
                        // here.
                        handleResponse((com.lzy.okgo.model.Response) o);
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        // Only the global network state is checked. A value of zero or below shows
                        // the error view even though a reply arrived.
                        if (AppConfig.networkState <= 0) {
                            showDefaultView();
                            hideLoading();
                        } else {
                            initViewPager(view);
                            hideLoading();
                        }
                    }
                });
    }

    private void initViewPager(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(AppResources.id.activity_mine_message_viewpager);
        tabLayout = (SmartTabLayout) view.findViewById(AppResources.id.activity_mine_message_tab);

        // The indicator takes the skin's right title color, with 0xFF4275E4 as the fallback.
        // onSkinChangeEvent uses the same values.
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));

        // The "daikuanyi" skin uses the red tab layout and every other skin uses the default one.
        // This choice is repeated in onSkinChangeEvent, so the two must stay in step.
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(AppResources.layout.activity_daikuan_tab_red, AppResources.id.custom_text);
        } else {
            tabLayout.setCustomTabView(AppResources.layout.activity_daikuan_tab, AppResources.id.custom_text);
        }

        // There are only two pages, so a limit of 2 keeps both fragments alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("推荐活动", TuiJianFragment.class)
                        .add("系统通知", SystemMessageFragment.class)
                        .create()));
        tabLayout.setViewPager(viewPager);
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry happens only when the network state is above zero. Otherwise a toast is
                // shown and the error view stays.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(MessageActivity.this, "网络繁忙,请稍后重试");
                } else {
                    showCustomView();
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 holder) {
        // super runs first, so the base activity restyles its own parts before the tabs are
        // touched.
        super.onSkinChangeEvent(holder);
        // The tabs exist only once a reply came while online.
        if (tabLayout == null) {
            return;
        }

        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));

        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(AppResources.layout.activity_daikuan_tab_red, AppResources.id.custom_text);
        } else {
            tabLayout.setCustomTabView(AppResources.layout.activity_daikuan_tab, AppResources.id.custom_text);
        }
    }
}
