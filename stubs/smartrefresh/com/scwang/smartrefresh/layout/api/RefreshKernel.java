// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: only what the app calls.
package com.scwang.smartrefresh.layout.api;

/** Handed to headers and footers when they are set up (the layout itself). */
public interface RefreshKernel {
}
