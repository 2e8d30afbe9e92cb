/*
 * Shows notice messages in a pull-to-refresh list, fetching them page by page from ServiceApi ten
 * at a time and appending them to a list that MessageAdapter2 reads directly. The adapter is
 * wrapped in an EmptyStateAdapter whose state picks between the list and an empty view with a
 * skin-themed image. The page and loadedPages counters work together: a full reply advances page,
 * and load-more requests the next page only while page is ahead of loadedPages. Each reply or
 * error ends the refresh and load-more indicators and hides the loading state. A retry view
 * rebuilds the screen when the network is up.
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
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.recycler.state.adapter.EmptyStateAdapter;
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
import rx.android.schedulers.AndroidSchedulers;

public class SystemMessageFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private MessageAdapter2 adapter;
    private EmptyStateAdapter emptyAdapter;
    private ImageView emptyImage;
    private Button emptyButton;
    /**
     * Next page number to request; loadMessages raises it only when a reply returns a full page of
     * 10.
     */
    private int page = 1;
    /**
     * Highest page number already requested; onLoadmore compares it with page to decide whether
     * another page exists.
     */
    private int loadedPages = 1;
    /**
     * Backing list shared with MessageAdapter2, which reads it directly.
     */
    private List<MsgTuiJianData> messages = new ArrayList<>();

    @Override
    public View createEmptyView(ViewGroup container, LayoutInflater inflater) {
        // Inflates the list layout; initView wires it up and starts the first request.
        View view = View.inflate(getContext(), AppResources.layout.view_recyclerview_group, null);
        initView(view);
        return view;
    }

    @Override
    public View createContentView(ViewGroup container, LayoutInflater inflater) {
        // Inflates the retry layout, whose button is wired by initErrorView.
        View view = View.inflate(getContext(), AppResources.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    private void initView(View view) {
        view.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        // getRefreshLayout comes from BaseFragment; the layout and its listener must be set up
        // before loadMessages, whose callbacks finish refreshes on it.
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(getResources().getColor(AppResources.color.bg));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Clearing and notifying first keeps the adapter from binding old rows while the
                // reply is pending; both counters go back to 1 so page 1 is fetched again.
                messages.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadedPages = 1;
                // The reply finishes the refresh, so no second pull starts while it is under way.
                loadMessages(page);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Example: page 1 returns 10 items, so page becomes 2, and 2 > 1 requests page 2
                // and sets loadedPages to 2; if page 2 returns 4 items, page stays 2 and the next
                // pull only finishes the footer. loadedPages rises before the reply arrives, so a
                // failed page also leaves the two equal until a refresh.
                if (page > loadedPages) {
                    loadMessages(page);
                    loadedPages++;
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });

        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.swipe_target);
        // Glide.with(this) ties image loads to this fragment's lifecycle; the adapter receives the
        // fragment's own list.
        adapter = new MessageAdapter2(getContext(), Glide.with(this), messages);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        View emptyView = View.inflate(getContext(), AppResources.layout.view_empty, null);
        emptyImage = (ImageView) emptyView.findViewById(AppResources.id.view_empty_iv);
        emptyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this)
                .load(SkinManager.getImagePath("MineXiaoXi", "iconUrlNor"))
                .into(emptyImage);
        TextView emptyText = (TextView) emptyView.findViewById(AppResources.id.view_empty_tv);
        emptyText.setText("您暂时没有新消息哦~");
        emptyButton = (Button) emptyView.findViewById(AppResources.id.view_empty_bt);
        emptyButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4), AppUtils.dpToPx(4)));
        // The empty-state button stays hidden; it is kept in a field so skin changes can restyle
        // it.
        emptyButton.setVisibility(View.GONE);

        // The real adapter is wrapped, and the RecyclerView gets the wrapper, so setState on it
        // switches between the list and the empty view.
        emptyAdapter = new EmptyStateAdapter(adapter, null, emptyView, null);

        recyclerView.setAdapter(emptyAdapter);

        // First load: show the loading state, reset paging and request page 1; the reply or error
        // handler calls hideLoading.
        showLoading();
        messages.clear();
        page = 1;
        loadedPages = 1;
        loadMessages(page);
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // A network state of zero or below only shows a toast; otherwise resetState from
                // BaseFragment is called.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                } else {
                    resetState();
                }
            }
        });
    }

    /**
     * The parameter shadows the page field, so the success path raises the field through
     * SystemMessageFragment.this. Requests are for the "notice" type with a page size of "10", and
     * results are delivered on the main thread.
     */
    private void loadMessages(int page) {

        ServiceApi.queryPushMessages("notice", page + "", "10")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                        Logger.error("XiTongFragment", "onError: " + e.getMessage());
                        // Both finish calls run because this request may come from a
                        // pull-to-refresh or a load-more, and each gets the failure flag.
                        refreshLayout.finishRefresh(1, false);
                        refreshLayout.finishLoadmore(1, false);
                        hideLoading();
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response<String> response) {
                        // A cached reply only triggers a warning toast; it is still parsed and
                        // shown below.
                        if (response.isFromCache()) {
                            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                        }

                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("XiTongFragment", "json: " + json.toString());
                            // Only an errmsg of exactly "ok" counts as success; any other value is
                            // shown to the user as is.
                            if (json.getString("errmsg").equals("ok")) {
                                List<MsgTuiJianData> list = JSON.parseArray(json.getString("content"), MsgTuiJianData.class);
                                // Items are appended, so load-more pages accumulate; refresh
                                // clears the list before requesting.
                                messages.addAll(list);
                                // 0 shows the list, 2 shows the empty view
                                if (messages.size() > 0) {
                                    emptyAdapter.setState(0);
                                } else {
                                    emptyAdapter.setState(2);
                                }
                                // A full page of 10 is taken to mean more may follow; a shorter
                                // page leaves page unchanged, which stops further load-more
                                // requests.
                                if (list.size() == 10) {
                                    SystemMessageFragment.this.page++;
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
                            e.printStackTrace();
                            refreshLayout.finishRefresh(1, false);
                            refreshLayout.finishLoadmore(1, false);
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Runs on StringHolder2 events, which ConfigActivity posts on a skin change. The null checks
     * cover events that arrive before initView has created these views.
     */
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 obj) {
        if (emptyButton != null) {
            emptyButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xff57b3fa),
                    SkinManager.getColor("ColorTitleRight", 0xff4275e4), AppUtils.dpToPx(4)));
        }
        if (emptyImage != null) {
            Glide.with(this)
                    .load(SkinManager.getImagePath("MineXiaoXi", "iconUrlNor"))
                    .into(emptyImage);
        }
    }
}
