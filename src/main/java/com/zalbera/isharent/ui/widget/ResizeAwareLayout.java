package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each size change to an OnResizeListener. With an adjustResize
 * window this tells the screen when the soft keyboard opens (the height shrinks) or closes (it
 * grows back).
 */
public class ResizeAwareLayout extends RelativeLayout {

    private OnResizeListener mOnResizeListener;

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeAwareLayout(Context context) {
        super(context);
    }

    public ResizeAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAwareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        mOnResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnResizeListener != null) {
            mOnResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
