/*
 * Reports every size change of this layout to one listener, for example the height drop when the
 * soft keyboard opens.
 */
package com.app.lib.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 软键盘弹起/收起时高度变化，回调给监听者。
 */
public class KeyBoardLinearLayout extends LinearLayout {
    private OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(int h, int oldh, int w, int oldw);
    }

    public KeyBoardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // The listener's parameters come in a different order from the framework's: heights
            // first, then widths. So h and oldh are passed before w and oldw.
            listener.onSizeChanged(h, oldh, w, oldw);
        }
    }
}
