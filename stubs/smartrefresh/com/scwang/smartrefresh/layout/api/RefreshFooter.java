// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: only what the app calls.
package com.scwang.smartrefresh.layout.api;

/** A footer shown below the content while loading more. */
public interface RefreshFooter extends RefreshInternal {
}
