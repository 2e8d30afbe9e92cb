// Stand-in for the leochuan ViewPagerLayoutManager library (com.leochuan), which is not served: only what the app calls.
package com.leochuan;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A horizontal row with itemSpace px between items; the item nearest the centre is drawn centerScale times larger. */
public class ScaleLayoutManager extends LinearLayoutManager {
    private final int itemSpace;
    private float centerScale = 1f, moveSpeed = 1f;
    private boolean infinite;
    private int maxVisibleItemCount, distanceToBottom;
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) { outRect.set(itemSpace / 2, 0, itemSpace / 2, 0); }
    };

    public ScaleLayoutManager(Context context, int itemSpace) {
        super(context, HORIZONTAL, false);
        this.itemSpace = itemSpace;
    }

    public void setCenterScale(float scale) {
        centerScale = scale;
        requestLayout();
    }

    /** Stored only (AutoPlayRecyclerView goes back to the first item after the last). */
    public void setInfinite(boolean enable) { infinite = enable; }

    /** Stored only. */
    public void setMoveSpeed(float speed) { moveSpeed = speed; }

    /** Stored only. */
    public void setMaxVisibleItemCount(int count) { maxVisibleItemCount = count; }

    /** Stored only. */
    public void setDistanceToBottom(int px) { distanceToBottom = px; }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(spacing);
        view.addItemDecoration(spacing);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return moved;
    }

    private void scaleChildren() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            float near = child.getWidth() == 0 ? 0 : Math.max(0f, 1f - distance / child.getWidth());
            float scale = 1f + (centerScale - 1f) * near;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
