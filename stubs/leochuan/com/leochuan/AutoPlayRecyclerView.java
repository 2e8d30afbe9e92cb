// Stand-in for the leochuan ViewPagerLayoutManager library (com.leochuan), which is not served: only what the app calls.
package com.leochuan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A RecyclerView that, while shown and not touched, scrolls on by one item every 3 s, back to the first after the last. */
public class AutoPlayRecyclerView extends RecyclerView {
    private static final int INTERVAL = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            View first = getChildAt(0);
            if (!canScrollHorizontally(1)) scrollToPosition(0);
            else if (first != null && getLayoutManager() != null) smoothScrollBy(getLayoutManager().getDecoratedMeasuredWidth(first), 0);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoPlayRecyclerView(Context context) { super(context); }

    public AutoPlayRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    private void play(boolean on) {
        handler.removeCallbacks(next);
        if (on) handler.postDelayed(next, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) play(false);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) play(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        play(false);
        super.onDetachedFromWindow();
    }
}
