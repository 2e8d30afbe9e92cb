/*
 * Shows the user's loan orders as a paged list under an advert banner, and lets the user delete an
 * order, open its page or comment on it. initViews wires the banner, pull-to-refresh and
 * load-more, and the list adapter inside an empty-state wrapper, then requests page one. loadLoans
 * fetches adverts and one page of orders together, appends the rows and may advance pageIndex; its
 * subscriber then fills the banner and closes the refresh indicators. pageIndex and loadedPages
 * are shared by the refresh and load-more handlers to decide whether another page is requested. A
 * comment screen that finishes with RESULT_OK for request 111 triggers a refresh from page one.
 */
package com.bb.lib.component.mine.daikuan;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.BannerData;
import com.bb.lib.data.BinderBannerData;
import com.bb.lib.data.MineDaiKuanData;
import com.app.lib.framework.DialogBuilder;
import com.app.lib.framework.GlideLoader;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.recycler.state.adapter.EmptyStateAdapter;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func2;
import rx.Observable;
import rx.Subscriber;

public class DaiKuanActivity extends BaseBlueActivity {
    /**
     * Wraps adapter so that the empty view built in initViews can take the place of the rows;
     * loadLoans and deleteLoan switch its state.
     */
    private EmptyStateAdapter wrapperAdapter;

    private Banner banner;
    private Button emptyButton;
    private ImageView emptyImage;

    /**
     * The three lists are index-aligned: entry i of each belongs to banner slide i. handleBanners
     * refills all three together, and the click listener reads two of them by slide position.
     */
    private List<String> imageUrls;
    private List<String> linkUrls;
    private List<String> bannerTitles;

    private List<MineDaiKuanData> dataList = new ArrayList<>();
    private MineDaiKuanAdapter adapter;
    /**
     * pageIndex is the next page to request and loadedPages the highest page already requested.
     * pageIndex moves past loadedPages only when the last reply held a full page of 10, and only
     * then does onLoadmore send a request.
     */
    private int pageIndex = 1;
    private int loadedPages = 1;

