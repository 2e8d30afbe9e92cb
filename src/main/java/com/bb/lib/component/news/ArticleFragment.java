/*
 * Builds a news screen with a pull-to-refresh area that holds two things: an auto-playing card
 * carousel of experience articles, and a paged list of tutorial articles. initViews wires the
 * views and starts the first load. loadArticles fetches the carousel set and one tutorial page
 * together, and loadNextPage appends later tutorial pages on load-more. nextPage, loadedPages and
 * pendingLoad are shared between the refresh and load-more callbacks and the subscribers, which
 * are observed on the main thread. A refresh must clear both lists and reset the counters before
 * calling loadArticles, because every response handler only appends.
 */
package com.bb.lib.component.news;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.component.qiandai.ArticleAdapter;
import com.bb.lib.data.ArticleData;
import com.bb.lib.data.JiaoNiDaiKuanData;
import com.app.lib.framework.ContributeDialog;
import com.app.lib.framework.CustomListView;
import com.app.lib.framework.IntHolder;
import com.app.lib.framework.RefreshHeaderView;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.leochuan.AutoPlayRecyclerView;
import com.leochuan.ScaleLayoutManager;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class ArticleFragment extends BaseFragment {
    private ArticleAdapter cardAdapter;
    private SmartRefreshLayout swipeLayout;
    private ScrollView scrollView;
    /**
     * experienceList and articleList are the same list objects the two adapters were given and are
     * never reassigned, so they are mutated in place and the adapters are then notified.
     */
    private List<ArticleData> articleList = new ArrayList();
    // next page of tutorials to request; only advanced when a full page of 10 arrived
    private int nextPage = 1;
    // pages already requested through load-more
    private int loadedPages = 1;
    // the first-page request still under way, dropped when a refresh starts again
    private Subscription pendingLoad = Subscriptions.empty();
    private List<ArticleData> experienceList = new ArrayList();
    private ArticleListAdapter articleAdapter = null;

    /**
     * Inflates the main news layout, not a placeholder, and starts the first load through
     * initViews. The status bar view is shown on API 19 and above and removed from layout below
     * that.
     */
    @Override
    public View createEmptyView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        View inflate = View.inflate(getContext(), AppResources.layout.fragment_zixun, null);
        View statusBar = inflate.findViewById(AppResources.id.fragment_base_blue_statusbar);
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        initViews(inflate);
        return inflate;
    }

    /**
     * Supplies the error layout, whose retry button is wired in initErrorView.
     */
    @Override
    public View createContentView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        View inflate = View.inflate(getContext(), AppResources.layout.view_error, null);
        initErrorView(inflate);
        return inflate;
    }

    private void initViews(View view) {
        // Bounce and pure-scroll modes are switched off on the base class's refresh layout. The
        // inner swipeToLoadLayout set up below drives this screen's own refresh and load-more.
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnablePureScrollMode(false);
        this.swipeLayout = (SmartRefreshLayout) view.findViewById(AppResources.id.swipeToLoadLayout);
        this.swipeLayout.setEnableRefresh(true);
        this.swipeLayout.setEnableLoadmore(true);
        this.swipeLayout.setEnableAutoLoadmore(true);
        this.swipeLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // A new page is requested only after the previous one came back full. Starting
                // from nextPage 1 and loadedPages 1, a full first page makes nextPage 2, so 2 > 1
                // requests page 2 and loadedPages becomes 2. While that request is in flight
                // nextPage still equals loadedPages, so another pull only closes the footer and no
                // duplicate request is sent.
                if (ArticleFragment.this.nextPage > ArticleFragment.this.loadedPages) {
                    ArticleFragment.this.loadNextPage(ArticleFragment.this.nextPage);
                    // loadedPages is raised before the response arrives. The failure paths in
                    // loadNextPage lower it back to i - 1, so the same page qualifies again on the
                    // next pull.
                    ArticleFragment.this.loadedPages++;
                    return;
                }
                // Reached when the last page held fewer than 10 items or a page request is still
                // pending; the footer is closed without loading anything.
                ArticleFragment.this.swipeLayout.finishLoadmore();
            }

            @Override
            public void onRefresh(RefreshLayout layout) {
                // Both lists are emptied and their adapters notified before reloading, since the
                // response handlers only ever append.
                ArticleFragment.this.experienceList.clear();
                ArticleFragment.this.cardAdapter.notifyDataSetChanged();
                ArticleFragment.this.articleList.clear();
                ArticleFragment.this.articleAdapter.notifyDataSetChanged();
                ArticleFragment.this.pendingLoad.unsubscribe();
                ArticleFragment.this.nextPage = 1;
                ArticleFragment.this.loadedPages = 1;
                // finishRefresh runs right after the request is sent, so the header closes before
                // data arrives. onDataLoaded calls finishRefresh again when the response lands.
                ArticleFragment.this.loadArticles(ArticleFragment.this.nextPage);
                ArticleFragment.this.swipeLayout.finishRefresh();
            }
        });
        this.swipeLayout.setRefreshHeader((RefreshHeader) new RefreshHeaderView(getContext()));
        this.swipeLayout.setRefreshFooter((RefreshFooter) new ClassicsFooter(getContext()));
        this.scrollView = (ScrollView) view.findViewById(AppResources.id.swipe_target);
        // 4 is View.INVISIBLE, so the content keeps its space but stays hidden until onDataLoaded
        // sets it to 0, View.VISIBLE.
        this.scrollView.setVisibility(4);
        AutoPlayRecyclerView autoPlayRecyclerView = (AutoPlayRecyclerView) view.findViewById(AppResources.id.fragment_zixun_vp);
        // Cards are laid out 8 dp apart.
        ScaleLayoutManager scaleLayoutManager = new ScaleLayoutManager(getContext(), AppUtils.dpToPx(8));
        // The card adapter holds experienceList itself, so the notifyDataSetChanged call after
        // each addAll or clear is what redraws the carousel.
        this.cardAdapter = new ArticleAdapter(getContext(), this.experienceList, Glide.with(this));
        autoPlayRecyclerView.setAdapter(this.cardAdapter);
        // The centre card is drawn at 1.1 times its size, the carousel wraps around endlessly, at
        // most three cards are laid out at once, and they sit 30 dp above the bottom edge.
        scaleLayoutManager.setCenterScale(1.1f);
        scaleLayoutManager.setInfinite(true);
        scaleLayoutManager.setMaxVisibleItemCount(3);
        scaleLayoutManager.setDistanceToBottom(AppUtils.dpToPx(30));
        autoPlayRecyclerView.setLayoutManager(scaleLayoutManager);
        CustomListView customListView = (CustomListView) view.findViewById(AppResources.id.fragment_zixun_list);
        this.articleAdapter = new ArticleListAdapter(getContext(), this.articleList, Glide.with(this));
        // Opens a submission dialog whose bottom button copies the address shown in the dialog to
        // the clipboard, so the two identical address literals must be kept equal.
        view.findViewById(AppResources.id.fragment_zixun_tougao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                ContributeDialog contributeDialog = new ContributeDialog(ArticleFragment.this.getActivity());
                contributeDialog.setTitle("我要投稿");
                contributeDialog.setEmail("submit@contribute.example");
                contributeDialog.setBottomText("复制邮箱链接");
                contributeDialog.setDescription("您发稿件至上述邮箱，即视作您将此稿件授权给示例公司");
                contributeDialog.setContent("您的稿件如果被录用，将获得200元现金奖励");
                contributeDialog.setOnBottomClickListener(new ContributeDialog.ContributeDialogCallback() {
                    @Override
                    public void onBottomClick() {
                        AppUtils.copyToClipboard(ArticleFragment.this.getContext(), "submit@contribute.example");
                        AppUtils.showToast(ArticleFragment.this.getContext(), "邮箱地址复制成功");
                    }
                });
                contributeDialog.showPopupWindow();
            }
        });
        customListView.setAdapter(this.articleAdapter);
        // The first load starts with both counters at page 1 while the loading view is shown.
        // hideLoading is called from both onDataLoaded and onError.
        showLoading();
        this.experienceList.clear();
        this.articleList.clear();
        this.nextPage = 1;
        this.loadedPages = 1;
        loadArticles(this.nextPage);
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // When AppConfig.networkState is zero or below, the retry only shows a toast.
                // Otherwise the base state is reset and the list's refresh header is closed.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(ArticleFragment.this.getContext(), "网络繁忙,请稍后重试");
                    return;
                }
                ArticleFragment.this.resetState();
                ArticleFragment.this.swipeLayout.finishRefresh();
            }
        });
    }

    /**
     * Requests the experience set (always page 1, size 10) together with tutorial page i (size
     * 10). zip waits for both responses, so if either request fails the whole load goes to onError
     * and neither list grows. The returned Subscription is stored in pendingLoad so that onRefresh
     * can drop it.
     */
    private void loadArticles(int i) {
        this.pendingLoad = Observable.zip(ContentApi.queryArticles("loan.experience", "", "1", "10"), ContentApi.queryArticles("apply-card.tutorial", "", i + "", "10"), new Func2<Response<String>, Response<String>, JiaoNiDaiKuanData>() {
            // Runs on the io thread chosen by subscribeOn, before observeOn passes the result to
            // the main thread. Only the experience response's cache flag raises the warning toast,
            // and errmsg is not checked here, unlike in loadNextPage.
            @Override
            public JiaoNiDaiKuanData call(Response<String> experienceResponse, Response<String> tutorialResponse) {
                JiaoNiDaiKuanData jiaoNiDaiKuanData;
                if (experienceResponse.isFromCache()) {
                    AppUtils.showToast(ArticleFragment.this.getContext(), "网络连接异常，请检查网络设置");
                }
                JiaoNiDaiKuanData jiaoNiDaiKuanData2 = new JiaoNiDaiKuanData();
                // If either body is not valid JSON or lacks a content field, the org.json
                // exception is caught and the new data object is returned with neither list set.
                try {
                    JSONObject jSONObject = new JSONObject(experienceResponse.body());
                    JSONObject jSONObject2 = new JSONObject(tutorialResponse.body());
                    Logger.debug("ZiXunFragment", "json1: " + jSONObject.toString());
                    Logger.debug("ZiXunFragment", "json2: " + jSONObject2.toString());
                    List parseArray = JSON.parseArray(jSONObject.getString("content"), ArticleData.class);
                    List parseArray2 = JSON.parseArray(jSONObject2.getString("content"), ArticleData.class);
                    jiaoNiDaiKuanData = jiaoNiDaiKuanData2;
                    jiaoNiDaiKuanData.setJingyan(parseArray);
                    jiaoNiDaiKuanData.setXiaoe(parseArray2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jiaoNiDaiKuanData = jiaoNiDaiKuanData2;
                }
                return jiaoNiDaiKuanData;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JiaoNiDaiKuanData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                AppUtils.showToast(ArticleFragment.this.getContext(), "网络繁忙,请稍后重试");
                Logger.error("ZiXunFragment", "onError: " + th.getMessage());
                // finishRefresh(1, false) closes the header after 1 ms, marked as failed. 8 is
                // View.GONE, which collapses both the scroll view and the refresh layout before
                // showContentView and hideLoading run.
                ArticleFragment.this.swipeLayout.finishRefresh(1, false);
                ArticleFragment.this.scrollView.setVisibility(8);
                ArticleFragment.this.swipeLayout.setVisibility(8);
                ArticleFragment.this.showContentView();
                ArticleFragment.this.hideLoading();
            }

            @Override
            public void onNext(JiaoNiDaiKuanData jiaoNiDaiKuanData) {
                onDataLoaded(jiaoNiDaiKuanData);
            }

            public void onDataLoaded(JiaoNiDaiKuanData jiaoNiDaiKuanData) {
                ArticleFragment.this.scrollView.setVisibility(0);
                ArticleFragment.this.swipeLayout.setVisibility(0);
                ArticleFragment.this.experienceList.addAll(jiaoNiDaiKuanData.getJingyan());
                ArticleFragment.this.cardAdapter.notifyDataSetChanged();
                ArticleFragment.this.articleList.addAll(jiaoNiDaiKuanData.getXiaoe());
                // nextPage advances only for a full page of 10. A first page of, say, 6 tutorials
                // leaves nextPage at 1, equal to loadedPages, so load-more never sends a request.
                if (jiaoNiDaiKuanData.getXiaoe().size() == 10) {
                    ArticleFragment.this.nextPage++;
                }
                ArticleFragment.this.articleAdapter.notifyDataSetChanged();
                ArticleFragment.this.swipeLayout.finishRefresh(1, true);
                ArticleFragment.this.hideLoading();
            }
        });
    }

    private void loadNextPage(int i) {
        // Fetches tutorial page i on its own. The subscriber captures i, so each rollback restores
        // the counter for the page that actually failed.
        ContentApi.queryArticles("apply-card.tutorial", "", i + "", "10").observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                // the page is asked for again on the next pull
                ArticleFragment.this.loadedPages = i - 1;
                // Closes the footer after 1 ms, marked as failed.
                ArticleFragment.this.swipeLayout.finishLoadmore(1, false);
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<String> response) {
                if (response.isFromCache()) {
                    AppUtils.showToast(ArticleFragment.this.getContext(), "网络连接异常，请检查网络设置");
                }
                try {
                    JSONObject jSONObject = new JSONObject(response.body());
                    Logger.debug("ZiXunFragment", "json: " + jSONObject.toString());
                    // Only an errmsg of ok counts as success. Any other value is shown as a toast
                    // and, like a network error, rolls loadedPages back to i - 1.
                    if (jSONObject.getString("errmsg").equals("ok")) {
                        List parseArray = JSON.parseArray(jSONObject.getString("content"), ArticleData.class);
                        ArticleFragment.this.articleList.addAll(parseArray);
                        // Example: page 3 with 10 items sets nextPage to 4, which lets the next
                        // pull load page 4. With 7 items nextPage stays 3, equal to loadedPages,
                        // so later pulls stop requesting.
                        if (parseArray.size() == 10) {
                            ArticleFragment.this.nextPage++;
                        }
                        ArticleFragment.this.articleAdapter.notifyDataSetChanged();
                        ArticleFragment.this.swipeLayout.finishLoadmore(1, true);
                        return;
                    }
                    AppUtils.showToast(ArticleFragment.this.getContext(), jSONObject.getString("errmsg"));
                    ArticleFragment.this.loadedPages = i - 1;
                    ArticleFragment.this.swipeLayout.finishLoadmore(1, false);
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks errmsg or content, only has its stack
                    // trace printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus delivers IntHolder events here. The toast appears only when the value is zero or
     * below and the device also reports no network. In every case autoRefresh starts a refresh,
     * which goes through onRefresh, and the scroll view stays hidden until onDataLoaded shows it
     * again.
     */
    @Override
    @Subscribe
    public void onNetWorkEvent(IntHolder intHolder) {
        if (intHolder.getValue() <= 0 && !AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
        }
        this.swipeLayout.autoRefresh();
        this.scrollView.setVisibility(8);
    }
}
