/*
 * Draws a row of tabs tied to a ViewPager, with an underline that slides under the tabs as pages
 * scroll and an unread mark per tab. setViewPager is the entry point: it hooks the pager's page
 * listener, takes the tab count from the pager's adapter, builds one tab view per page through
 * notifyDataSetChanged and selects the starting page. Page scrolls update mTranslationX, which
 * dispatchDraw uses to place the underline after the children are drawn, and page selections
 * toggle each tab's selected state. onSizeChanged splits the width evenly between tabs and sets
 * both the tab widths and the underline length. Titles and icons must be set before setViewPager,
 * since tab views are built only there.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.isharent.R;

import java.util.List;

/**
 * Simple tab pager indicator
 */
public class TabPagerIndicator extends LinearLayout{


    private Context mContext;
    private static final String TAG=TabPagerIndicator.class.getSimpleName();

    /**
     * Outside listener; the listener installed in setViewPager forwards every pager callback to it
     * after updating the indicator.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * ViewPager
     */
    public ViewPager mViewPager;

    /**
     * 默认的Tab数量
     */
    private static final int COUNT_DEFAULT_TAB = 4;
    private static final int COLOR_DEFAULT_UNDERLINE = 0xFF0000FF;
    private static final int HEIGHT_DEFAULT_UNDERLINE = 8;
    private static final int DEFAULT_TEXT_COLOR=0xFFFFFFFF;
    private static final int DEFAULT_TEXT_SIZE=32;
    private static final float DEFAULT_BADGE_RADIUS=8f;
    private static final float DEFAULT_BADGE_PADDING_TOP=10f;
    private static final float DEFAULT_BADGE_PADDING_RIGHT=10f;


    /**
     * Replaced in the constructor by the textColor attribute, falling back to white when that
     * attribute is absent.
     */
    private ColorStateList mTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
    private float mTextSize;

    /**
     * Stays 4 until setViewPager replaces it with the adapter's page count.
     */
    private int mTabCount = COUNT_DEFAULT_TAB;

    /**
     * 画笔
     */
    private final Paint mUnderlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * 底部滚动条的高度
     */
    private float mUnderLineHeight = HEIGHT_DEFAULT_UNDERLINE;

    /**
     * 底部滚动条的颜色
     */
    private int mUnderLineColor = COLOR_DEFAULT_UNDERLINE;

    /**
     * Tab标题List
     */
    private List<String> mTabTitles;
    private List<Integer> mTabIcons;

    /**
     * visible when >0 , otherwise invisible
     */
    private int[] mBadges;

    /**
     * 当前滚动条的x坐标
     */
    private float mTranslationX;


    /**
     * 初始滚动条x坐标
     */
    private int mInitTranslationX;

    /**
     * 下划线宽度,由控件宽度和tab数量计算而来
     */
    private int mLineWidth;

