/*
 * Clips the image to a circle, or to a rounded rectangle when round_corner is above zero. It can
 * stroke a border along the same outline. The clip rectangle is inset by half the border width, so
 * the stroke, which is centered on that edge, stays inside the view.
 */
package com.app.lib.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bb.lib.AppResources;
import com.bb.lib.util.AppUtils;

/**
 * 圆形图片（设置 round_corner 时为圆角矩形），可带边框。
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cornerRadius;
    private int borderWidth;

    public RoundImageView(Context context) {
        // With no attributes, round_corner reads as 0, so a view made in code is a circle.
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.RoundImageView);
        cornerRadius = typedArray.getDimensionPixelSize(AppResources.styleable.RoundImageView_round_corner, 0);
        typedArray.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDP(int dp) {
        // Also sets borderWidth, which onDraw uses to inset the shape. A value of 0 removes the
        // border.
        borderWidth = AppUtils.dpToPx(dp);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 0 时为圆形
        float radius = cornerRadius > 0 ? cornerRadius : Math.min(getWidth(), getHeight()) / 2f;
        rect.set(borderWidth / 2f, borderWidth / 2f, getWidth() - borderWidth / 2f, getHeight() - borderWidth / 2f);
        if (cornerRadius <= 0) {
            // Circle case: the longer side is shrunk to the shorter and centered. A 100 by 60 view
            // with no border gives the square 20,0 to 80,60 with radius 30.
            float side = Math.min(rect.width(), rect.height());
            rect.inset((rect.width() - side) / 2, (rect.height() - side) / 2);
        }
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Only the image drawing is clipped. Restoring before the border keeps the stroke from
        // being cut to the shape.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
