/*
 * Builds an abstract activity with a skinnable gradient title bar and status-bar strip, a content
 * container that holds either a custom or a default view, and an in-page loading view shown after
 * a delay. The state field records which of the two views the container holds; showCustomView and
 * showDefaultView rebuild the container only when switching, and onCreate always ends on the
 * custom view. showLoadingDelayed and hideLoading share one Runnable posted on a Handler. The
 * activity listens on the default EventBus from onStart until onDestroy: network events return it
 * to the custom view, and skin events repaint both gradients.
 */
package com.bb.lib.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.app.lib.framework.LoadingDrawable;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.StatusBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import ui.widget.loading.LoadingDialog;

public abstract class BaseBlueActivity extends SwipeBackActivity {

    /**
     * Values of state, telling which factory produced the view now in contentContainer.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_CUSTOM = 1;

    private LinearLayout backButton;
    private TextView titleText;
    private LinearLayout shareButton;
    private TextView menuText;
    private RoundImageView titleIcon;
    private ImageView titleArrow;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout titleBar;
    private FrameLayout contentContainer;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;
    private LoadingDrawable loadingAnim;
    private ViewGroup loadView;
    /**
     * Runs loadingRunnable; it is created in the constructor, so it is bound to the looper of the
     * thread that constructs the activity.
     */
    private Handler handler;
    private Runnable loadingRunnable;
    private int state;
    private View statusBarView;

