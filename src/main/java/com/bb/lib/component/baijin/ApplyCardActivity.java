/*
 * Shows a pull-to-refresh list of tutorial articles, fetched ten at a time with
 * ContentApi.queryArticles and drawn by ApplyCardAdapter. setupViews wires the refresh layout and
 * the list, then requests page 1. Each loadPage subscription appends its results to the shared
 * articles list on the main thread, and moves currentPage on only when a full page of 10 arrives.
 * onLoadmore compares currentPage with loadedPages to decide whether another request is due, while
 * onRefresh clears the list, drops the pending request and restarts from page 1. A failed request
 * swaps in the error view, whose retry button returns to the list once the network state is
 * positive; the menu item opens a contribution dialog.
 */
package com.bb.lib.component.baijin;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.ArticleData;
import com.app.lib.framework.ContributeDialog;
import com.app.lib.framework.RefreshHeaderView;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class ApplyCardActivity extends BaseBlueActivity {

    private SmartRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private List<ArticleData> articles = new ArrayList<>();
    private ApplyCardAdapter adapter;
    /**
     * Next page number to request; it grows only when a page returns exactly 10 items.
     */
    private int currentPage = 1;
    /**
     * Highest page already requested, checked against currentPage in onLoadmore. Example: page 1
     * returns 10 items, so currentPage is 2 and loadedPages is 1. The next pull loads page 2 and
     * sets loadedPages to 2. If page 2 returns 7 items, currentPage stays 2, and later pulls only
     * close the footer.
     */
    private int loadedPages = 1;
    /** The page request still under way, dropped when a refresh starts again from page 1. */
    private Subscription pendingLoad = Subscriptions.empty();

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        // The titles are set before setupViews because setupViews already starts the first
        // request.
        View view = View.inflate(this, AppResources.layout.view_recyclerview_group, null);
        setTitleText("教您办卡");
        setMenuText("我要投稿");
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
        view.setBackgroundColor(getResources().getColor(AppResources.color.bg));

        // The refresh layout comes from the base activity. Auto load-more lets onLoadmore fire
        // when the list reaches its end, without a manual pull.
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The list is cleared and the adapter notified before the new request, so no row
                // is bound to an item that is gone. Unsubscribing keeps an answer for an older
                // page from being appended to the fresh list.
                articles.clear();
                adapter.notifyDataSetChanged();
                pendingLoad.unsubscribe();
                currentPage = 1;
                loadedPages = 1;
                loadPage(currentPage);
                // The header is closed at once; the response handler calls finishRefresh again
                // with the outcome of the request.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                // currentPage only moves ahead of loadedPages after a full page arrived
                if (currentPage > loadedPages) {
                    loadPage(currentPage);
                    loadedPages++;
                } else {
                    // The last page came back with fewer than 10 items, so there is nothing more
                    // to ask for and the footer is just closed.
                    refreshLayout.finishLoadmore();
                }

            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.swipe_target);
        // The adapter receives the same articles list, which is how the appended items reach the
        // screen.
        adapter = new ApplyCardAdapter(this, articles, Glide.with(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider = new DividerDecoration(ApplyCardActivity.this, 1);
        divider.setHiddenPositions(new int[]{0});
        divider.setDrawable(getResources().getDrawable(AppResources.drawable.recyclerview_divider_bg));
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);

        // This is the same reset as onRefresh, but it uses the delayed loading indicator instead
        // of the pull header; hideLoading runs when the first answer or error arrives.
        showLoadingDelayed();
        articles.clear();
        currentPage = 1;
        loadedPages = 1;
        loadPage(currentPage);

        AppUtils.trackPage(this, "ApplyCardActivity");
    }

    private void setupErrorRetry(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick filters repeated taps. With networkState at zero or below, only a
                // toast is shown and the error view stays.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(ApplyCardActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    private void loadPage(int page) {
        // Page number and page size go as strings. The size "10" must match the == 10 check in
        // handleResponse, or paging stops after the first page.
        Observable<Response<String>> apply = ContentApi.queryArticles("apply-card.tutorial", "", page + "", "10");
        // Results are delivered on the main thread because the handler changes articles and the
        // views. The Subscription is kept so that onRefresh can cancel it.
        pendingLoad = apply.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request replaces the list with the error view; the page
                        // counters are left as they are.
                        AppUtils.showToast(ApplyCardActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("ApplyCardActivity", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        showDefaultView();
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> response) {
                        // A cached answer is still parsed and shown; the toast only warns that it
                        // did not come from the network.
                        if (response.isFromCache()) {
                            AppUtils.showToast(ApplyCardActivity.this, "网络连接异常，请检查网络设置");
                        }

                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("ApplyCardActivity", "json: " + json.toString());

                            // Any errmsg other than "ok" is shown to the user as is; the list stays
                            // unchanged and the page is asked for again on the next pull.
                            if (json.getString("errmsg").equals("ok")) {
                                List<ArticleData> result = com.alibaba.fastjson.JSON.parseArray(json.getString("content"), ArticleData.class);
                                articles.addAll(result);

                                // a full page of 10 means another page may follow
                                if (result.size() == 10) {
                                    currentPage++;
                                }

                                adapter.notifyDataSetChanged();
                                refreshLayout.finishRefresh(1, true);
                                refreshLayout.finishLoadmore(1, true);
                                hideLoading();
                            } else {
                                AppUtils.showToast(ApplyCardActivity.this, json.getString("errmsg"));
                                // Example: page 2 fails, so loadedPages becomes 1 while
                                // currentPage stays 2, and onLoadmore's check 2 > 1 requests page
                                // 2 again. If page 1 fails, loadedPages becomes 0.
                                loadedPages = page - 1;
                                refreshLayout.finishRefresh(1, false);
                                refreshLayout.finishLoadmore(1, false);
                                hideLoading();
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks errmsg or content, is only
                            // printed; the list and the counters stay unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();

        // The dialog shows the same address string that the bottom button copies to the clipboard,
        // so the two literals have to be changed together.
        ContributeDialog dialog = new ContributeDialog(this);
        dialog.setTitle("我要投稿");
        dialog.setEmail("contribute@articles.example");
        dialog.setBottomText("复制邮箱链接");
        dialog.setDescription("您发稿件至上述邮箱，即视作您将此稿件授权给示例公司");
        dialog.setContent("您的稿件如果被录用，将获得200元现金奖励");
        dialog.setOnBottomClickListener(new ContributeDialog.ContributeDialogCallback() {
            @Override
            public void onBottomClick() {
                AppUtils.copyToClipboard(ApplyCardActivity.this, "contribute@articles.example");
                AppUtils.showToast(ApplyCardActivity.this, "邮箱地址复制成功");

            }
        });
        dialog.showPopupWindow();
    }
}
