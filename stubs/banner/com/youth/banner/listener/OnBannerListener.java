// Stand-in for the Banner library (com.youth.banner), which is not served: only what the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** The page at this position (0-based, in the order of setImages) was tapped. */
    void OnBannerClick(int position);
}
