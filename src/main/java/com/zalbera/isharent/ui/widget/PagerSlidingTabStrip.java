package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

/**
 * Tab strip bound to a ViewPager. There is one text tab per page, titled by the adapter's
 * getPageTitle, and the tabs share the width equally (the strip scrolls when they do not fit).
 * An indicator bar under the current tab follows the pager while it scrolls, and a thin
 * underline runs along the whole bottom edge. Tapping a tab selects its page. The selected tab
 * is marked selected, so colour and background selectors apply.
 * <p/>
 * android:textSize and android:textColor are read from XML; the other looks are set in code.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    private static final int DEFAULT_UNDERLINE_COLOR = 0x1A000000;

    private final LinearLayout mTabsContainer;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private final PageListener mPageListener = new PageListener();

    private int mTabCount;
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;
    private int mLastScrollX = 0;

    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mIndicatorColor;
    private int mUnderlineColor = DEFAULT_UNDERLINE_COLOR;
    /**
     * Heights in pixels.
     */
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mTabPadding;
    /**
     * Pixels kept to the left of the current tab when the strip scrolls to it.
     */
    private int mScrollOffset;

    private int mTabTextSize;
    private ColorStateList mTabTextColor;
    private int mTabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mIndicatorHeight = ScreenUtils.dp2px(2);
        mUnderlineHeight = 1;
        mTabPadding = ScreenUtils.dp2px(12);
        mScrollOffset = ScreenUtils.dp2px(52);
        mIndicatorColor = getResources().getColor(R.color.js_main_green);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mTabTextSize = a.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.js_text_size_m));
        mTabTextColor = a.getColorStateList(1);
        a.recycle();
        if (mTabTextColor == null) {
            mTabTextColor = ColorStateList.valueOf(getResources().getColor(R.color.js_font_black));
        }

        mRectPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Binds the strip to a pager that already has its adapter, builds the tabs and shows page
     * startPage. Page events still reach the listener given to setOnPageChangeListener.
     */
    public void setViewPager(ViewPager viewPager, int startPage) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();

        if (startPage >= 0 && startPage < mTabCount) {
            viewPager.setCurrentItem(startPage, false);
        }
        mCurrentPosition = viewPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabSelection(mCurrentPosition);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, e.g. after its titles changed.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTextTab(i, title != null ? title.toString() : "");
        }
        updateTabStyles();
        updateTabSelection(mViewPager.getCurrentItem());
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // Equal shares of the width; wider titles make the strip scroll.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        mTabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View v = mTabsContainer.getChildAt(i);
            if (mTabBackgroundResId != 0) {
                v.setBackgroundResource(mTabBackgroundResId);
                // A background drawable with padding would override the tab padding.
                v.setPadding(mTabPadding, 0, mTabPadding, 0);
            }
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                tab.setTextColor(mTabTextColor);
            }
        }
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Replaces the title of one tab, e.g. to show a count. Positions without a tab are ignored.
     */
    public void updateTabText(String text, int position) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        View v = mTabsContainer.getChildAt(position);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        // The indicator runs from the current tab towards the next one by the scroll offset.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        if (mIndicatorHeight > 0) {
            mRectPaint.setColor(mIndicatorColor);
            canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        }

        if (mUnderlineHeight > 0) {
            mRectPaint.setColor(mUnderlineColor);
            canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
                scrollToChild(mViewPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabSelection(position);
            // A selection without scrolling (setCurrentItem(i, false)) still moves the indicator.
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }

    // --------------------- look ---------------------

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    /**
     * Height in pixels of the line along the bottom edge; 0 hides it.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTabTextColor = ColorStateList.valueOf(textColor);
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColor) {
        mTabTextColor = textColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }
}
