// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: only what the app calls.
package com.scwang.smartrefresh.layout.api;

/** A header shown above the content while pulling down and refreshing. */
public interface RefreshHeader extends RefreshInternal {
    /** Dragged down by the finger; percent = offset / height (may pass 1). */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /** Springing back after a release that does not refresh. */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    /** Released past its height: a refresh starts next. */
    void onReleased(RefreshLayout layout, int height, int maxDragHeight);
}
