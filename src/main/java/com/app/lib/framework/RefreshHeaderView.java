/*
 * Pull-to-refresh header for the SmartRefresh layout: a frame-animated icon above a status label,
 * stacked vertically and centered. The layout drives it through callbacks. onPulling fades and
 * scales the icon with drag progress, and onStateChanged sets the label and starts or stops the
 * animation for each state. onFinish stops the animation, shows success or failure, and asks for a
 * 100 ms pause before the header springs back. Horizontal drag is declined, and the release, color
 * and init callbacks do nothing.
 */
package com.app.lib.framework;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.util.AppUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class RefreshHeaderView extends LinearLayout implements RefreshHeader {
    private TextView titleView;
    private ImageView jtView;
    private AnimationDrawable animation;

    public RefreshHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(AppResources.color.shen));
        // The size is given in pixels, converted from 20 dp by AppUtils.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPxFloat(20.0F));

        jtView = new ImageView(context);
        jtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        jtView.setBackgroundResource(AppResources.drawable.anim_refresh_head);
        // The cast needs the background drawable to be an AnimationDrawable. Its frames are
        // started, stopped and rewound by the callbacks below.
        animation = (AnimationDrawable) jtView.getBackground();
        animation.setDither(true);

        // The icon gets a fixed 42 by 48 dp size with an 8 dp gap below, replacing the
        // WRAP_CONTENT values passed first.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = AppUtils.dpToPx(8);
        lp.width = AppUtils.dpToPx(42);
        lp.height = AppUtils.dpToPx(48);
        addView(jtView, lp);
        addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the header at least 60 dp tall, whatever its children measure.
        setMinimumHeight(AppUtils.dpToPx(60));
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        // Up to 1, the icon's alpha and scale follow percent directly, so 0.5 gives half opacity
        // and half size. Above 1 they are held at 1.
        if (percent <= 1f) {
            jtView.setAlpha(percent);
            jtView.setScaleX(percent);
            jtView.setScaleY(percent);
            jtView.invalidate();
        } else {
            jtView.setAlpha(1f);
            jtView.setScaleX(1f);
            jtView.setScaleY(1f);
            jtView.invalidate();
        }
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;//指定为平移，不能null
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        //开始动画
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        //刷新结束，停止动画
        animation.stop();
        // Rewinds to the first frame, so the icon is still and at its start when the header next
        // appears.
        animation.selectDrawable(0);
        if (success) {
            titleView.setText("刷新完成");
        } else {
            titleView.setText("刷新失败");
        }
        return 100;//延迟100毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullDownToRefresh share the reset branch. Any other state leaves the label and
        // animation unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleView.setText("下拉刷新");
                animation.stop();
                animation.selectDrawable(0);
                break;
            case Refreshing:
                titleView.setText("正在刷新");
                // start is only called when the animation is not running, so moving from
                // ReleaseToRefresh to Refreshing keeps the same run going.
                if (!animation.isRunning()) {
                    animation.start();
                }
                break;
            case ReleaseToRefresh:
                titleView.setText("松开立即刷新");
                if (!animation.isRunning()) {
                    animation.start();
                }
                break;
        }
    }


}
