/* Stand-in for the AMap 2D map SDK's MapView (the SDK is served by no registry): a plain FrameLayout
 * that renders no tiles. It owns the AMap, forwards taps and drags to it and hosts the info window. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * View of a map. The host forwards onCreate, onResume, onPause, onSaveInstanceState and onDestroy.
 */
public class MapView extends FrameLayout {

    private AMap mAMap;
    private View mInfoWindow;
    private boolean mResumed = false;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging = false;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The map of this view, made on first use.
     */
    public AMap getMap() {
        if (mAMap == null) {
            mAMap = new AMap(this);
        }
        return mAMap;
    }

    /**
     * Restores the camera kept by onSaveInstanceState, if any.
     */
    public void onCreate(Bundle savedInstanceState) {
        getMap().onCreate(savedInstanceState);
    }

    /**
     * Only sets the flag that isResumed reads; the SDK's MapView also resumes drawing the map
     * here.
     */
    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public boolean isResumed() {
        return mResumed;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            getMap().onSaveInstanceState(outState);
        }
    }

    /**
     * Empty in this stub; the SDK's MapView frees map memory here.
     */
    public void onLowMemory() {
    }

    public void onDestroy() {
        mResumed = false;
        if (mAMap != null) {
            mAMap.onDestroy();
        }
        removeInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap map = getMap();
        // Only one-finger drags and taps reach the map. The SDK's MapView also zooms on pinch and
        // double tap, which this stub ignores.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    float dx = event.getX() - mDownX;
                    float dy = event.getY() - mDownY;
                    mDragging = dx * dx + dy * dy > slop * slop;
                }
                if (mDragging) {
                    map.onDrag(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Shows the info window view with its bottom centre at the marker's point.
     */
    void showInfoWindow(View view, Point anchor) {
        removeInfoWindow();
        mInfoWindow = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow(anchor);
    }

    void placeInfoWindow(Point anchor) {
        if (mInfoWindow == null) {
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mInfoWindow.measure(unspecified, unspecified);
        mInfoWindow.setTranslationX(anchor.x - mInfoWindow.getMeasuredWidth() / 2.0F);
        mInfoWindow.setTranslationY(anchor.y - mInfoWindow.getMeasuredHeight());
    }

    void removeInfoWindow() {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }
}
