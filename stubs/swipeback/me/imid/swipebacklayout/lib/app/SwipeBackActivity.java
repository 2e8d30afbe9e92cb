// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which is not served: only what the app calls.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** A FragmentActivity that can be closed by swiping right from a tracked edge (none until setEdgeTrackingEnabled). */
public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swipes reach the layout only once getSwipeBackLayout has run, unlike the library, which
        // attaches its layout in onPostCreate.
        if (swipeBackLayout != null) swipeBackLayout.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
