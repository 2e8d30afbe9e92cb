/*
 * Shows a loan tutorial screen: a looping carousel of experience articles above three tabs of
 * tutorial articles. loadArticles fires four ContentApi queries, zips their responses into one
 * JiaoNiDaiKuanData on an IO thread, and on the main thread fills the carousel list and builds a
 * new tab pager from that data. Pull-to-refresh clears the shared articles list and calls
 * loadArticles again, and the skin-change event restyles the tab strip. The ids array, taken from
 * the intent, picks the category for each tutorial query and is read at indexes 0 to 2.
 */
package com.bb.lib.component.qiandai;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.ArticleData;
import com.bb.lib.data.JiaoNiDaiKuanData;
import com.app.lib.framework.ContributeDialog;
import com.app.lib.framework.CustomViewPager;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.leochuan.AutoPlayRecyclerView;
import com.leochuan.ScaleLayoutManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

/**
 * 教你贷款
 */
public class ApplyDaiKuanActivity extends BaseBlueActivity {

    /**
     * Kept invisible until the first successful load so an empty layout is never shown.
     */
    private ScrollView scrollView;
    private SmartTabLayout tabLayout;
    private CustomViewPager viewPager;
    private ArticleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * getCount uses this length, and each title index lines up with the same index in ids.
     */
    private String[] tabTitles = {"小额贷", "大额贷", "低息贷"};
    /**
     * ids[0], ids[1] and ids[2] feed the second, third and fourth queries in loadArticles, in tab
     * order.
     */
    private String[] ids;
    /**
     * Backs the carousel adapter; it is cleared before each load and then filled with the
     * experience articles.
     */
    private List<ArticleData> articles = new ArrayList<>();