    public BaseBlueActivity() {
        // Starts as STATE_DEFAULT although the container is still empty, so the showCustomView
        // call at the end of onCreate is what fills it.
        state = STATE_DEFAULT;
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so the window and layout are inflated with it.
        setTheme(AppResources.style.mainPageStyle);
        super.onCreate(bundle);
        this.setContentView(com.bb.lib.AppResources.layout.activity_base_blue);
        statusBarView = this.findViewById(AppResources.id.activity_base_blue_statusbar);
        // The gradient is built from the two skin title colors; the title bar below and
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
        StatusBarHelper.initStatusBar(this);
        this.inflater = LayoutInflater.from(this);
        this.contentContainer = (FrameLayout) findViewById(AppResources.id.activity_base_blue_fl_container);
        this.titleBar = (RelativeLayout) this.findViewById(AppResources.id.activity_base_blue_rl_title);
        titleBar.setBackground(AppUtils.createGradientDrawable(
                SkinManager.getColor("ColorTitleLeft",0xff57b3fa),
                SkinManager.getColor("ColorTitleRight", 0xff4275e4),
                AppUtils.dpToPx(0)
        ));
        this.titleText = (TextView) this.findViewById(AppResources.id.activity_base_blue_tv_title);
        this.shareButton = (LinearLayout) this.findViewById(AppResources.id.activity_base_blue_ll_share);
        this.menuText = (TextView) this.findViewById(AppResources.id.activity_base_blue_tv_menu);
        this.titleArrow = (ImageView) this.findViewById(AppResources.id.activity_base_blue_title_arrow);
        this.titleIcon = (RoundImageView) this.findViewById(AppResources.id.activity_base_blue_title_icon);
        this.backButton = (LinearLayout) this.findViewById(AppResources.id.activity_base_blue_ll_back);
        loadView = (ViewGroup) this.findViewById(AppResources.id.fragment_base_blue_loadview);
        ImageView loadingImage = (ImageView) this.findViewById(AppResources.id.view_loading_iv);
        // loadingRunnable starts this drawable and hideLoading stops it.
        loadingAnim = LoadingDrawable.createFromXml(this, AppResources.drawable.anim_loading, false);
        loadingImage.setImageDrawable(loadingAnim);
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(AppResources.id.swipeToLoadLayout);
        // Pull-to-refresh and load-more start disabled; subclasses enable them through
        // getRefreshLayout.
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setEnableLoadmore(false);
        this.shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clicks that AppUtils.isFastClick flags are dropped before they reach the hook.
                if (AppUtils.isFastClick())
                    return;
                BaseBlueActivity.this.onShareClick();
            }
        });
        this.menuText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;
                BaseBlueActivity.this.onMenuClick();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;
                BaseBlueActivity.this.onBackClick();
            }
        });
        // Swaps the refresh layout for the load view and starts the animation; the isRunning check
        // keeps a second run from restarting an animation that is already playing.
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
        // With state still STATE_DEFAULT this always builds the custom view, so createCustomView
        // runs inside a subclass's super.onCreate call, before the rest of the subclass's
        // onCreate.
        showCustomView();
        this.getSwipeBackLayout().setEdgeTrackingEnabled(1);
    }

    /**
     * Each switch removes the old view and asks the factory for a new one, so views a subclass
     * kept from an earlier call are detached; calling it while the custom view is already showing
     * does nothing.
     */
    public void showCustomView() {
        if (state != STATE_CUSTOM) {
            contentContainer.removeAllViews();
            contentContainer.addView(this.createCustomView(contentContainer, this.inflater));
            state = STATE_CUSTOM;
        }
    }

    /**
     * Needs onCreate to have run, since contentContainer is set there.
     */
    public void showDefaultView() {
        if (state != STATE_DEFAULT) {
            contentContainer.removeAllViews();
            contentContainer.addView(this.createDefaultView(contentContainer, this.inflater));
            state = STATE_DEFAULT;
        }
    }

    /**
     * Example: if hideLoading is called 300 ms after this, the load view never appears; if it is
     * called at 600 ms, the load view has been visible for 100 ms. Each call posts the Runnable
     * again.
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
     * Separate from the in-page load view: this shows a LoadingDialog and dismisses any dialog
     * already held.
     */
    public void showLoading(Context context) {
        dismissLoading();
        loadingDialog = new LoadingDialog.Builder(context )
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
        loadingDialog = new LoadingDialog.Builder(context )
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
     * Dismisses only the dialog; the in-page load view is handled by hideLoading.
     */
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
     * Removes the back, title, menu, share, arrow and icon views, so their setters then change
     * views that are no longer shown.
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

    public void hideShareButton() {
        if (this.shareButton != null) {
            this.shareButton.setVisibility(View.GONE);
        }
    }

    public void showTitleArrow() {
        if (this.titleArrow != null) {
            this.titleArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Glide.with(this) ties the load to this activity's lifecycle, and asBitmap decodes the
     * resource into a bitmap for the round image view.
     */
    public void setTitleIcon(int i) {
        if (this.titleIcon != null) {
            this.titleIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(i)
                    .into(this.titleIcon);
        }
    }

    public void setTitleIcon(Drawable drawable) {
        if (this.titleIcon != null) {
            this.titleIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(drawable)
                    .into(this.titleIcon);
        }
    }

    public void setTitleIconUrl(String url) {
        if (this.titleIcon != null) {
            this.titleIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(this.titleIcon);
        }
    }

    /**
     * Ties the load to the given context's lifecycle instead of this activity's.
     */
    public void setTitleIconUrl(Context context, String url) {
        if (this.titleIcon != null) {
            this.titleIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(this.titleIcon);
        }
    }

    /**
     * Changing the color also makes the menu view visible (0 is View.VISIBLE).
     */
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
     * No null check here or in the other show/hide methods below: call them only after onCreate.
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

    /**
     * A value of zero or less while no network is available shows a network-error toast; whatever
     * the value, the container then switches back to the custom view if the default one is
     * showing.
     */
    @Subscribe
    public void onNetWorkEvent(IntHolder event) {
        if (event.getValue() <= 0 && !AppUtils.isNetworkAvailable(BaseBlueActivity.this)) {
            AppUtils.showToast(BaseBlueActivity.this, "网络连接异常，请检查网络设置");
        }
        showCustomView();
    }

    /**
     * The event's content is not read; it only signals that the skin colors may have changed, so
     * both gradients are rebuilt.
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
     * onStart runs on every return to the foreground, and EventBus rejects registering the same
     * subscriber twice, so the isRegistered check is needed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Because it unregisters in onDestroy rather than onStop, events keep arriving while the
     * activity is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
