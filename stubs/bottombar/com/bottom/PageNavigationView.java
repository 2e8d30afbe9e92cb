// Stand-in for the bottom tab bar library (com.bottom), which is not served: only what the app calls.
package com.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bottom.item.BaseTabItem;

import java.util.ArrayList;
import java.util.List;

/** The bar: custom() collects the tabs, build() lays them out side by side, equal widths, and returns their controller. */
public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context) { this(context, null); }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public CustomBuilder custom() { return new CustomBuilder(); }

    public class CustomBuilder {
        private final List<BaseTabItem> items = new ArrayList<>();

        public CustomBuilder addItem(BaseTabItem item) {
            items.add(item);
            return this;
        }

        public BaseTabItem getItem(int index) { return items.get(index); }

        /** Puts the tabs in the bar and checks the first one. */
        public NavigationController build() {
            removeAllViews();
            for (BaseTabItem item : items) addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            NavigationController controller = new NavigationController(items);
            if (!items.isEmpty()) controller.setSelect(0);
            return controller;
        }
    }
}
