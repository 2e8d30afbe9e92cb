/*
 * Draws the 26 letters A to Z in equal rows over the view's height and turns a touch's Y position
 * into a row index. The listener hears a letter when the finger lands on or moves into a different
 * row. Lifting or cancelling clears the choice.
 */
package com.app.lib.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bb.lib.util.AppUtils;

/**
 * 城市列表右侧的 A~Z 字母条，按下或滑过某个字母时回调。
 */
public class SideLetterBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    /**
     * -1 means no letter is chosen, so the first touch after a lift always reports.
     */
    private int chosenIndex = -1;

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(AppUtils.dpToPx(12));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF666666);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits a third of the text size below each row's middle, which roughly
            // centers capital letters.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 520 and Y 130 give 130 / 520 * 26 = 6.5, truncated to 6, the letter G.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosenIndex = -1;
        } else if (index != chosenIndex && index >= 0 && index < LETTERS.length) {
            chosenIndex = index;
            if (listener != null) {
                listener.onLetterChanged(LETTERS[index]);
            }
        }
        // Always consuming keeps the move and up events coming to this view.
        return true;
    }
}
