/*
 * Shows a list of strings one at a time, each in its own single-line TextView. It flips to the
 * next every 3000 ms with a vertical slide. setMarqueeTexts replaces all items and starts or stops
 * flipping. A click on an item reports its index and view to the listener.
 */
package com.app.lib.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 上下翻动的跑马灯：每条文字一个 TextView，3 秒翻一条。
 */
public class MarqueeView extends ViewFlipper {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        // The new item enters from one own height below (Y from 1 to 0) and the old one leaves
        // upward (0 to -1), so the text scrolls up. Each slide takes 500 ms.
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
    }

    private static Animation slide(float fromY, float toY) {
        // Only Y moves, and offsets are fractions of the animated view's own size.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setMarqueeTexts(List<String> texts) {
        // Old items are dropped first, so calling again replaces rather than appends.
        removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            // Copied into a final local so each click listener reports its own index, not the
            // loop's last value.
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(texts.get(i));
            textView.setSingleLine();
            // Long text is cut with an ellipsis at the end instead of wrapping.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(0xFF333333);
            textView.setTextSize(14);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, textView);
                    }
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // 一条时不翻动
        if (texts.size() > 1) {
            startFlipping();
        } else {
            // Also reached for an empty list, which leaves the view empty and still.
            stopFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
