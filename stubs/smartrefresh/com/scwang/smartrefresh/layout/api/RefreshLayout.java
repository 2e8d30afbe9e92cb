// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: only what the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** The refresh layout as its listeners, headers and footers see it. */
public interface RefreshLayout {
    void finishRefresh();

    void finishRefresh(int delayed, boolean success);

    void finishLoadmore();

    void finishLoadmore(int delayed, boolean success);

    boolean autoRefresh();

    boolean autoLoadmore();

    RefreshState getState();
}
