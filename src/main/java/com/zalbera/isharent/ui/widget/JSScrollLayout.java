/*
 * A vertical layout that scrolls its own content to slide a header view up, leaving an
 * action-bar-high strip, with scroll limits from 0 to header height minus that strip.
 * onInterceptTouchEvent decides whether a vertical drag belongs to this layout or to the
 * ViewPager's current page, which it asks through CanScrollDownListener. onTouchEvent drags with
 * scrollBy and, on release, flings through an OverScroller that computeScroll advances frame by
 * frame. All scrolling ends up in scrollTo, which clamps the position, tracks whether the header
 * is fully hidden and notifies the listener. setHeaderView must be called before any scrolling,
 * and setViewPager before any interception while the header is hidden.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zalbera.isharent.R;

public class JSScrollLayout extends LinearLayout {

    /**
     * Finger movement is divided by this value; at 1 the content follows the finger one to one.
     */
    private static final int DRAG_DAMPING = 1;
    private View mHeaderView;
    private ViewPager mViewPager;
    /**
     * True when scrollY sits at the maximum, that is, the header is pushed up as far as the strip
     * allows.
     */
    private boolean isTopHidden = false;

    private boolean mDragging;
    private OverScroller mScroller;
    private float mLastY;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * Height of the strip left visible when the header is hidden; it is subtracted from the header
     * height to get the scroll maximum.
     */
    private int mActionBarHeight;
    private boolean mSupportScroll = true;

    private OnScrollListener mOnScrollListener;


    public JSScrollLayout(Context context) {
        this(context, null);
    }

    public JSScrollLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public JSScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.js_action_bar_height);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height spec of 0 means MeasureSpec.UNSPECIFIED, so children are measured without a
        // height limit. The layout can then be taller than its parent, which lets the header
        // scroll out of view.
        super.onMeasure(widthMeasureSpec,0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pooled tracker when the view leaves the window; onTouchEvent obtains a new one
        // on the next touch.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public boolean isTopHidden() {
        return isTopHidden;
    }

    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling, so the finger takes over at the current
                // position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);

                mLastY = y;

                // Returning true on down keeps the following moves and the release coming to this
                // view; the other actions return the parent's result below.
                return result;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;

                // A drag starts only once the finger has moved more than the touch slop; after
                // that, every move scrolls, however small.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    if (isTopHidden) {
                    }
                    // Moving the finger up gives a negative dy and a positive scroll, hiding more
                    // header. For example, going from y 500 to 470 scrolls by +30.
                    scrollBy(0, (int) (-dy / DRAG_DAMPING));

                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;

                // Velocity is in pixels per second, capped at the platform's maximum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) mVelocityTracker.getYVelocity();

                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    // The velocity is negated because upward finger motion is negative but must
                    // increase scrollY. Releases slower than the minimum fling velocity just stop
                    // where they are.
                    fling(-initialVelocity);
                }

                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            default:
                break;
        }

        result = super.onTouchEvent(event);
        return result;
    }

    public void fling(int velocityY) {
        // Flings from the current scroll position within 0 to header height minus strip height.
        // For example, a 600 px header with a 144 px strip allows 0 to 456. The invalidate call
        // then leads to computeScroll.
        mScroller.fling(0, getScrollY(),
                0, velocityY,
                0, 0,
                0, mHeaderView.getHeight() - mActionBarHeight);
        invalidate();
    }

    /**
     * Jumps straight to the maximum without animation; going through scrollTo still updates the
     * hidden flag and notifies the listener.
     */
    public void hideTop() {
        int delta = mHeaderView.getHeight() - mActionBarHeight;
        scrollTo(0, delta);
    }

    @Override
    public void scrollTo(int x, int y) {
        // With scrolling disabled, every request is ignored, including positions from a running
        // fling.
        if (mSupportScroll) {
            if (y < 0) {
                y = 0;
            }
            if (y > mHeaderView.getHeight() - mActionBarHeight) {
                y = mHeaderView.getHeight() - mActionBarHeight;
            }

            // Skips the parent call when the clamped target equals the current position, for
            // example when a drag pushes past either end.
            if (y != getScrollY()) {
                super.scrollTo(x, y);
            }

            boolean originTopHidden = isTopHidden;
            // Compares against the maximum, so any position short of it counts as header shown.
            isTopHidden = getScrollY() == mHeaderView.getHeight() - mActionBarHeight;

            if (mOnScrollListener != null) {
                // The listener receives the clamped y on every call, even when nothing moved. The
                // show-state callback fires only when the hidden flag actually flips.
                mOnScrollListener.onScroll(x, y);
                if (originTopHidden != isTopHidden) {
                    mOnScrollListener.onTopShowStatusChange(!isTopHidden);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // On each frame the scroller gives the next position, and invalidate requests another
        // frame until the fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;

        int action = ev.getAction();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the down position for the slop test; falling through to the parent
                // result lets the children receive the down event.
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // Setting mDragging here means onTouchEvent scrolls on its first move without
                // waiting out the slop again.
                if (Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    // 顶栏未隐藏时由本控件拦截
                    // 如果顶栏隐藏了
                    // 1、滑动View可以滚动，则交给滚动view处理
                    // 2、滑动View不能滚动且下滑，则由本控件拦截
                    // 3、其他情况交给滚动view处理
                    if (isTopHidden) {
                        // Header hidden and the page can still scroll: the gesture is left to the
                        // page.
                        if (canBottomViewScrollDown()) {
                            break;
                        } else if (isTopHidden && dy > 0 && dy > mTouchSlop * (1)) {
                            // Header hidden, page unable to scroll, finger moving down: this
                            // layout takes the gesture to pull the header back.
                            return result;
                        }
                        break;
                    }
                    // While the header is not fully hidden, this layout takes any drag beyond the
                    // slop, in either direction.
                    return result;
                }
                break;
            default:
                break;
        }

        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    private Fragment getCurrentPageView() {
        int currentIndex = mViewPager.getCurrentItem();
        // The pager's adapter must be a FragmentPagerAdapter, or this cast throws
        // ClassCastException.
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        return (Fragment) pagerAdapter.getItem(currentIndex);
    }

    public boolean canBottomViewScrollDown() {
        Fragment view = getCurrentPageView();
        // Pages that do not implement CanScrollDownListener count as unable to scroll, so a
        // downward drag on them while the header is hidden always pulls the header back.
        if (view instanceof CanScrollDownListener) {
            return ((CanScrollDownListener) view).canScrollDown();
        } else {
            return false;
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public boolean isSupportScroll() {
        return mSupportScroll;
    }

    public void setSupportScroll(boolean supportScroll) {
        mSupportScroll = supportScroll;
    }

    public interface OnScrollListener {
        void onScroll(int x, int y);

        void onTopShowStatusChange(boolean topShown);
    }

    public interface setOnScrollListener {
        void onScroll(int x, int y);
    }

    public interface CanScrollDownListener {
        boolean canScrollDown();
    }
}
