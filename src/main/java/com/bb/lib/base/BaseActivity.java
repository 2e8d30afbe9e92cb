/*
 * Provides an abstract activity shell. onCreate sets a theme, installs a shared layout with a
 * title bar (back, title, menu text and share views) above a refresh layout, and puts the subclass
 * view from createContentView into its container. Title-bar clicks go to the overridable
 * onBackClick, onMenuClick and onShareClick hooks, each behind a fast-click guard. Subclasses then
 * adjust the bar through the setters and show or hide one LoadingDialog at a time through
 * showLoading and hideLoading. The view references are filled in onCreate, so the setters are
 * meant for use after it.
 */
package com.bb.lib.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.StatusBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import ui.widget.loading.LoadingDialog;

public abstract class BaseActivity extends SwipeBackActivity {

    private LinearLayout backButton;
    private TextView titleText;
    private LinearLayout shareButton;
    private TextView menuText;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout titleBar;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so it is in effect when the window and the
        // shared layout are inflated.
        this.setTheme(AppResources.style.mainPageStyle);
        super.onCreate(bundle);
        this.setContentView(AppResources.layout.activity_base);
        StatusBarHelper.initStatusBar(this);
        StatusBarHelper.initStatusBarMode(this);
        this.inflater = LayoutInflater.from(this);
        FrameLayout frameLayout = (FrameLayout) this.findViewById(AppResources.id.activity_base_fl_container);
        this.titleBar = (RelativeLayout) this.findViewById(AppResources.id.activity_base_rl_title);
        this.titleText = (TextView) this.findViewById(AppResources.id.activity_base_tv_title);
        this.shareButton = (LinearLayout) this.findViewById(AppResources.id.activity_base_ll_share);
        this.menuText = (TextView) this.findViewById(AppResources.id.activity_base_tv_menu);
        this.backButton = (LinearLayout) this.findViewById(AppResources.id.activity_base_ll_back);
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(AppResources.id.swipeToLoadLayout);
        // Pull-to-refresh and load-more start disabled; subclasses turn them on through
        // getRefreshLayout.
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setEnableLoadmore(false);
        this.shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clicks that AppUtils.isFastClick flags are dropped before they reach the hook.
                if (AppUtils.isFastClick())
                    return;
                BaseActivity.this.onShareClick();
            }
        });
        this.menuText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;
                BaseActivity.this.onMenuClick();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;
                BaseActivity.this.onBackClick();
            }
        });
        // createContentView runs here, inside a subclass's super.onCreate call, so fields the
        // subclass sets after that call are not yet set when its view is built.
        frameLayout.addView(this.createContentView(this.inflater, frameLayout));
        this.getSwipeBackLayout().setEdgeTrackingEnabled(1);
    }

    /**
     * Returns the refresh layout that wraps the content; it is null before onCreate.
     */
    public SmartRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    public void showLoading(Context context) {
        // Any dialog still held is dismissed first, so only the newest one stays on screen.
        hideLoading();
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

    /**
     * Same dialog as showLoading, but the caller's message is the label instead of the fixed one.
     */
    public void showLoadingMessage(Context context, String message) {
        hideLoading();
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

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inflates the layout into the title bar on top of its current children, which stay; a zero or
     * negative id is ignored.
     */
    public void setTitleLayout(int layoutId) {
        if (layoutId > 0 && this.titleBar != null) {
            this.inflater.inflate(layoutId, this.titleBar, true);
        }
    }

    /**
     * Unlike setTitleLayout, this removes the back, title, menu and share views, so their setters
     * then change views that are no longer shown.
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
     * Overrides Activity.setTitleColor to color the custom title text rather than the window
     * title.
     */
    @Override
    public void setTitleColor(int color) {
        if (this.titleText != null) {
            this.titleText.setTextColor(color);
        }
    }

    /**
     * Setting the text also makes the menu view visible (0 is View.VISIBLE).
     */
    public void setMenuText(String text) {
        if (this.menuText != null) {
            this.menuText.setVisibility(0);
            this.menuText.setText((CharSequence) text);
        }
    }

    public void showShareButton() {
        if (this.shareButton != null) {
            this.shareButton.setVisibility(0);
        }
    }

    public void setMenuTextColor(int i) {
        if (this.menuText != null) {
            this.menuText.setVisibility(0);
            this.menuText.setTextColor(i);
        }
    }

    public void onMenuClick() {
        // do nothing.
    }

    public void onShareClick() {
        // do nothing.
    }

    /**
     * The default back action closes the activity; override it to intercept back clicks.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * No null check here or in the other show/hide methods below: call them only after onCreate
     * has set the views.
     */
    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        this.titleBar.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        this.backButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        this.backButton.setVisibility(View.VISIBLE);
    }
}
