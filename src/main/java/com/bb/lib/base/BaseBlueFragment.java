/*
 * Mirrors the blue activity as a lazily loading fragment. onCreateView inflates the shared layout;
 * onViewCreated then paints the skin gradients, wires the share and city clicks, prepares the
 * delayed in-page loading view and fills the content container with the custom view. The same
 * state field and factory pair switch the container between the custom and default views, with
 * resetState as the switch to custom. Data loading goes to onLoadData when LazyFragment calls
 * onLazyLoad. EventBus delivery runs from onStart until onDestroyView, with the same network and
 * skin handlers as the activity.
 */
package com.bb.lib.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.app.lib.framework.IntHolder;
import com.app.lib.framework.LazyFragment;
import com.app.lib.framework.LoadingDrawable;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.StatusBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.widget.loading.LoadingDialog;

public abstract class BaseBlueFragment extends LazyFragment {
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_CUSTOM = 1;

    private LoadingDrawable loadingAnim;
    private ViewGroup loadView;
    private Handler handler;
    private Runnable loadingRunnable;
    /**
     * Tells which factory produced the view now in contentContainer; it is reset in onViewCreated
     * because a new view brings an empty container.
     */
    private int state;

    private LinearLayout cityLayout;
    private TextView cityText;
    private TextView titleText;
    private RelativeLayout titleBar;
    private FrameLayout contentContainer;
    private TextView menuText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout shareButton;
    private LayoutInflater inflater;
    private View statusBarView;
    private LoadingDialog loadingDialog;