    private int mTotalWidth;

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPagerIndicator);
        mUnderLineColor = a.getColor(R.styleable.TabPagerIndicator_underLineColor, COLOR_DEFAULT_UNDERLINE);
        // Read as a pixel size; the default 8 is taken as pixels, not dp.
        mUnderLineHeight = a.getDimensionPixelSize(R.styleable.TabPagerIndicator_underLineHeight, HEIGHT_DEFAULT_UNDERLINE);
        mTextColor=a.getColorStateList(R.styleable.TabPagerIndicator_android_textColor);
        if (mTextColor==null){
            mTextColor=ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        }
        // getDimensionPixelSize returns an int, kept as a float for the pixel-unit setTextSize
        // call when tabs are built.
        mTextSize=a.getDimensionPixelSize(R.styleable.TabPagerIndicator_android_textSize
                ,DEFAULT_TEXT_SIZE);
        a.recycle();
        mUnderlinePaint.setColor(mUnderLineColor);
        // The stroke width equals the underline height, so the line drawn in dispatchDraw is that
        // thick.
        mUnderlinePaint.setStrokeWidth(mUnderLineHeight);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * 初始化  底部滚动条的长度=控件的宽度/tab数量
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth= w;
        // Integer division: a 1080 px wide view with 4 tabs gives 270 px per tab, and a 1081 px
        // view gives the same, leaving 1 px uncovered at the right edge.
        mLineWidth = mTotalWidth / mTabCount;
        for (int i=0;i<getChildCount();i++){
            View tabView=getChildAt(i);
            tabView.getLayoutParams().width=mLineWidth;
        }
        // This runs during layout, after the tabs were measured: measure them again at the new width.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

    }

    /**
     * 设置关联的ViewPager
     *
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        this.mViewPager = viewPager;

        // Replaces any listener already set on the pager; outside code listens through
        // setOnPageChangeListener instead.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 设置选中状态
                TabPagerIndicator.this.markAsSelected(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Moves the underline in step with the finger, from under position toward position
                // + 1 as offset goes from 0 to 1.
                scroll(position, positionOffset);

                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The pager must already have an adapter; its count fixes how many tabs and badge slots
        // exist.
        this.mTabCount=this.mViewPager.getAdapter().getCount();
        // A new int array is zero-filled, so every badge starts hidden; the loop that follows
        // writes zeros again.
        mBadges=new int[mTabCount];
        for (int i=0;i<mTabCount;i++){
            mBadges[i]=0;
        }
        // Tabs are rebuilt before selection so markAsSelected finds the new children; it is also
        // called directly because the pager fires no selection callback when pos is already its
        // current item.
        notifyDataSetChanged();
        mViewPager.setCurrentItem(pos);
        markAsSelected(pos);
    }


    private void notifyDataSetChanged() {
        // Old tabs are cleared first, so a second call rebuilds instead of appending.
        removeAllViews();
        if (mViewPager != null) {
            for (int i = 0; i < mTabCount; i++) {

                // Each tab is inflated from widget_main_nav_tab, which must hold the icon, text
                // and unread-mark ids looked up below.
                View v = inflate(getContext(), R.layout.widget_main_nav_tab, null);

                ImageView imgView = (ImageView) v.findViewById(R.id.img_widget_main_nav_tab_icon);

                TextView textView = (TextView) v.findViewById(R.id.text_widget_main_nav_tab_text);

                ImageView unreadMarkView=(ImageView) v.findViewById(R.id.img_unread_mark);

                textView.setTextColor(mTextColor);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);

                // The width used is whatever mLineWidth holds now, 0 before the first size pass;
                // onSizeChanged later resets every tab's width.
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                // 设置Tab的布局参数
                lp.width = mLineWidth;

                v.setLayoutParams(lp);

                // Titles and icons are indexed by tab, so each list needs at least mTabCount
                // entries; a null list hides that part of every tab.
                if (mTabTitles != null) {
                    textView.setText(mTabTitles.get(i));
                }else{
                    textView.setVisibility(GONE);
                }
                if (mTabIcons != null) {
                    imgView.setImageResource(mTabIcons.get(i));
                }else {
                    imgView.setVisibility(GONE);
                }
                // Applies the stored badge flags, so a tab shows its unread mark only when its
                // slot is above 0.
                if (mBadges!=null&&mBadges.length>i&&mBadges[i]>0){
                    unreadMarkView.setVisibility(VISIBLE);
                }  else{
                    unreadMarkView.setVisibility(GONE);
                }
                addView(v);
            }

        }
        // Click listeners are attached to whatever children now exist, one per tab.
        setItemClickEvent();
    }

    /**
     * 设置点击事件
     */
    protected void setItemClickEvent() {
        final int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int j = i;
            View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab only moves the pager; selection and the underline then follow
                    // from the pager's callbacks.
                    mViewPager.setCurrentItem(j);
                }
            });

        }

    }

    /**
     * <p/>
     * 修改tab的 selected事件
     *
     * @param pos
     */
    private void markAsSelected(int pos) {
        // Exactly one tab, the one at pos, ends selected; an out-of-range pos leaves none
        // selected.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (i == pos) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }


        }


    }

    /**
     * <p/>
     * 设置底部游标滚动根据偏移量
     *
     * @param position
     * @param offset
     */
    public void scroll(int position, float offset) {
        // The integer division happens before the float multiply: with width 1080 and 4 tabs,
        // position 1 and offset 0.5 give 270 × 1.5 = 405 px.
        mTranslationX = getWidth() / mTabCount * (position + offset);

        invalidate();
    }

    /**
     * draw the underline in this method
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the underline sits on top of the tabs.
        super.dispatchDraw(canvas);
        canvas.save();
        // Moves the origin to the line's left end and half a stroke above the bottom, so the full
        // stroke height lies inside the view.
        canvas.translate(mInitTranslationX + mTranslationX,
                getHeight() - mUnderLineHeight/2);
        canvas.drawLine(0, 0, mLineWidth, 0, mUnderlinePaint);
        canvas.restore();
    }

    /**
     * Needs setViewPager to have run first, since mBadges and the tab views come from it, and a
     * position below the tab count.
     */
    public void addBadgeToTab(int position) {
        mBadges[position]=1;
        View tabView=this.getChildAt(position);
        ImageView unreadImageView=(ImageView)tabView.findViewById(R.id.img_unread_mark);
        unreadImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the flag and hides the mark for that tab, with the same preconditions as
     * addBadgeToTab.
     */
    public void removeBadgeFromTab(int position) {
        mBadges[position]=0;
        View tabView=this.getChildAt(position);
        ImageView unreadImageView=(ImageView)tabView.findViewById(R.id.img_unread_mark);
        unreadImageView.setVisibility(View.GONE);

    }

    public List<String> getTabTitles() {
        return mTabTitles;
    }

    /**
     * Read only when tabs are built in setViewPager, so setting titles afterwards does not change
     * existing tabs.
     */
    public void setTabTitles(List<String> tabTitles) {
        mTabTitles = tabTitles;
    }

    public List<Integer> getTabIcons() {
        return mTabIcons;
    }

    /**
     * Same timing as setTabTitles; each entry is a drawable resource id.
     */
    public void setTabIcons(List<Integer> tabIcons) {
        mTabIcons = tabIcons;
    }
}
