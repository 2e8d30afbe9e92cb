/*
 * Turns touch on for StarView, so taps set a whole-star rating. getRating exposes the current
 * mark, 0 to 5.
 */
package com.app.lib.framework;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可点选的星级评分。
 */
public class RatingStarView extends StarView {

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTouchable(true);
    }

    public float getRating() {
        return starMark;
    }
}
