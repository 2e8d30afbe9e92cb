// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which is not served: only what the app calls.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;

/** Watches the activity's touches: a swipe to the right that starts at a tracked edge, over a third of the width, finishes the activity. */
public class SwipeBackLayout {
    private static final int EDGE_LEFT = 1;
    private final Activity activity;
    private int edges;
    private float downX;
    private boolean tracking;

    public SwipeBackLayout(Activity activity) { this.activity = activity; }

    /** Edge flags; 1 = the left edge (the only one this stand-in follows). */
    public void setEdgeTrackingEnabled(int edgeFlags) { edges = edgeFlags; }

    /** Fed every touch of the activity; never consumes it. */
    public void onTouch(MotionEvent e) {
        float width = activity.getWindow().getDecorView().getWidth();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getRawX();
            tracking = (edges & EDGE_LEFT) != 0 && downX < 20 * activity.getResources().getDisplayMetrics().density;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            if (e.getRawX() - downX > width / 3) activity.finish();
        } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
    }
}
