/*
 * Lists credit card products for one card id taken from the launching intent, paged ten at a time
 * through CreditCardApi.queryCreditCardGoods and filtered by the current city name. The paging
 * scheme works like this: setupViews loads page 1, and each full page of 10 advances currentPage.
 * onLoadmore requests a page only when currentPage has moved past loadedPages, and onRefresh
 * clears the list, cancels the pending request and restarts from page 1. Results are appended on
 * the main thread to the cards list shared with ChoiceCardAdapter, and failures show the error
 * view with a retry button. A skin change event redraws every row.
 */
package com.bb.lib.component.baijin;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.creditcard.CreditCardApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.ChoiceCardData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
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

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class ChoiceCardActivity extends BaseBlueActivity {


    private ArrayList<ChoiceCardData> cards = new ArrayList<>();
    private ChoiceCardAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private int currentPage = 1;
    private int loadedPages = 1;
    /**
     * The value comes from the intent extra "id" and is sent with every page request; if the extra
     * is missing, it stays null.
     */
    private String cardId;
    /** The page request still under way, dropped when a refresh starts again from page 1. */
    private Subscription pendingLoad = Subscriptions.empty();

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_choice_card, null);
        // cardId must be read before setupViews, because setupViews issues the first request with
        // it.
        cardId = getIntent().getStringExtra("id");
        setTitleIconUrl(getIntent().getStringExtra("image"));
        setTitleText(getIntent().getStringExtra("title"));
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
        refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The old rows are cleared and unbound before the new request, and the cancelled
                // subscription can no longer append an older page to the fresh list.
                cards.clear();
                adapter.notifyDataSetChanged();
                pendingLoad.unsubscribe();
                currentPage = 1;
                loadedPages = 1;
                loadPage(currentPage);
                // Only the pull header closes here; the response handler finishes it again with
                // the request's result.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                // currentPage only moves ahead of loadedPages after a full page arrived
                if (currentPage > loadedPages) {
                    // Example: page 2 came back full, so currentPage is 3 and loadedPages is 2.
                    // This pull requests page 3 and raises loadedPages to 3.
                    loadPage(currentPage);
                    loadedPages++;
                } else {
                    refreshLayout.finishLoadmore();
                }

            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider = new DividerDecoration(ChoiceCardActivity.this, 1);
        divider.setMargin(14, 0);
        recyclerView.addItemDecoration(divider);
        // cards is passed by reference, so the adapter reads the same list the response handler
        // appends to.
        adapter = new ChoiceCardAdapter(this, Glide.with(this), cards);
        recyclerView.setAdapter(adapter);


        // First load: the delayed loading indicator is shown and both counters are reset to page
        // 1.
        showLoadingDelayed();
        cards.clear();
        currentPage = 1;
        loadedPages = 1;
        loadPage(currentPage);
    }

    private void setupErrorRetry(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick()) {
                    // With networkState at zero or below, retrying only shows a toast; otherwise
                    // showCustomView brings back the list view.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(ChoiceCardActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    private void loadPage(int page) {
        // The character 市 is stripped from AppConfig.cityName, so "广州市" is sent as "广州". The page
        // size "10" must match the full-page check below. Answers are handled on the main thread.
        pendingLoad = CreditCardApi.queryCreditCardGoods(cardId, "", AppConfig.cityName.replace("市",""), page + "", "10")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the counters keep their values and the error view replaces
                        // the list.
                        AppUtils.showToast(ChoiceCardActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("ChoiceCardActivity", "onError: " + e.getMessage());
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        showDefaultView();
                        hideLoading();
                    }

                    public void handleResponse(Response<String> response) {
                        // Cached answers still update the list; the toast only flags that the
                        // network was not reached.
                        if (response.isFromCache()) {
                            AppUtils.showToast(ChoiceCardActivity.this, "网络连接异常，请检查网络设置");
                        }

                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("ChoiceCardActivity", "json: " + json.toString());

                            if (json.getString("errmsg").equals("ok")) {
                                // fastjson maps the content array to ChoiceCardData objects; on
                                // the last page this list may hold fewer than 10.
                                List<ChoiceCardData> result = com.alibaba.fastjson.JSON.parseArray(json.getString("content"), ChoiceCardData.class);
                                cards.addAll(result);

                                // a full page of 10 means another page may follow
                                if (result.size() == 10) {
                                    currentPage++;
                                }

                                adapter.notifyDataSetChanged();
                                refreshLayout.finishRefresh(1, true);
                                refreshLayout.finishLoadmore(1, true);
                                hideLoading();
                            } else {
                                // The server's errmsg is shown verbatim. Example: page 3 fails, so
                                // loadedPages drops to 2 while currentPage is still 3, and
                                // onLoadmore's check 3 > 2 requests page 3 again.
                                AppUtils.showToast(ChoiceCardActivity.this, json.getString("errmsg"));
                                // the page is asked for again on the next pull
                                loadedPages = page - 1;
                                refreshLayout.finishRefresh(1, false);
                                refreshLayout.finishLoadmore(1, false);
                                hideLoading();
                            }

                        } catch (JSONException e) {
                            // An unparsable body is only printed; cards and the counters are not
                            // touched.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This is marked as an EventBus handler. After the base class applies the skin, every row is
     * rebound so it is drawn with the new skin.
     */
    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 stringHolder) {
        super.onSkinChangeEvent(stringHolder);
        adapter.notifyDataSetChanged();
    }
}
