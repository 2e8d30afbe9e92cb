/*
 * Clips this frame's children to a circle or rounded rectangle, can draw a border along that
 * shape, and ignores touches outside it. The constructor reads the shape, corner and stroke
 * attributes. onSizeChanged then builds clipPath from the padded bounds and turns it into
 * clipRegion. dispatchDraw and dispatchTouchEvent both read those two fields, so until the first
 * size change the path is empty and clipRegion, created empty, rejects every touch.
 */
package com.app.lib.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bb.lib.AppResources;

public class CircleFrameLayout extends FrameLayout {

    /**
     * When true, onSizeChanged builds a circle and cornerRadii is ignored.
     */
    private boolean roundAsCircle;
    /**
     * Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect reads them in.
     */
    private float[] cornerRadii;
    private int strokeColor;
    /**
     * Border width in pixels; 0 (the default) skips the stroke step in dispatchDraw.
     */
    private int strokeWidth;
    private Path clipPath;

    /**
     * Only used in circle mode, to place empty contour points just outside the view.
     */
    private int circleInset = 10;
    private Paint paint;
    /**
     * Area of clipPath within the padded bounds, used for touch hit testing.
     */
    private Region clipRegion;

    public CircleFrameLayout(Context context) {
        this(context, null);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadii = new float[8];
        roundAsCircle = false;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.CircleFrameLayout);
        roundAsCircle = typedArray.getBoolean(AppResources.styleable.CircleFrameLayout_round_as_circle, false);
        // border
        strokeColor = typedArray.getColor(AppResources.styleable.CircleFrameLayout_stroke_color, Color.WHITE);
        strokeWidth = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_stroke_width, 0);
        // corner radius
        int cornerRadius = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_round_corner, 0);
        // Each corner falls back to round_corner, so round_corner 8px with round_corner_top_left
        // 16px gives radii 16, 8, 8, 8.
        int cornerRadiusTopLeft = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_round_corner_top_left, cornerRadius);
        int cornerRadiusTopRight = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_round_corner_top_right, cornerRadius);
        int cornerRadiusBottomLeft = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_round_corner_bottom_left, cornerRadius);
        int cornerRadiusBottomRight = typedArray.getDimensionPixelSize(AppResources.styleable.CircleFrameLayout_round_corner_bottom_right, cornerRadius);
        typedArray.recycle();

        // Both radii of a corner get the same value, so every corner is a circular arc.
        this.cornerRadii[0] = cornerRadiusTopLeft;
        this.cornerRadii[1] = cornerRadiusTopLeft;

        this.cornerRadii[2] = cornerRadiusTopRight;
        this.cornerRadii[3] = cornerRadiusTopRight;

        this.cornerRadii[4] = cornerRadiusBottomRight;
        this.cornerRadii[5] = cornerRadiusBottomRight;

        this.cornerRadii[6] = cornerRadiusBottomLeft;
        this.cornerRadii[7] = cornerRadiusBottomLeft;

        clipPath = new Path();
        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padded content box; a 200x100 view with 10px padding all round gives 10,10,190,90.
        RectF boundsTotal = new RectF();

        boundsTotal.left = getPaddingLeft();
        boundsTotal.top = getPaddingTop();
        boundsTotal.right = w - getPaddingRight();
        boundsTotal.bottom = h - getPaddingBottom();

        clipPath.reset();

        if (roundAsCircle) {
            // Half the shorter side, so a 180x80 box gives radius 40; the centre uses the full
            // view size with integer division, not the padded box.
            float radius = boundsTotal.width() >= boundsTotal.height() ? boundsTotal.height() / 2 : boundsTotal.width() / 2;
            PointF center = new PointF(w / 2, h / 2);
            clipPath.addCircle(center.x, center.y, radius , Path.Direction.CW );
            // moveTo alone adds no filled area; these points only extend the path's point bounds
            // beyond the view on both sides.
            clipPath.moveTo(-circleInset, -circleInset);
            clipPath.moveTo(w + circleInset, h + circleInset);
        } else {
            clipPath.addRoundRect(boundsTotal, cornerRadii, Path.Direction.CW);
        }

        // Limits the region to the padded box, so setPath keeps only the part of the shape inside
        // it.
        Region clip = new Region((int) boundsTotal.left, (int) boundsTotal.top,(int) boundsTotal.right, (int) boundsTotal.bottom);
        clipRegion.setPath(clipPath, clip);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Offscreen layer so the DST_IN fill below acts only on this view's own drawing; restore
        // composites the layer back onto the canvas.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        if (strokeWidth > 0) {
            // border stroke
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centred on the path, so doubling it puts a full strokeWidth on the
            // inside of the shape.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }

        // The shared paint is reset each pass because the stroke step changed its mode, color and
        // style.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);

        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are truncated to int; a touch outside the shape returns false, so no child
        // receives it and the event is not consumed here.
        if (clipRegion.contains((int) ev.getX(), (int) ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }
}
