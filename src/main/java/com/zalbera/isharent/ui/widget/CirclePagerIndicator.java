/*
 * setViewPager registers this view as the pager's page-change listener and reads its current item;
 * after that, onPageSelected updates mCurrentPage and redraws. onMeasure and onDraw both read the
 * page count from the pager's adapter at call time, so no count is stored here.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zalbera.isharent.util.ScreenUtils;

/**
 * A row of small dots, one per page of a ViewPager, centred in the view. The dot of the current
 * page is filled white, the others are translucent white. Bind it with setViewPager after the
 * pager has its adapter. A single page shows no dots.
 */
public class CirclePagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Both colours are ARGB: the selected dot is opaque white, the others are white with alpha
     * 0x66.
     */
    private static final int DEFAULT_SELECTED_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_NORMAL_COLOR = 0x66FFFFFF;

    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dot radius and gap between two dots, both in pixels.
     */
    private float mRadius;
    private float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A diameter of 6dp with 8dp gaps: three pages need 3*6 + 2*8 = 34dp of width.
        mRadius = ScreenUtils.dp2px(3);
        mGap = ScreenUtils.dp2px(8);
        mNormalPaint.setStyle(Paint.Style.FILL);
        mNormalPaint.setColor(DEFAULT_NORMAL_COLOR);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(DEFAULT_SELECTED_COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        // Rebinding the same pager does nothing, so this listener is never added to it twice.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // Detached so the old pager no longer moves this indicator's dot.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // Syncs the dot with the page already showing, since onPageSelected reports only later
            // changes.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        // The width depends on the page count, so a new pager needs a new measure as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public void setNormalColor(int color) {
        mNormalPaint.setColor(color);
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        // No pager or no adapter counts as zero pages, which measures to the padding alone and
        // draws nothing.
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 4 pages, radius 3px, gap 8px and no padding give 4*6 + 3*8 = 48px wide and 6px
        // high; Math.max keeps zero pages from yielding a negative gap.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mGap);
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        // resolveSize keeps the desired size unless the parent's spec is exact or caps it lower.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // One page draws nothing, though onMeasure still reserves one dot's width for it.
        if (count <= 1) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centre of the first dot: the row is centred in the padded area, then moved right by one
        // radius. With 100px of content and a 48px row, that is paddingLeft + 26 + 3.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // Each following centre lies one diameter plus one gap further right.
            float cx = startX + i * (2 * mRadius + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mSelectedPaint : mNormalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
