/*
 * Drives two loading indicators, a SwipeRefreshLayout spinner and a frame-animated ImageView,
 * either of which may be absent. The constructors find or receive these views, and each method
 * checks for null before using them. showRefresh and the check methods turn indicators on, and
 * stopLoadingOrRefresh turns both off. That stop call also records that loading has finished once,
 * after which the no-argument check method no longer shows the animation.
 */
package com.zalbera.isharent.ui.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.zalbera.isharent.R;

/**
 * 该帮助控件用来帮助显示或停止sr以及动画的loading
 */
public class JSLoadingHelper {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mLoadingAnimView;
    /**
     * True between showLoadingAnimation and stopLoadingAnimation, so stopLoadingOrRefresh stops
     * only an animation this helper started.
     */
    private boolean isLoading = false;
    /**
     * Set by the first stopLoadingOrRefresh call and never cleared afterwards.
     */
    private boolean loaded = false;
    private AnimationDrawable mAnimationDrawable;

    public JSLoadingHelper(Activity activity) {
        if (activity.findViewById(R.id.swipe_refresh_layout) != null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) activity
                    .findViewById(R.id.swipe_refresh_layout);
        }

        if (activity.findViewById(R.id.iv_content_loading) != null) {
            mLoadingAnimView = (ImageView) activity.findViewById(R.id.iv_content_loading);
            // The cast below requires anim_content_loading to be a frame animation; any other
            // drawable type throws ClassCastException.
            mLoadingAnimView.setImageResource(R.drawable.anim_content_loading);
            mAnimationDrawable = (AnimationDrawable) mLoadingAnimView.getDrawable();
        }
    }

    public JSLoadingHelper(SwipeRefreshLayout swipeRefreshLayout, ImageView loadingImageView) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mLoadingAnimView = loadingImageView;
        if (mLoadingAnimView != null) {
            mLoadingAnimView.setImageResource(R.drawable.anim_content_loading);
            mAnimationDrawable = (AnimationDrawable) mLoadingAnimView.getDrawable();
        }
    }

    public JSLoadingHelper(View contentView) {
        if (contentView.findViewById(R.id.swipe_refresh_layout) != null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) contentView
                    .findViewById(R.id.swipe_refresh_layout);
        }

        if (contentView.findViewById(R.id.iv_content_loading) != null) {
            mLoadingAnimView = (ImageView) contentView.findViewById(R.id.iv_content_loading);
            mLoadingAnimView.setImageResource(R.drawable.anim_content_loading);
            mAnimationDrawable = (AnimationDrawable) mLoadingAnimView.getDrawable();
        }
    }

    public void showRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void stopRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the animation only until the first stopLoadingOrRefresh; after that, calls to this
     * method do nothing.
     */
    public void checkAndShowLoadingAnimationAtBeginning() {
        if (!loaded) {
            showLoadingAnimation();
        }
    }

    public void checkAndShowLoadingAnimationAtBeginning(boolean isNeedLoading) {
        if (isNeedLoading) {
            showLoadingAnimation();
        }
    }

    private void showLoadingAnimation() {
        isLoading = true;
        if (mLoadingAnimView != null && mAnimationDrawable != null) {
            mLoadingAnimView.setVisibility(View.VISIBLE);
            // Stopping first makes the animation restart from its first frame, because start alone
            // has no effect on an animation that is already running.
            mAnimationDrawable.stop();
            mAnimationDrawable.start();
        }
    }

    private void stopLoadingAnimation() {
        isLoading = false;
        if (mLoadingAnimView != null && mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mLoadingAnimView.setVisibility(View.GONE);
        }
    }

    public void stopLoadingOrRefresh() {
        // Set before the checks, so even a call made with nothing showing counts as loading
        // finished.
        loaded = true;
        if (isLoading) {
            stopLoadingAnimation();
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            stopRefresh();
        }
    }


}
