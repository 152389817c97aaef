package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Full-screen root of a TipView overlay. It holds the tip content and takes every touch that the
 * content does not handle, so the screen below cannot be used while the tip shows.
 */
public class TipRootLayout extends FrameLayout {

    public TipRootLayout(Context context) {
        super(context);
        init();
    }

    public TipRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
