/*
 * Draws a drawable after each list child and reserves room for it through item offsets, for
 * vertical or horizontal lists. The same isHidden check drives both getItemOffsets and onDraw, so
 * a hidden position gets neither space nor a line. The drawable, hidden positions and margins are
 * read on every layout and draw pass, so a change to any of them shows on the next pass; the
 * context argument is not kept.
 */
package com.bb.lib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线：每行下方画一条，可跳过指定位置，左右可留边距（dp）。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private Drawable drawable;
    /**
     * Starts empty so isHidden works before any setter call; passing null to the setter makes the
     * loop in isHidden throw a NullPointerException.
     */
    private int[] hiddenPositions = new int[0];
    private int marginLeft;
    private int marginRight;

    public DividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setHiddenPositions(int[] positions) {
        this.hiddenPositions = positions;
    }

    public void setMargin(int left, int right) {
        // Converted from dp when set, e.g. 16 dp at density 2 stores 32 px.
        this.marginLeft = AppUtils.dpToPx(left);
        this.marginRight = AppUtils.dpToPx(right);
    }

    private boolean isHidden(int position) {
        // A linear scan; duplicate entries are harmless.
        for (int hidden : hiddenPositions) {
            if (hidden == position) {
                return true;
            }
        }
        return false;
    }

    private int size() {
        // The thickness is measured along the list axis, height for a vertical list and width
        // otherwise, and is 0 with no drawable, so the offsets collapse until one is set.
        return drawable == null ? 0 : orientation == LinearLayoutManager.VERTICAL
                ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view not yet bound to the adapter has position NO_POSITION (−1), which counts as
        // hidden only if −1 is in the list.
        if (isHidden(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom is offset, so the gap, and the line, sit below every visible row,
            // including the last.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The adapter position is re-read on each draw, so the hidden rows follow inserts and
            // removals.
            if (isHidden(parent.getChildAdapterPosition(child))) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // Spans the inner width minus the margins, e.g. width 1080, no padding and 32 px
                // margins on each side give bounds from 32 to 1048.
                drawable.setBounds(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + size());
            } else {
                int left = child.getRight();
                // Horizontal lines ignore the margins and match the child's height.
                drawable.setBounds(left, child.getTop(), left + size(), child.getBottom());
            }
            drawable.draw(canvas);
        }
    }
}
