// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: only what the app calls.
package com.scwang.smartrefresh.layout.constant;

/** How a header or footer moves: Translate = it slides in with the content. */
public enum SpinnerStyle {
    Translate
}
