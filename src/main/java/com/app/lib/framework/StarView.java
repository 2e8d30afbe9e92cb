/*
 * Draws five stars in equal cells across the width. Each star is drawn first in grey, then in a
 * highlight color clipped to the part the mark covers, so fractional marks light part of a star.
 * setStarMark clamps the mark to 0 to 5 and redraws. When touch is on, a tap sets the mark to the
 * star under the finger.
 */
package com.app.lib.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bb.lib.util.AppUtils;

/**
 * 五颗星的评分，starMark 为 0~5（可为小数）；可触摸时点选整颗星。
 */
public class StarView extends View {
    private static final int STAR_COUNT = 5;
    /**
     * Kept within 0 to 5 when written through setStarMark.
     */
    protected float starMark;
    private boolean touchable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        // For example, 7 becomes 5 and -1 becomes 0.
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = AppUtils.dpToPx(16);
        // Asks for five 16 dp stars with 4 dp gaps, 96 dp wide and 16 dp high, unless the spec
        // limits it.
        setMeasuredDimension(resolveSize(size * STAR_COUNT + AppUtils.dpToPx(4) * (STAR_COUNT - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        float r = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            star.reset();
            // Ten points alternate between the outer radius and 0.45 of it, 36 degrees apart,
            // starting straight up, which forms a five-point star.
            for (int k = 0; k < 10; k++) {
                double angle = Math.PI / 5 * k - Math.PI / 2;
                float len = k % 2 == 0 ? r : r * 0.45f;
                float x = cell * i + cell / 2 + (float) (len * Math.cos(angle));
                float y = getHeight() / 2f + (float) (len * Math.sin(angle));
                if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(star, paint);
            // 部分点亮的星按比例裁剪
            float lit = Math.max(0, Math.min(1, starMark - i));
            if (lit > 0) {
                canvas.save();
                // The clip runs from the star's left edge across lit times its width. A mark of
                // 3.5 gives lit 0.5 for the fourth star, clipping at its center, and 0 for the
                // fifth.
                canvas.clipRect(cell * i, 0, cell * i + cell / 2 - r + 2 * r * lit, getHeight());
                paint.setColor(0xFFFFB400);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        // Rounds up to whole stars. Width 500 and X 230 give 230 / 100 = 2.3, so 3. Past the right
        // edge, the clamp gives 5.
        setStarMark((float) Math.ceil(event.getX() / (getWidth() / (float) STAR_COUNT)));
        return true;
    }
}
