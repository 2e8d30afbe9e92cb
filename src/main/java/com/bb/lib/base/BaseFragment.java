/*
 * Base for lazily loaded fragments whose screen is a shared shell: a refresh layout with both pull
 * actions off, a content container and a blue loading overlay. Subclasses supply two views, and
 * the container holds one at a time. The state field records which one: resetState shows
 * createEmptyView, and showContentView shows createContentView, each inflating only when
 * switching. showLoading reveals the overlay after a 500 ms delay that hideLoading can cancel, and
 * a separate dialog API shows a blocking spinner. While started, the fragment listens on the
 * default EventBus for IntHolder events, which reset it to the empty view.
 */
package com.bb.lib.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bb.lib.R;
import com.app.lib.framework.IntHolder;
import com.app.lib.framework.LazyFragment;
import com.app.lib.framework.LoadingDrawable;
import com.bb.lib.util.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import widget.loading.dialog.LoadingDialog;

public abstract class BaseFragment extends LazyFragment {
    /**
     * STATE_ERROR marks the container holding the createEmptyView result, and STATE_NORMAL the
     * createContentView result.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_ERROR = 1;

    private SmartRefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private LayoutInflater inflater;
    private int state = STATE_NORMAL;

    private ViewGroup loadingView;
    private LoadingDrawable loadingDrawable;
    private Handler handler = new Handler();
    private Runnable loadingRunnable;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because subclass views are inflated later, outside this callback.
        this.inflater = inflater;

        View baseView = inflater.inflate(R.layout.fragment_base, null);
        return baseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (FrameLayout) view.findViewById(R.id.fragment_base_fl_content);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Both gestures start off; subclasses can reach the layout through getRefreshLayout to
        // enable them.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        //显示蓝色加载圈
        loadingView = (ViewGroup) view.findViewById(R.id.fragment_base_blue_loadview);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.view_loading_iv);
        loadingDrawable = LoadingDrawable.createFromXml(getContext(), R.drawable.anim_loading, false);
        loadingImage.setImageDrawable(loadingDrawable);

        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                // Swaps the refresh layout out for the overlay and starts the animation only if it
                // is not already running.
                if(loadingView != null) loadingView.setVisibility(View.VISIBLE);
                if(refreshLayout != null) refreshLayout.setVisibility(View.GONE);
                if(loadingDrawable != null && !loadingDrawable.isRunning()) loadingDrawable.start();
            }
        };

        // Needs contentLayout and inflater set first, so it must stay after the lookups above.
        // A re-created view has an empty container, so the state the old view left is dropped.
        state = STATE_NORMAL;
        resetState();
    }

    public void resetState() {
        // Swaps only when the container does not already hold the empty view, so repeated calls do
        // not re-inflate it. Like showContentView, it needs onViewCreated to have run first.
        if(state != STATE_ERROR) {
            contentLayout.removeAllViews();
            contentLayout.addView(createEmptyView(contentLayout, inflater));
            state = STATE_ERROR;
        }
    }

    public void showContentView() {
        // When called twice in a row, the second call does nothing, so the subclass's content view
        // keeps its state.
        if(state != STATE_NORMAL){
            contentLayout.removeAllViews();
            contentLayout.addView(createContentView(contentLayout, inflater));
            state = STATE_NORMAL;
        }
    }

    public void showLoading() {
        // The delay keeps fast requests from flashing the overlay: if hideLoading runs within 500
        // ms, nothing shows. Each call posts another run of the same runnable.
        handler.postDelayed(loadingRunnable, 500);
    }

    public void hideLoading() {
        //取消尚未执行的延迟显示
        handler.removeCallbacks(loadingRunnable);
        if(loadingView != null) loadingView.setVisibility(View.GONE);
        if(refreshLayout != null) refreshLayout.setVisibility(View.VISIBLE);
        if(loadingDrawable != null) loadingDrawable.stop();
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 创建初始显示的View
     */
    public abstract View createEmptyView(ViewGroup viewGroup, LayoutInflater inflater);

    /**
     * 创建自定义的显示内容View
     */
    public abstract View createContentView(ViewGroup viewGroup, LayoutInflater inflater);

    public void showLoadingDialog(Context context) {
        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // dismissed by dismissLoadingDialog(); the one before is therefore closed here first.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog.Builder(context)
                .setCornerRadius(100)
                .setBackgroundColor(-1)
                .setArrowHeight(4)
                .setText("加载中")
                .setTextSize(AppUtils.dpToPx(14))
                .setTextPadding(10)
                .setTextColor(Color.DKGRAY)
                .create();
        loadingDialog.show();
    }

    public void showLoadingDialogWithMessage(Context context, String msg) {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog.Builder(context)
                .setCornerRadius(100)
                .setBackgroundColor(-1)
                .setArrowHeight(4)
                .setText(msg)
                .setTextSize(AppUtils.dpToPx(14))
                .setTextPadding(10)
                .setTextColor(Color.DKGRAY)
                .create();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing if no dialog has been shown yet.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe
    public void onNetWorkEvent(IntHolder intHolder) {
        // A value of zero or below triggers a connectivity check, and the toast appears only if
        // the network is also down. Any value resets the view.
        if(intHolder.getValue() <= 0) {
            if(!AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
            }
        }

        resetState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because onStart can repeat and registering the same subscriber twice makes
        // EventBus throw. Because it unregisters in onStop, events posted while the fragment is
        // stopped are missed.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
