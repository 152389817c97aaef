package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll offset to an OnScrollListener, e.g. to fade in the action bar
 * while a page scrolls. Link handling is left to the WebViewClient the screen sets.
 */
public class JSWebView extends WebView {

    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        /**
         * @param l the new horizontal scroll origin
         * @param t the new vertical scroll origin
         */
        void onScroll(int l, int t);
    }

    public JSWebView(Context context) {
        super(context);
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }
}
