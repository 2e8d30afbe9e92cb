/*
 * Paged list of recommended-activity messages with pull-to-refresh and load-more. initViews wires
 * up the refresh layout, a MessageAdapter wrapped in an EmptyStateAdapter, and an empty view, then
 * requests page 1. Each reply appends its items to the shared messages list, and a full page of 10
 * items advances page so the next load-more fetches the following page. page is the next page to
 * fetch and loadedPages is the highest page already requested; load-more sends a request only
 * while page is ahead of loadedPages. Refresh clears the list and starts over at page 1, and skin
 * events repaint the empty view.
 */
package com.app.lib.component.mine.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppResources;
import com.bb.lib.AppConfig;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TuiJianFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private com.recycler.state.adapter.EmptyStateAdapter emptyAdapter;
    private MessageAdapter adapter;
    /**
     * The same list object is handed to MessageAdapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<MsgTuiJianData> messages = new ArrayList<>();
    /**
     * Next page number to request. It only goes up when a reply brings a full page.
     */
    private int page = 1;
    /**
     * Highest page already requested. Load-more compares it with page.
     */
    private int loadedPages = 1;
    private Button emptyButton;
    private ImageView emptyImage;

    @Override
    public View createEmptyView(ViewGroup parent, LayoutInflater inflater) {
        // This builds the list screen; createContentView below builds the error view with its
        // retry button.
        View view = View.inflate(getContext(), AppResources.layout.view_recyclerview_group, null);

        initViews(view);

        return view;
    }

    @Override
    public View createContentView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(getContext(), AppResources.layout.view_error, null);

        initErrorView(view);

        return view;
    }

    private void initViews(View view) {
        view.setBackgroundColor(getResources().getColor(AppResources.color.bg));

        refreshLayout = getRefreshLayout();

        refreshLayout.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The list is cleared and the adapter notified before the request, so old rows are
                // not shown while page 1 reloads.
                messages.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadedPages = 1;
                // The reply finishes the refresh, so no second pull starts while it is under way.
                loadPage(page);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Example: page 1 returned 10 items, so page is 2 and loadedPages is 1; load-more
                // requests page 2 and sets loadedPages to 2. If a reply has fewer than 10 items,
                // page stays equal to loadedPages and load-more only finishes.
                if (page > loadedPages) {
                    loadPage(page);
                    // loadedPages goes up as soon as the request is sent. A second load-more that
                    // arrives before the reply finds page equal to loadedPages and sends nothing.
                    loadedPages++;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(getContext()));

        RecyclerView swipeTarget = (RecyclerView) view.findViewById(AppResources.id.swipe_target);

        // Glide.with(this) ties the adapter's image loading to this fragment.
        adapter = new MessageAdapter(getContext(), Glide.with(this), messages);
        swipeTarget.setHasFixedSize(true);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getContext()));

        View emptyView = View.inflate(getContext(), AppResources.layout.view_empty, null);

        emptyImage = (ImageView) emptyView.findViewById(AppResources.id.view_empty_iv);
        emptyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(SkinManager.getImagePath("MineXiaoXi", "iconUrlNor")).into(emptyImage);

        TextView textView = (TextView) emptyView.findViewById(AppResources.id.view_empty_tv);
        textView.setText("您暂时没有新消息哦~");

        emptyButton = (Button) emptyView.findViewById(AppResources.id.view_empty_bt);
        emptyButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
        // The empty view's button stays hidden, but it is still restyled on skin changes.
        emptyButton.setVisibility(View.GONE);

        // The wrapper shows emptyView instead of rows according to the state that handleResponse
        // sets.
        emptyAdapter = new com.recycler.state.adapter.EmptyStateAdapter(adapter, null, emptyView, null);

        swipeTarget.setAdapter(emptyAdapter);

        showLoading();

        // The counters are reset here too, so a rebuilt list view starts again from page 1.
        messages.clear();
        page = 1;
        loadedPages = 1;
        loadPage(page);
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                    } else {
                        resetState();
                    }
                }
            }
        });
    }

    private void loadPage(int page) {
        // Asks for the "activity" message type with a page size of "10". The reply is observed on
        // the main thread because the handlers touch views.
        ServiceApi.queryPushMessages("activity", page + "", "10")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                        Logger.error("TuiJianFragment", "onError: " + e.getMessage());
                        // The same request serves the first load, refresh and load-more, so both
                        // finish calls run on every outcome. The false flag marks a failure.
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.Response) o);
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        // A reply served from cache is still parsed and shown, after the toast.
                        if (response.isFromCache()) {
                            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                        }

                        try {
                            JSONObject json = new JSONObject(response.body());

                            Logger.debug("TuiJianFragment", "json: " + json.toString());

                            // Only an errmsg of "ok" counts as success. Any other errmsg text is
                            // shown to the user as is.
                            if (json.getString("errmsg").equals("ok")) {
                                List<MsgTuiJianData> list = JSON.parseArray(json.getString("content"), MsgTuiJianData.class);

                                // Items are appended, so loading page 1 must follow a clear, as
                                // onRefresh and initViews do.
                                messages.addAll(list);

                                if (messages.size() > 0) {
                                    // The state is 0 once any message is held and 2 when the list
                                    // is still empty after the reply.
                                    emptyAdapter.setState(0);
                                } else {
                                    emptyAdapter.setState(2);
                                }

                                // Exactly 10 items means the page was full and another page may
                                // follow. The outer field is named explicitly because the
                                // parameter called page shadows it.
                                if (list.size() == 10){
                                    TuiJianFragment.this.page = TuiJianFragment.this.page + 1;
                                }

                                adapter.notifyDataSetChanged();

                                refreshLayout.finishRefresh(1, true);
                                refreshLayout.finishLoadmore(1, true);

                                hideLoading();
                            } else {
                                AppUtils.showToast(getContext(), json.getString("errmsg"));
                                refreshLayout.finishRefresh(1, false);
                                refreshLayout.finishLoadmore(1, false);
                                hideLoading();
                            }
                        } catch (JSONException e) {
                            // A parse error also ends refresh and load-more as failed and hides
                            // the loading indicator.
                            e.printStackTrace();
                            refreshLayout.finishRefresh(1, false);
                            refreshLayout.finishLoadmore(1, false);
                            hideLoading();
                        }
                    }
                });
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 holder) {
        // The null checks cover events that arrive before initViews has built the empty view.
        if (emptyButton != null) {
            emptyButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
        }

        if (emptyImage != null) {
            Glide.with(this).load(SkinManager.getImagePath("MineDaiKuan", "iconUrlNor")).into(emptyImage);
        }
    }
}
