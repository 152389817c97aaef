/*
 * A RecyclerView that reports each touch event reaching its intercept step to an optional
 * listener, without changing whether the list intercepts.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchAwareRecycleView extends RecyclerView {


    public TouchAwareRecycleView(Context context) {
        this(context,null);
    }

    public TouchAwareRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchAwareRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnInterceptTouchEventListener getOnInterceptTouchEventListener() {
        return mOnInterceptTouchEventListener;
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener onInterceptTouchEventListener) {
        mOnInterceptTouchEventListener = onInterceptTouchEventListener;
    }

    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;

    public interface OnInterceptTouchEventListener{
        public void onTouchEventAware(MotionEvent e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener sees the event before the normal decision and cannot alter it. Events sent
        // straight to onTouchEvent after the list has intercepted, or while a child has disallowed
        // interception, do not pass here.
        if (mOnInterceptTouchEventListener!=null){
            mOnInterceptTouchEventListener.onTouchEventAware(e);
        }
        return super.onInterceptTouchEvent(e);
    }
}
