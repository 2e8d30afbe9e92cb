/*
 * Contract for a page-change listener that attaches to a ViewPager, forwards events to another
 * listener, selects pages and can be reset.
 */
package com.app.lib.framework;

import android.support.v4.view.ViewPager;

public interface ViewPagerListener extends ViewPager.OnPageChangeListener {
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);

    void setCurrentItem(int item);

    void onPageChanged(ViewPager viewPager, int currentIndex);

    void reset();
}