    public BaseBlueFragment() {
        state = STATE_DEFAULT;
        // Created in the constructor, so the Handler is bound to the looper of the thread that
        // constructs the fragment.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflater is kept for the later factory calls and for setTitleLayout.
        this.inflater = layoutInflater;
        // Inflated without a parent, so layout params on the layout's root are not applied; the
        // returned view is attached by the fragment machinery.
        View view = layoutInflater.inflate(AppResources.layout.fragment_base_blue, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        statusBarView = view.findViewById(AppResources.id.fragment_base_blue_statusbar);
        // The gradient is built from the two skin title colors; the title bar and
        // onSkinChangeEvent build theirs with the same calls, so all three must change together.
        statusBarView.setBackground(AppUtils.createGradientDrawable(
                SkinManager.getColor("ColorTitleLeft",0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4),
                AppUtils.dpToPx(0)
        ));
        // The strip is kept only on API 19 and above; below that it is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarView.setVisibility(View.VISIBLE);
        }else {
            statusBarView.setVisibility(View.GONE);
        }
        // Status-bar setup is applied to the host activity, so it affects the whole window.
        StatusBarHelper.initStatusBar(this.getActivity());
        titleBar = (RelativeLayout) view.findViewById(AppResources.id.fragment_base_blue_rl_title);
        titleBar.setBackground(AppUtils.createGradientDrawable(
                SkinManager.getColor("ColorTitleLeft",0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4),
                AppUtils.dpToPx(0)
        ));
        contentContainer = (FrameLayout) view.findViewById(AppResources.id.fragment_base_blue_fl_content);
        titleText = (TextView) view.findViewById(AppResources.id.fragment_base_blue_tv_title);
        cityText = (TextView) view.findViewById(AppResources.id.fragment_base_blue_tv_city);
        menuText = (TextView) view.findViewById(AppResources.id.fragment_base_blue_tv_menu);
        shareButton = (LinearLayout) view.findViewById(AppResources.id.fragment_base_blue_share);
        cityLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_base_blue_ll_city);
        refreshLayout = (SmartRefreshLayout) view.findViewById(AppResources.id.swipeToLoadLayout);
        // Pull-to-refresh and load-more start disabled; subclasses enable them through
        // getRefreshLayout.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        loadView = (ViewGroup) view.findViewById(AppResources.id.fragment_base_blue_loadview);
        ImageView loadingImage = (ImageView) view.findViewById(AppResources.id.view_loading_iv);
        loadingAnim = LoadingDrawable.createFromXml(getContext(), AppResources.drawable.anim_loading, false);
        loadingImage.setImageDrawable(loadingAnim);
        shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clicks that AppUtils.isFastClick flags are dropped before they reach the hook.
                if (AppUtils.isFastClick())
                    return;
                BaseBlueFragment.this.onShareClick();
            }
        });
        cityLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;
                // The hook receives the city TextView, typed as View, so overrides can read or
                // change the city it shows.
                BaseBlueFragment.this.onCityClick(cityText);
            }
        });
        // Swaps the refresh layout for the load view and starts the animation if it is not already
        // running.
        loadingRunnable = new Runnable() {

            public void run() {
                if (loadView != null) {
                    loadView.setVisibility(View.VISIBLE);
                }
                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.GONE);
                }
                if (loadingAnim != null && !loadingAnim.isRunning()) {
                    loadingAnim.start();
                }
            }
        };
        // A re-created view has an empty container, so the state the old view left is dropped.
        state = STATE_DEFAULT;
        // With state just reset to STATE_DEFAULT, this always builds the custom view for the new
        // container.
        resetState();
    }

    /**
     * Counterpart of showDefaultView: rebuilds only when the container is not already custom, and
     * each rebuild creates a fresh view from the factory.
     */
    public void resetState() {
        if (state != STATE_CUSTOM) {
            contentContainer.removeAllViews();
            contentContainer.addView(this.createCustomView(contentContainer, this.inflater));
            state = STATE_CUSTOM;
        }
    }

    public void showDefaultView() {
        if (state != STATE_DEFAULT) {
            contentContainer.removeAllViews();
            contentContainer.addView(this.createDefaultView(contentContainer, this.inflater));
            state = STATE_DEFAULT;
        }
    }

    /**
     * Example: if hideLoading is called 300 ms after this, the load view never appears; if it is
     * called at 600 ms, the load view has been visible for 100 ms.
     */
    public void showLoadingDelayed() {
        handler.postDelayed(loadingRunnable, 500);
    }

    public void hideLoading() {
        // Removes every pending post of the Runnable first, so a delayed show cannot appear after
        // this hide.
        handler.removeCallbacks(loadingRunnable);
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    public SmartRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    public abstract View createCustomView(ViewGroup parent, LayoutInflater inflater);

    public abstract View createDefaultView(ViewGroup parent, LayoutInflater inflater);

    /**
     * Shows a LoadingDialog, separate from the in-page load view, and dismisses any dialog already
     * held.
     */
    public void showLoading(Context context) {
        dismissLoading();
        loadingDialog = new LoadingDialog.Builder(context)
                .setSize(100)
                .setLabelColor(Color.WHITE)
                .setCornerRadius(4)
                .setLabel("加载中")
                .setLabelSize(AppUtils.dpToPx(14))
                .setPadding(10)
                .setBackgroundColor(-12303292)
                .create();
        loadingDialog.show();
    }

    public void showLoadingMessage(Context context, String message) {
        dismissLoading();
        loadingDialog = new LoadingDialog.Builder(context)
                .setSize(100)
                .setLabelColor(Color.WHITE)
                .setCornerRadius(4)
                .setLabel(message)
                .setLabelSize(AppUtils.dpToPx(14))
                .setPadding(10)
                .setBackgroundColor(-12303292)
                .create();
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inflates on top of the existing title-bar children; a zero or negative id is ignored.
     */
    public void setTitleLayout(int layoutId) {
        if (layoutId > 0 && this.titleBar != null) {
            this.inflater.inflate(layoutId, this.titleBar, true);
        }
    }

    /**
     * Removes the existing title-bar children, so the title, city, menu and share setters then
     * change views that are no longer shown.
     */
    public void setTitleView(View view) {
        if (view != null && this.titleBar != null) {
            this.titleBar.removeAllViews();
            this.titleBar.addView(view);
        }
    }

    public void setTitleText(String title) {
        if (this.titleText != null) {
            this.titleText.setText((CharSequence) title);
        }
    }

    /**
     * Only recolors the title text; unlike the activities, this does not override a framework
     * method.
     */
    public void setTitleTextColor(int color) {
        if (this.titleText != null) {
            this.titleText.setTextColor(color);
        }
    }

    public void setMenuText(String text) {
        if (this.menuText != null) {
            this.menuText.setText((CharSequence) text);
            this.menuText.setVisibility(0);
        }
    }

    /**
     * Also shows the city layout, so setting the text is enough to reveal it.
     */
    public void setCityText(String city) {
        if (this.cityText != null) {
            this.cityText.setText((CharSequence) city);
            this.showCityLayout();
        }
    }

    public void setMenuTextColor(int color) {
        if (this.menuText != null) {
            this.menuText.setTextColor(color);
            this.menuText.setVisibility(0);
        }
    }

    /**
     * No null check here or in showShareButton and showCityLayout: call them only after
     * onViewCreated.
     */
    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }

    public void showShareButton() {
        this.shareButton.setVisibility(0);
    }

    public void onShareClick() {
        // do nothing.
    }

    public void showCityLayout() {
        this.cityLayout.setVisibility(0);
    }

    /**
     * The default does nothing; override it to react to city clicks.
     */
    public void onCityClick(View view) {
        // do nothing.
    }

    /**
     * LazyFragment decides when this runs; all data loading goes through onLoadData.
     */
    @Override
    protected void onLazyLoad() {
        this.onLoadData();
    }

    protected abstract void onLoadData();

    /**
     * A value of zero or less while no network is available shows a network-error toast; the
     * container then switches back to the custom view if needed.
     */
    @Subscribe
    public void onNetWorkEvent(IntHolder event) {
        if (event.getValue() <= 0 && !AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
        }
        resetState();
    }

    /**
     * The event's content is not read; both gradients are rebuilt from the current skin colors.
     */
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        statusBarView.setBackground(AppUtils.createGradientDrawable(
                SkinManager.getColor("ColorTitleLeft",0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4),
                AppUtils.dpToPx(0)
        ));
        titleBar.setBackground(AppUtils.createGradientDrawable(
                SkinManager.getColor("ColorTitleLeft",0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4),
                AppUtils.dpToPx(0)
        ));
    }

    /**
     * After onDestroyView the fragment is unregistered, so a re-created view registers again here;
     * the isRegistered check avoids a double registration when onStart runs while still
     * registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters with the view, since the handlers change views that are gone after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
