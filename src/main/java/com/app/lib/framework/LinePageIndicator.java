/*
 * Draws one short line per adapter page, centered horizontally, and colors the current page's line
 * with the skin color. It registers itself as the page change listener of the pager given to
 * setViewPager, records the selected index and redraws. Each pager callback is also passed on to
 * the optional outer listener. No lines appear until a pager with an adapter is set, since the
 * line count comes from that adapter.
 */
package com.app.lib.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bb.lib.util.AppUtils;

/**
 * 线条页码指示：每页一段短线，当前页用皮肤色。
 */
public class LinePageIndicator extends View implements ViewPagerListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Outer listener that receives the forwarded pager callbacks; may stay null.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentIndex;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(AppUtils.dpToPx(2));
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching from the old pager first keeps it from updating this view after a switch.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Syncs the highlight to the pager's current page at once instead of waiting for the next
        // selection. The argument must not be null.
        onPageChanged(viewPager, viewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Also runs without a pager, so the highlight can be moved on its own.
        onPageChanged(viewPager, item);
    }

    @Override
    public void onPageChanged(ViewPager viewPager, int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    @Override
    public void reset() {
        currentIndex = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        onPageChanged(viewPager, position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes whatever the spec allows (0 when unspecified). Height asks for 8 dp but
        // yields to an exact or smaller limit.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(AppUtils.dpToPx(8), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float line = AppUtils.dpToPx(12), gap = AppUtils.dpToPx(4);
        // Centers the whole row. Example: width 200 px, 3 pages, and 12 dp and 4 dp as 12 px and 4
        // px. Then x = (200 - 36 - 8) / 2 = 78, so the lines start at 78, 94 and 110.
        float x = (getWidth() - count * line - (count - 1) * gap) / 2;
        // With no pager or no adapter, count is 0 and nothing is drawn.
        for (int i = 0; i < count; i++, x += line + gap) {
            paint.setColor(i == currentIndex ? SkinManager.getColor("ColorTitleRight", 0xFF4275E4) : 0xFFCCCCCC);
            canvas.drawLine(x, getHeight() / 2f, x + line, getHeight() / 2f, paint);
        }
    }
}
