/*
 * A circle page indicator that keeps all of CirclePageIndicator's drawing and paging behaviour as
 * is, and passes each of its three constructor forms to the matching parent constructor.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

public class ImageLoopPagerIndicator extends CirclePageIndicator {
    public ImageLoopPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageLoopPagerIndicator(Context context) {
        super(context);
    }

    public ImageLoopPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
