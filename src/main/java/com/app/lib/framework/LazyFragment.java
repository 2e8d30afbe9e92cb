/*
 * Base fragment that defers data loading until it is first visible and reports visibility changes
 * to subclasses. Visibility comes in two ways. setUserVisibleHint acts once a view exists, and
 * onViewCreated covers a hint that was already true before the view was built. onLazyLoad runs at
 * most once per view lifetime, and onDestroyView resets all state so a recreated view loads again.
 */
package com.app.lib.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyFragment extends Fragment {
    //当前是否对用户可见
    private boolean visible;
    //为true时表示还未加载过，首次可见时加载一次数据
    private boolean firstLoad = true;
    //是否复用首次创建的根视图
    private boolean useRootView = true;
    private View rootView = null;

    protected void setUseRootView(boolean useRootView) {
        this.useRootView = useRootView;
    }

    protected void onVisibleChanged(boolean isVisible) {
        // To be override
    }

    protected void onLazyLoad() {
        // To be override
    }

    protected boolean isShowing() {
        return visible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints that arrive before the view is created are ignored here; onViewCreated
        // handles the initial state instead.
        if (this.rootView != null) {
            // onLazyLoad runs before onVisibleChanged(true), both on this path and in
            // onViewCreated.
            if (this.firstLoad && isVisibleToUser) {
                onLazyLoad();
                this.firstLoad = false;
            }
            if (isVisibleToUser) {
                this.visible = true;
                onVisibleChanged(true);
            } else {
                // A hide is reported once, and only when the fragment was visible, so repeated
                // false hints stay silent. Repeated true hints do call onVisibleChanged(true)
                // again.
                if (this.visible) {
                    this.visible = false;
                    onVisibleChanged(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {   //此时UI控件初始化好了
        // Only the first view is kept. While rootView is set, a later onViewCreated skips the load
        // and visibility logic.
        if (this.rootView == null) {
            this.rootView = view;
            if (getUserVisibleHint()) {
                if (this.firstLoad) {
                    onLazyLoad();
                    this.firstLoad = false;
                }
                onVisibleChanged(true);
                this.visible = true;
            }
        }
        // With useRootView true, the superclass receives the first kept view rather than the view
        // just passed in.
        super.onViewCreated(this.useRootView ? this.rootView : view, savedInstanceState);
    }

    /**
     * Restores every field default, including useRootView, so a subclass that turned it off must
     * set it again after the view is destroyed.
     */
    private void resetState() {
        this.firstLoad = true;
        this.useRootView = true;
        this.visible = false;
        this.rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }
}
