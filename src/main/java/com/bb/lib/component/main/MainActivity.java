/*
 * Hosts the main screen: a bottom tab bar whose labels and icons come from SkinManager's "Tabbar"
 * config, linked to a NoScrollViewPager of lazy fragments whose set depends on the current skin
 * type. After setup it registers a broadcast receiver that switches tabs, fetches two push-message
 * lists in parallel and may set a message dot on the last tab. EventBus events, received once
 * onStart has registered the activity, set or clear tab dots, log network state and re-skin the
 * existing tabs in place. onBackPressed uses the shared Timer and the exitPending flag so that
 * only a second press within three seconds leaves the screen.
 */
package com.bb.lib.component.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.bb.lib.R;
import com.bb.lib.component.baijin.BaiJinKaFragment;
import com.bb.lib.component.mine.MineFragment;
import com.bb.lib.component.news.ArticleFragment;
import com.bb.lib.component.news.CreditQueryFragment;
import com.bb.lib.component.qiandai.QianDaiFragment2;
import com.bb.lib.component.credittools.CreditToolsFragment;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.BoolIntHolder2;
import com.app.lib.framework.FragmentListAdapter;
import com.app.lib.framework.IntHolder;
import com.app.lib.framework.LazyFragment;
import com.app.lib.framework.NoScrollViewPager;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.app.lib.framework.BottomTabView;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.bottom.NavigationController;
import com.bottom.PageNavigationView;
import com.bottom.item.BaseTabItem;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MainActivity extends FragmentActivity {


    /**
     * Built from tabNavigator in onCreate; every later method selects tabs and sets message dots
     * through it, so it must exist before loadInitialData runs.
     */
    private NavigationController bottomNavigation;
    /**
     * Kept after build() so onSkinChangeEvent can fetch each tab view by index and update it
     * instead of rebuilding the bar.
     */
    private PageNavigationView.CustomBuilder tabNavigator;
    /**
     * One timer per activity, created in onCreate and cancelled in onDestroy; onBackPressed
     * schedules its reset tasks on it.
     */
    private Timer timer;
    /**
     * True during the three seconds after a first back press; the timer task clears it from the
     * Timer's own thread.
     */
    private boolean exitPending = false;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private TabSwitchReceiver tabSwitchReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        timer = new Timer();
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.activity_main_vp);
        PageNavigationView bottomBar = (PageNavigationView) findViewById(R.id.activity_main_bottom_bar);
        List<LazyFragment> fragments = new ArrayList<>();

        tabNavigator = bottomBar.custom();
        // The three lists are read by the same index, so the icon lists need at least as many
        // entries as the name list, or get(i) throws.
        List<String> tabNames = SkinManager.getConfigList("Tabbar", "name");
        List<String> tabIconsNors = SkinManager.getConfigList("Tabbar", "iconUrlNor");
        List<String> tabIconsSels = SkinManager.getConfigList("Tabbar", "iconUrlSel");

        // One tab per configured name; each icon path is the skin's image base path joined to the
        // relative URL from config.
        for (int i = 0; i < tabNames.size(); i++) {
            tabNavigator.addItem(createTab(
                    SkinManager.getImageBasePath() + tabIconsNors.get(i),
                    SkinManager.getImageBasePath() + tabIconsSels.get(i),
                    tabNames.get(i)));
        }
        // The tab count comes from config while the page count comes from the skin branch below;
        // setupWithViewPager pairs tabs and pages by index.
        bottomNavigation = tabNavigator.build();

        // the "majiabao" channel shows a reduced set of tabs
        if(!SkinManager.getCurSkinType().equals("majiabao")){
            fragments.add(new QianDaiFragment2());
            fragments.add(new BaiJinKaFragment());
            fragments.add(new CreditToolsFragment());
            fragments.add(new MineFragment());
        }else{
            fragments.add(new ArticleFragment());
            fragments.add(new CreditQueryFragment());
            fragments.add(new MineFragment());
        }


        viewPager.setAdapter(new FragmentListAdapter(fragments, getSupportFragmentManager()));
        // A limit equal to the page count keeps every page within range, so fragments are not
        // destroyed and recreated when tabs change.
        viewPager.setOffscreenPageLimit(fragments.size());
        bottomNavigation.setupWithViewPager(viewPager);

        // Any broadcast with the CHANGE_TAB action selects the tab whose index is in its "tab"
        // extra; onDestroy unregisters it.
        tabSwitchReceiver = new TabSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CHANGE_TAB");
        registerReceiver(tabSwitchReceiver, filter);

        // Runs after bottomNavigation is built, because it may set a message dot right away.
        loadInitialData();
    }


    /**
     * Builds one tab view with black default text and a checked text color from the skin's
     * ColorTitleRight entry, falling back to 0xFF4275E4.
     */
    private BaseTabItem createTab(String iconnormalpath, String iconselectpath, String title) {
        BottomTabView tabMain
                = new BottomTabView(this);
        tabMain.setData(
                iconnormalpath,
                iconselectpath, title);
        tabMain.setTextDefaultColor(getResources().getColor(R.color.black));
        tabMain.setTextCheckedColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        return tabMain;
    }

    /**
     * Sets the dot on the last tab (index 3 of the four default pages, index 2 of majiabao's
     * three) when an update flag is stored and red_msg "click" is unset, then starts the message
     * fetch and logs the device type.
     */
    private void loadInitialData() {

        if (!SpHelper.getInstance("red_msg").getBoolean("click")) {
            if (SpHelper.getInstance("appinfo").getBoolean("update")) {
                if(!SkinManager.getCurSkinType().equals("majiabao")) {
                    bottomNavigation.setHasMessage(3, true);
                }else{
                    bottomNavigation.setHasMessage(2, true);
                }
            }
        }
        // Each request asks for page 1 with 10 items, one for "activity" messages and one for
        // "notice" messages.
        loadTuiJianMessages(ServiceApi.queryPushMessages("activity", "1", "10"),
                ServiceApi.queryPushMessages("notice", "1", "10"));
        logDeviceType();
    }

    private void logDeviceType() {
        Logger.debug("MainActivity", "type: " + AppUtils.getDeviceType(this));
    }

    private void loadTuiJianMessages(Observable<Response<String>> activityRequest, Observable<Response<String>> noticeRequest) {
        // zip waits for one response from each request and merges their "content" arrays, activity
        // items first; the mapping runs on a new thread and the result is delivered on the main
        // thread.
        Observable.zip(activityRequest, noticeRequest, new Func2<Response<String>, Response<String>, List<MsgTuiJianData>>() {
            @Override
            public List<MsgTuiJianData> call(Response<String> activityResponse, Response<String> noticeResponse) {

                List<MsgTuiJianData> msgTuiJianDataList = new ArrayList<>();
                // Both bodies are parsed before anything is added, so if either is not valid JSON
                // the catch leaves the list empty and an empty list is emitted rather than an
                // error.
                try {
                    JSONObject json1 = new JSONObject(activityResponse.body());
                    JSONObject json2 = new JSONObject(noticeResponse.body());
                    Logger.debug("MainActivity", "json1: " + json1.toString());
                    Logger.debug("MainActivity", "json2: " + json2.toString());

                    if (json1.has("content")) {
                        msgTuiJianDataList.addAll(JSON.parseArray(json1.getString("content"), MsgTuiJianData.class));
                    }
                    if (json2.has("content")) {
                        msgTuiJianDataList.addAll(JSON.parseArray(json2.getString("content"), MsgTuiJianData.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return msgTuiJianDataList;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<MsgTuiJianData>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(MainActivity.this, "\u7f51\u7edc\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                Logger.error("MainActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(List<MsgTuiJianData> msgTuiJianDatas) {
                // A single item whose read field equals "true" is enough to set the dot on the
                // last tab; this method never clears it.
                boolean needRefresh = false;
                for (int i = 0; i < msgTuiJianDatas.size(); i++) {
                    if (msgTuiJianDatas.get(i).getRead().equals("true")) {
                        needRefresh = true;
                    }
                }
                if (needRefresh) {
                    if(!SkinManager.getCurSkinType().equals("majiabao")) {
                        bottomNavigation.setHasMessage(3, true);
                    }else{
                        bottomNavigation.setHasMessage(2, true);
                    }
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard matters because onStart runs on every return to the foreground while
        // unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onRefreshEvent(BoolIntHolder2 holder) {

        // Sets or clears the dot on whatever tab index the event carries.
        if (holder.isEnabled()) {
            bottomNavigation.setHasMessage(holder.getIndex(), true);
        } else {
            bottomNavigation.setHasMessage(holder.getIndex(), false);
        }
    }

    @Subscribe
    public void onNetWorkEvent(IntHolder holder) {

        int type = holder.getValue();
        // Only logs: value 1 is reported as Wi-Fi with internet, any other value as low internet.
        if (type == 1) {
            Logger.debug("MainActivity", "wifi has internet");
        } else {
            Logger.debug("MainActivity", "low internet");
        }
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 holder) {

        List<String> tabNames = SkinManager.getConfigList("Tabbar", "name");
        List<String> tabIconsNors = SkinManager.getConfigList("Tabbar", "iconUrlNor");
        List<String> tabIconsSels = SkinManager.getConfigList("Tabbar", "iconUrlSel");

        // Loops over the tabs already built, so the new config must hold at least that many
        // entries per list.
        for (int i = 0; i < bottomNavigation.getItemCount(); i++) {
            // The cast holds because createTab is the only source of items added to tabNavigator.
            BottomTabView myTab = (BottomTabView) tabNavigator.getItem(i);
            myTab.updateData(
                    SkinManager.getImageBasePath() + tabIconsNors.get(i),
                    SkinManager.getImageBasePath() + tabIconsSels.get(i), tabNames.get(i));
            myTab.setTextCheckedColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        }

        // Re-checks the selected tab so that it shows its checked state after the new data is
        // applied.
        BottomTabView tab_current = (BottomTabView) tabNavigator.getItem(bottomNavigation.getSelected());
        tab_current.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and onStart acquired; cancelling the timer also drops any pending
        // back-press reset.
        super.onDestroy();
        unregisterReceiver(tabSwitchReceiver);
        timer.cancel();
        EventBus.getDefault().unregister(this);
        AppUtils.cleanUp();
    }

    @Override
    public void onBackPressed() {
        // a second back press within three seconds leaves the app
        if (!exitPending) {
            // The first press only arms the flag and schedules its reset 3000 ms later on the
            // shared timer.
            exitPending = true;
            AppUtils.showToast(this, "\u518d\u6b21\u70b9\u51fb\u9000\u51fa\u8f6f\u4ef6");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        } else {
            // Second press: cancels notification id 1, the id WelcomeActivity posts download
            // progress under, cleans up, then takes the default back behavior.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            AppUtils.cleanUp();
            super.onBackPressed();
        }
    }

    private class TabSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "tab" extra selects index 0, the first tab.
            int index = intent.getIntExtra("tab", 0);
            bottomNavigation.setSelect(index);
        }
    }


}
