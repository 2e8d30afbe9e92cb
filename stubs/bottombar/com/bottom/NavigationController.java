// Stand-in for the bottom tab bar library (com.bottom), which is not served: only what the app calls.
package com.bottom;

import android.support.v4.view.ViewPager;

import com.bottom.item.BaseTabItem;

import java.util.List;

/** Keeps one tab checked; tapping a tab selects it. Joined to a ViewPager, a selected tab shows its page and a page change checks its tab. */
public class NavigationController {
    private final List<BaseTabItem> items;
    private ViewPager pager;
    private int selected = -1;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(v -> setSelect(index));
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }
        });
        if (selected >= 0) pager.setCurrentItem(selected, false);
    }

    public void setSelect(int index) {
        if (index < 0 || index >= items.size()) return;
        for (int i = 0; i < items.size(); i++) items.get(i).setChecked(i == index);
        selected = index;
        if (pager != null && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
    }

    public int getSelected() { return selected; }

    public int getItemCount() { return items.size(); }

    public void setHasMessage(int index, boolean hasMessage) { items.get(index).setHasMessage(hasMessage); }
}