    @Override
    public View createCustomView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_qiandai_apply_daikuan, null);
        setTitleText("教您贷款");
        // Opened by name from a detail page, it has no category ids: each tab then lists every tutorial.
        ids = getIntent().hasExtra("ids") ? getIntent().getStringArrayExtra("ids") : new String[]{"", "", ""};
        setupViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);
        setupErrorRetry(view);
        return view;
    }

    private void setupViews(View view) {
        refreshLayout = getRefreshLayout();
        // Only pull-to-refresh is enabled; the list is cleared first so a reload does not append a
        // second copy of the experience articles.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                articles.clear();
                loadArticles();
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));

        scrollView = (ScrollView) view.findViewById(R.id.swipe_target);
        // INVISIBLE rather than GONE keeps the layout's size while data loads.
        scrollView.setVisibility(View.INVISIBLE);

        AutoPlayRecyclerView recyclerView = (AutoPlayRecyclerView) view.findViewById(R.id.activity_qiandai_apply_daikuan_vp);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.activity_qiandai_apply_daikuan_tab);
        // Indicator colour comes from the skin, falling back to 0xFF4275E4; the tab view chosen
        // for the "daikuanyi" skin is applied again in onSkinChangeEvent.
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab_red, R.id.custom_text);
        } else {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab, R.id.custom_text);
        }
        viewPager = (CustomViewPager) view.findViewById(R.id.activity_qiandai_apply_daikuan_viewpager);

        // Carousel with 8dp spacing, the centre card scaled 1.1, an endless loop, at most three
        // visible cards and a 30dp bottom distance.
        ScaleLayoutManager layoutManager = new ScaleLayoutManager(this, AppUtils.dpToPx(8));
        adapter = new ArticleAdapter(this, articles, Glide.with(this));
        recyclerView.setAdapter(adapter);
        layoutManager.setCenterScale(1.1f);
        layoutManager.setInfinite(true);
        layoutManager.setMoveSpeed(1.5f);
        layoutManager.setMaxVisibleItemCount(3);
        layoutManager.setDistanceToBottom(AppUtils.dpToPx(30));
        recyclerView.setLayoutManager(layoutManager);

        view.findViewById(R.id.activity_qiandai_apply_daikuan_tougao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are ignored; the dialog's bottom button copies the contribution
                // address to the clipboard and confirms with a toast.
                if (!AppUtils.isFastClick()) {
                    ContributeDialog cd = new ContributeDialog(ApplyDaiKuanActivity.this);
                    cd.setTitle("我要投稿");
                    cd.setEmail("contribute@mail.example");
                    cd.setBottomText("复制邮箱链接");
                    cd.setDescription("您发稿件至上述邮箱，即视作您将此稿件授权给示例公司");
                    cd.setContent("您的稿件如果被录用，将获得200元现金奖励");
                    cd.setOnBottomClickListener(new ContributeDialog.ContributeDialogCallback() {
                        @Override
                        public void onBottomClick() {
                            AppUtils.copyToClipboard(ApplyDaiKuanActivity.this, "contribute@mail.example");
                            AppUtils.showToast(ApplyDaiKuanActivity.this, "邮箱地址复制成功");
                        }
                    });
                    cd.showPopupWindow();
                }
            }
        });

        AppUtils.trackPage(this, "ApplyDaiKuanActivity");

        // The first load shows the loading state, which showArticles or onError hides again.
        showLoadingDelayed();
        articles.clear();
        loadArticles();
    }

    private void setupErrorRetry(View view) {
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(ApplyDaiKuanActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    /**
     * Each query asks for page "1" with "10" items, and the experience query passes an empty
     * category; zip emits only after all four respond, and a failure in any of them goes to
     * onError.
     */
    @SuppressWarnings("unchecked")
    private void loadArticles() {
        Observable.zip(
                ContentApi.queryArticles("loan.experience", "", "1", "10"), ContentApi.queryArticles("loan.tutorial", ids[0], "1", "10"),
                ContentApi.queryArticles("loan.tutorial", ids[1], "1", "10"), ContentApi.queryArticles("loan.tutorial", ids[2], "1", "10"),
                new Func4<Response<String>, Response<String>, Response<String>, Response<String>, JiaoNiDaiKuanData>() {

                    @Override
                    public JiaoNiDaiKuanData call(Response<String> jingyanResponse, Response<String> xiaoeResponse, Response<String> daeResponse, Response<String> dixiResponse) {
                        // Only the experience response's cache flag triggers the connection
                        // warning; the cached data is still parsed and shown.
                        if (jingyanResponse.isFromCache()) {
                            AppUtils.showToast(ApplyDaiKuanActivity.this, "网络连接异常，请检查网络设置");
                        }
                        JiaoNiDaiKuanData data = new JiaoNiDaiKuanData();
                        // Every parse comes before the setters, so a JSONException leaves the
                        // returned data with none of its lists set.
                        try {
                            JSONObject json1 = new JSONObject(jingyanResponse.body());
                            JSONObject json2 = new JSONObject(xiaoeResponse.body());
                            JSONObject json3 = new JSONObject(daeResponse.body());
                            JSONObject json4 = new JSONObject(dixiResponse.body());
                            Logger.debug("ApplyDaiKuanActivity", "json1: " + json1.toString());
                            Logger.debug("ApplyDaiKuanActivity", "json2: " + json2.toString());
                            Logger.debug("ApplyDaiKuanActivity", "json3: " + json3.toString());
                            Logger.debug("ApplyDaiKuanActivity", "json4: " + json4.toString());
                            List<ArticleData> jingyans = JSON.parseArray(json1.getString("content"), ArticleData.class);
                            List<ArticleData> xiaoes = JSON.parseArray(json2.getString("content"), ArticleData.class);
                            List<ArticleData> daes = JSON.parseArray(json3.getString("content"), ArticleData.class);
                            List<ArticleData> dixis = JSON.parseArray(json4.getString("content"), ArticleData.class);

                            data.setJingyan(jingyans);
                            data.setXiaoe(xiaoes);
                            data.setDae(daes);
                            data.setDixi(dixis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return data;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(ApplyDaiKuanActivity.this, "网络繁忙,请稍后重试");
                Logger.error("ApplyDaiKuanActivity", "onError: " + e.getMessage());
                // Ends the refresh animation after 1 ms marked as failed, then swaps in the error
                // view.
                refreshLayout.finishRefresh(1, false);
                showDefaultView();
                hideLoading();
            }

            @Override
            public void onNext(Object object) {
                showArticles((JiaoNiDaiKuanData) object);
            }

            // The list is filled before the adapter is notified; an offscreen limit of 3 keeps all
            // three tab pages alive, and the tab strip is bound only after the pager has its
            // adapter so it can read the titles.
            public void showArticles(JiaoNiDaiKuanData data) {
                articles.addAll(data.getJingyan());
                adapter.notifyDataSetChanged();
                viewPager.setOffscreenPageLimit(3);
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), data));
                tabLayout.setViewPager(viewPager);
                scrollView.setVisibility(View.VISIBLE);
                refreshLayout.finishRefresh(1, true);
                hideLoading();
            }
        });
    }

    /**
     * Runs the base handler, then reapplies the indicator colour and tab view for the new skin.
     */
    @Override
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 flagHolder) {
        super.onSkinChangeEvent(flagHolder);
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab_red, R.id.custom_text);
        } else {
            tabLayout.setCustomTabView(R.layout.activity_daikuan_tab, R.id.custom_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with the article query path when the screen is destroyed.
        OkGo.getInstance().cancelTag("/api/cm/article/query");
    }

    /**
     * Supplies one LoanTabFragment per title, passing the tab index together with the whole zipped
     * data.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private JiaoNiDaiKuanData data;

        public TabPagerAdapter(FragmentManager fm, JiaoNiDaiKuanData data) {
            super(fm);
            this.data = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return LoanTabFragment.newInstance(position, data);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

    }

}