    private SmartRefreshLayout refreshLayout;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_mine_daikuan, null);
        setTitleText("我的贷款");
        initViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    private void initViews(View view) {
        imageUrls = new ArrayList<>();
        linkUrls = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        banner = view.findViewById(R.id.activity_mine_daikuan_banner);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only links starting with "http" open the in-app page; for any other link the
                // click does nothing. The position indexes linkUrls and bannerTitles, which stay
                // aligned with the banner images.
                if (linkUrls.get(position).startsWith("http")) {
                    Intent intent = new Intent();
                    intent.putExtra("show_share", true);
                    intent.putExtra("show_button", false);
                    intent.putExtra("title", bannerTitles.get(position));
                    intent.putExtra("url", linkUrls.get(position));
                    intent.putExtra("content", bannerTitles.get(position));
                    intent.setClass(DaiKuanActivity.this, HtmlDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The rows are cleared and both counters reset before the request, so page 1
                // replaces the list instead of being appended to it.
                dataList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadedPages = 1;
                // The reply finishes the refresh indicator, so no second pull or load-more starts
                // while this page is under way.
                loadLoans(pageIndex);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: page 1 returns 10 rows, so pageIndex becomes 2 while loadedPages is 1,
                // and this branch loads page 2 and raises loadedPages to 2. If page 2 returns 4
                // rows, pageIndex stays 2, and the next pull only closes the footer.
                if (pageIndex > loadedPages) {
                    loadLoans(pageIndex);
                    // loadedPages is raised as soon as the request is sent, before the reply
                    // arrives, so a repeated load-more for the same page falls into the else
                    // branch.
                    loadedPages++;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setRefreshHeader((RefreshHeader) new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter((RefreshFooter) new com.scwang.smartrefresh.layout.footer.ClassicsFooter(this));

        RecyclerView recyclerView = view.findViewById(R.id.swipe_target);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg));
        adapter = new MineDaiKuanAdapter(
                this,
                Glide.with(this),
                dataList
        );
        adapter.setListener(
                new MineDaiKuanAdapter.ActionListener() {
                    @Override
                    public void onDelete(final int position) {
                        DialogBuilder dialog = new DialogBuilder(DaiKuanActivity.this);
                        dialog.setTitle("温馨提示");
                        dialog.setOpenText("确定");
                        dialog.setContentBottom("一旦删除，数据不可恢复");
                        dialog.setContentTop("确定删除吗？");
                        dialog.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
                            @Override
                            public void onOpenClick() {
                                deleteLoan(dataList.get(position).getId(), position);
                            }
                        });
                        dialog.showPopupWindow();
                    }

                    @Override
                    public void onOpenLoan(String url, String loanId, String name) {
                        Intent intent = new Intent();
                        intent.putExtra("show_share", true);
                        intent.putExtra("show_button", false);
                        intent.putExtra("title", name);
                        intent.putExtra("url", url);
                        intent.putExtra("id", loanId);
                        intent.putExtra("content", name);
                        intent.setClass(DaiKuanActivity.this, HtmlDetailActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onComment(boolean isIssue, String iconUrl, String loanId, String name, MineDaiKuanData data) {
                        Intent intent = new Intent();
                        intent.setClass(DaiKuanActivity.this, IssueActivity.class);
                        intent.putExtra("issue", isIssue);
                        intent.putExtra("iconurl", iconUrl);
                        intent.putExtra("id", loanId);
                        intent.putExtra("name", name);
                        intent.putExtra("data", data);
                        startActivityForResult(intent, 111);
                    }
                }
        );
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration decor = new DividerDecoration(this, 1);
        // Position 0 is passed as the only hidden position for the divider.
        decor.setHiddenPositions(
                new int[]{
                        0,
                }
        );
        decor.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_bg));
        recyclerView.addItemDecoration(decor);
        View emptyView = View.inflate(this, R.layout.view_empty, null);
        emptyImage = emptyView.findViewById(R.id.view_empty_iv);
        Glide.with(this)
                .load(SkinManager.getImagePath("MineDaiKuan", "iconUrlNor"))
                .into(emptyImage);
        ((TextView) emptyView.findViewById(R.id.view_empty_tv)).setText("您尚未申请贷款，快去贷款频道看看吧~");
        emptyButton = emptyView.findViewById(R.id.view_empty_bt);
        emptyButton.setText("去贷款");
        emptyButton.setBackground(
                AppUtils.createGradientDrawable(
                        SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                        SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                        AppUtils.dpToPx(4)
                )
        );
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops repeated taps, so the broadcast is not sent twice.
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Broadcasts a tab-change action with tab 0, then closes this screen.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHANGE_TAB");
                intent.putExtra("tab", 0);
                sendBroadcast(intent);
                finish();
            }
        });
        wrapperAdapter = new EmptyStateAdapter(adapter, null, emptyView, null);
        recyclerView.setAdapter(wrapperAdapter);

        // The first load shows the loading state, resets paging to page 1 and sends the first
        // request. The loading state is cleared in either subscriber outcome.
        showLoadingDelayed();
        dataList.clear();
        pageIndex = 1;
        loadedPages = 1;
        loadLoans(pageIndex);
    }

    private void initErrorView(View view) {
        View loadBt = view.findViewById(R.id.view_error_bt);
        loadBt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // A retry happens only when AppConfig.networkState is above zero;
                        // otherwise a toast is shown and the error view stays.
                        if (AppConfig.networkState <= 0) {
                            AppUtils.showToast(DaiKuanActivity.this, "网络繁忙,请稍后重试");
                            return;
                        }
                        showCustomView();
                    }
                }
        );
    }

    private void loadLoans(final int page) {
        // zip waits until both the advert request and the order request have emitted, then
        // combines them once. If either request fails, onError runs instead and no rows are added.
        Observable.zip(
                ContentApi.queryAdverts("my.loan"),
                ServiceApi.queryOrders(page + "", "10"),
                new Func2<Response<String>, Response<String>, BinderBannerData>() {
                    @Override
                    public BinderBannerData call(Response<String> advertResponse, Response<String> orderResponse) {
                        // A cached advert reply is taken as a sign of no network and shown as a
                        // toast, but parsing still goes on with the cached body.
                        if (advertResponse.isFromCache()) {
                            AppUtils.showToast(DaiKuanActivity.this, "网络连接异常，请检查网络设置");
                        }
                        // Only banner data travels on to the subscriber. The loan rows reach
                        // dataList through runOnUiThread below.
                        BinderBannerData data = new BinderBannerData();
                        try {
                            JSONObject json = new JSONObject(advertResponse.body());
                            JSONObject json2 = new JSONObject(orderResponse.body());
                            Logger.debug("DaiKuanActivity", "json1: " + json.toString());
                            Logger.debug("DaiKuanActivity", "json2: " + json2.toString());
                            data.setData(JSON.parseArray(json.getString("content"), BannerData.class));

                            // When errmsg is not "ok", no rows are added and pageIndex stays the
                            // same. The subscriber still runs, so the indicators close as a
                            // success.
                            if (json2.getString("errmsg").equals("ok")) {
                                final List<MineDaiKuanData> loans = JSON.parseArray(json2.getString("content"), MineDaiKuanData.class);
                                // The rows and the list state are changed on the main thread, which
                                // owns the list, before the adapter is notified in onNext.
                                runOnUiThread(() -> {
                                    dataList.addAll(loans);
                                    if (dataList.size() > 0) {
                                        // State 0 shows the rows and 2 the empty view, so an empty
                                        // later page keeps the rows already loaded.
                                        wrapperAdapter.setState(0);
                                    } else {
                                        wrapperAdapter.setState(2);
                                    }
                                });
                                // a full page means another page may follow
                                if (loans.size() == 10) {
                                    pageIndex += 1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return data;
                    }
                }
        )
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleBanners((BinderBannerData) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, both indicators close as failed and the error layout
                        // replaces the list. Its retry button leads back through initErrorView.
                        AppUtils.showToast(DaiKuanActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("DaiKuanActivity", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        showDefaultView();
                        hideLoading();
                    }

                    private void handleBanners(BinderBannerData data) {
                        // The banner is refilled and restarted only when at least one advert
                        // arrived; otherwise it is hidden.
                        if (data.getData() != null && data.getData().size() > 0) {
                            banner.setVisibility(View.VISIBLE);
                            imageUrls.clear();
                            linkUrls.clear();
                            bannerTitles.clear();
                            for (BannerData b : data.getData()) {
                                imageUrls.add(b.getImgUrl());
                                linkUrls.add(b.getLinkUrl());
                                bannerTitles.add(b.getTitle());
                            }
                            banner.setImageLoader(new GlideLoader());
                            banner.setDelayTime(3 * 1000);
                            banner.setIndicatorGravity(6);
                            banner.setImages(imageUrls);
                            banner.start();
                        } else {
                            banner.setVisibility(View.GONE);
                        }

                        // The adapter is notified only after the rows were added, and this
                        // happens whether or not a banner exists.
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh(1, true);
                        refreshLayout.finishLoadmore(1, true);
                        hideLoading();
                    }
                }
                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode,resultCode,data);
        // Only RESULT_OK with request 111 acts. autoRefresh runs onRefresh, which clears the rows
        // and reloads from page 1.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 111:
                   refreshLayout.autoRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes on the server first, and removes the local row at position only after the reply's
     * errmsg is "ok".
     */
    private void deleteLoan(final String id, final int position) {
        ServiceApi.deleteUserOrder(id)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDeleteResponse((Response<String>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(DaiKuanActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("DaiKuanActivity", "onError: " + e.getMessage());
                    }

                    private void handleDeleteResponse(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("DaiKuanActivity", "json: " + json.toString());
                            if (json.getString("errmsg").equals("ok")) {
                                dataList.remove(position);
                                adapter.notifyDataSetChanged();
                                // Once the last row is removed, state 2 shows the empty view.
                                if (dataList.size() == 0) {
                                    wrapperAdapter.setState(2);
                                }
                            } else {
                                // Any other errmsg from the server is shown to the user as it is.
                                AppUtils.showToast(DaiKuanActivity.this, json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        super.onSkinChangeEvent(event);
        adapter.notifyDataSetChanged();

        if (emptyButton != null) {
            emptyButton.setBackground(
                    AppUtils.createGradientDrawable(
                            SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                            SkinManager.getColor("ColorTitleRight", 0xFF4275E4),
                            AppUtils.dpToPx(4)
                    )
            );
        }
        if (emptyImage != null) {
            Glide.with(this)
                    .load(SkinManager.getImagePath("MineDaiKuan", "iconUrlNor"))
                    .into(emptyImage);
        }
    }
}
