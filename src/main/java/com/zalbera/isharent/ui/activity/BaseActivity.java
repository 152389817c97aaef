/*
 * Base activity that supplies a custom action bar with a title, a back button and a right-hand
 * menu of image and/or text items, plus optional hide-on-scroll for registered header views.
 * Subclasses call setContentView with a layout holding the action-bar ids, which binds the fields.
 * One of the setRightMenu methods then builds the items into mMenus, and clicks on them go to the
 * listener from setOnRightMenuItemSelectedListener. enableActionBarAutoHide feeds scroll deltas
 * into onMainContentScrolled, which decides show or hide and animates every registered header
 * view.
 */
package com.zalbera.isharent.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String TAG = "BaseActivity";

    /**
     * Bound by ButterKnife inside setContentView and null before that call, so the action-bar
     * methods below need that call first.
     */
    @InjectView(R.id.actionbar_container)
    View mActionBar;
    @InjectView(R.id.btn_back)
    ImageButton mBackImageButton;
    @InjectView(R.id.text_title)
    TextView mTitleTextView;
    @InjectView(R.id.actionbar_right_menu_container)
    LinearLayout mRightMenuContainer;

    /**
     * Menu item views in position order; the position passed to the At methods indexes this list.
     */
    private List<View> mMenus;
    /**
     * Number of items built by the latest setRightMenu call; it is 0 until one runs, and mMenus is
     * still null then.
     */
    private int mMenuCount = 0;

    /**
     * Holders for image items only, in build order; image items come first wherever they are
     * built, so an image item's menu position equals its index here.
     */
    private List<ImageMenuViewHolder> mImageMenuViewHolders;

    private OnRightMenuItemSelectedListener mOnRightMenuItemSelectedListener;

    private static final int HEADER_HIDE_ANIM_DURATION = 300;
    /**
     * Views that are moved and faded together when the action bar auto-hides;
     * registerHideableHeaderView keeps duplicates out.
     */
    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    private boolean mActionBarAutoHideEnabled = false;
    /**
     * Pixel threshold from resources: each scroll delta is clamped to it, and an upward run of
     * this size brings the headers back.
     */
    private int mActionBarAutoHideSensivity = 0;
    private int mActionBarAutoHideMinY = 0;
    /**
     * Running total of recent scroll deltas in one direction; it restarts when the direction
     * flips.
     */
    private int mActionBarAutoHideSignal = 0;
    /**
     * Starts as shown, so the first hide decision triggers an animation.
     */
    private boolean mActionBarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Injection has to follow super.setContentView because the views can only be found once
        // the layout is attached; the title view then takes the activity's label.
        super.setContentView(layoutResId);
        ButterKnife.inject(this);
        mTitleTextView.setText(getTitle());
    }

    private boolean hasFragment() {
        Log.e(TAG, " " + (getSupportFragmentManager().getFragments() != null));
        return getSupportFragmentManager().getFragments() != null;
    }

    public void setBackBtnImage(int resId) {
        mBackImageButton.setImageResource(resId);
    }

    public View getRightMenuViewAtPosition(int position) {
        // A position at or past mMenuCount gives null instead of an exception.
        return position < mMenuCount ? mMenus.get(position) : null;
    }

    public void setTitle(String title) {
        super.setTitle(title);
        mTitleTextView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setText(getString(titleId));
    }

    public void setTitleVisibility(int visibility) {
        mTitleTextView.setVisibility(visibility);
    }

    public int getActionBarHeight() {
        // Reads the height declared in the layout params, not the measured height, so it does not
        // depend on a layout pass.
        return mActionBar.getLayoutParams().height;
    }

    public void setActionBarBgAlpha(float ratio) {
        // Rebuilds the background from the main green colour with its alpha scaled by ratio: 0
        // makes it fully transparent, and 1 keeps the resource's alpha.
        mActionBar.setBackgroundDrawable(new ColorDrawable(adjustAlpha(getResources().getColor(R.color.js_main_green), ratio)));
    }

    public int adjustAlpha(int color, float ratio) {
        // Only the alpha channel is scaled: for 0xFF336699 and ratio 0.5, alpha becomes round(255
        // * 0.5) = 128, giving 0x80336699 with red, green and blue unchanged.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Receives each click on a right-menu item, with the clicked view and its position in mMenus.
     */
    public interface OnRightMenuItemSelectedListener {
        void onMenuItemSelected(View view, int position);
    }

    @OnClick(R.id.btn_back)
    public void onBackClick() {
        onBackPressed();
    }

    @OnClick(R.id.actionbar_container)
    public void onActionBarClick() {

    }

    /**
     * Replaces any existing right menu with one image item per resource id, each bound through an
     * ImageMenuViewHolder. Both lists are created anew, so views and holders from an earlier call
     * are dropped.
     */
    public void setRightMenuImageResources(int[] imageResIds) {
        mRightMenuContainer.removeAllViews();

        mMenuCount = imageResIds.length;
        mMenus = new ArrayList<>();
        mImageMenuViewHolders = new ArrayList<>();

        for (int i = 0; i < mMenuCount; ++i) {
            // Copied into a final local so that each click listener reports its own index and not
            // the loop variable.
            final int which = i;
            // Inflated without a parent, so the item root's layout_ attributes are not applied;
            // the container's default params are used when addView runs.
            View imageMenu = getLayoutInflater().inflate(R.layout.action_bar_image_menu_item, null);
            ImageMenuViewHolder imageMenuViewHolder = new ImageMenuViewHolder(imageMenu);
            imageMenuViewHolder.mMenuImageView.setImageResource(imageResIds[i]);
            mImageMenuViewHolders.add(imageMenuViewHolder);
            imageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // menu is built.
                    if (mOnRightMenuItemSelectedListener != null) {
                        mOnRightMenuItemSelectedListener.onMenuItemSelected(v, which);
                    }
                }
            });
            mMenus.add(imageMenu);
            mRightMenuContainer.addView(imageMenu);
        }
    }

    /**
     * Replaces the right menu with text items, one per string resource. Each item fills the bar's
     * height, has 12 dp of horizontal padding, and uses a pressed-state background and text
     * colour.
     */
    public void setRightMenuTextResources(int[] textResIds) {
        mRightMenuContainer.removeAllViews();

        mMenuCount = textResIds.length;
        mMenus = new ArrayList<>();

        for (int i = 0; i < mMenuCount; ++i) {
            final int which = i;
            TextView textMenu = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textMenu.setLayoutParams(layoutParams);
            textMenu.setPadding(ScreenUtils.dp2px(12.0F), 0, ScreenUtils.dp2px(12.0F), 0);
            textMenu.setGravity(Gravity.CENTER_VERTICAL);
            textMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_selector_menu_common));
            // getDimensionPixelSize already returns pixels, so the size is applied in px units to
            // avoid scaling it twice.
            textMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.js_text_size_m));
            textMenu.setTextColor(getResources().getColorStateList(R.color.color_selector_text_menu_button));
            textMenu.setText(textResIds[i]);
            textMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRightMenuItemSelectedListener != null) {
                        mOnRightMenuItemSelectedListener.onMenuItemSelected(v, which);
                    }
                }
            });

            mMenus.add(textMenu);
            mRightMenuContainer.addView(textMenu);
        }
    }

    /**
     * Builds the image items first and then the text items, numbered in one sequence: with 2
     * images and 1 text, the images report positions 0 and 1 and the text reports 2.
     */
    public void setRightMenuResources(int[] imageResIds, int[] textResIds) {
        mRightMenuContainer.removeAllViews();

        mMenuCount = imageResIds.length + textResIds.length;
        mMenus = new ArrayList<>();
        mImageMenuViewHolders = new ArrayList<>();

        int i;
        for (i = 0; i < imageResIds.length; ++i) {
            final int which = i;
            View imageMenu = getLayoutInflater().inflate(R.layout.action_bar_image_menu_item, null);
            ImageMenuViewHolder imageMenuViewHolder = new ImageMenuViewHolder(imageMenu);
            imageMenuViewHolder.mMenuImageView.setImageResource(imageResIds[i]);
            mImageMenuViewHolders.add(imageMenuViewHolder);
            imageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRightMenuItemSelectedListener != null) {
                        mOnRightMenuItemSelectedListener.onMenuItemSelected(v, which);
                    }
                }
            });
            mMenus.add(imageMenu);
            mRightMenuContainer.addView(imageMenu);
        }

        for (i = 0; i < textResIds.length; ++i) {
            // Text positions are offset by the image count so that they continue after the images.
            final int which = imageResIds.length + i;
            TextView textMenu = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textMenu.setLayoutParams(layoutParams);
            textMenu.setPadding(ScreenUtils.dp2px(12.0F), 0, ScreenUtils.dp2px(12.0F), 0);
            textMenu.setGravity(Gravity.CENTER_VERTICAL);
            textMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_selector_menu_common));
            textMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.js_text_size_m));
            textMenu.setTextColor(getResources().getColorStateList(R.color.color_selector_text_menu_button));
            textMenu.setText(textResIds[i]);
            textMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRightMenuItemSelectedListener != null) {
                        mOnRightMenuItemSelectedListener.onMenuItemSelected(v, which);
                    }
                }
            });

            mMenus.add(textMenu);
            mRightMenuContainer.addView(textMenu);
        }
    }

    /**
     * Only image items have holders, so position must name an image item.
     */
    public void setRightMenuImageResourceAt(int imageResId, int position) {
        ImageMenuViewHolder imageMenuViewHolder = mImageMenuViewHolders.get(position);
        if (position < mMenuCount) {
            imageMenuViewHolder.mMenuImageView.setImageResource(imageResId);
        }
    }

    public void setRightMenuImageDrawableAt(Drawable drawable, int position) {
        ImageMenuViewHolder imageMenuViewHolder = mImageMenuViewHolders.get(position);
        if (position < mMenuCount) {
            imageMenuViewHolder.mMenuImageView.setImageDrawable(drawable);
        }
    }

    /**
     * A plain TextView item gets the text directly; any other item is treated as an image item,
     * and its label is made visible and filled.
     */
    public void setRightMenuTextAt(int textResId, int position) {
        View menu = mMenus.get(position);
        if (position < mMenuCount) {
            if (menu instanceof TextView) {
                ((TextView) menu).setText(textResId);
            } else {
                TextView menuText = mImageMenuViewHolders.get(position).mMenuTextView;
                menuText.setVisibility(View.VISIBLE);
                menuText.setText(textResId);
            }
        }
    }

    public void setRightMenuTextAt(String text, int position) {
        View menu = mMenus.get(position);
        if (position < mMenuCount) {
            if (menu instanceof TextView) {
                ((TextView) menu).setText(text);
            } else {
                TextView menuText = mImageMenuViewHolders.get(position).mMenuTextView;
                menuText.setVisibility(View.VISIBLE);
                menuText.setText(text);
            }
        }
    }

    /**
     * A text item leaves the layout entirely through GONE, while an image item only loses its
     * label and keeps its icon.
     */
    public void hideRightMenuTextAt(int position) {
        View menu = mMenus.get(position);
        if (position < mMenuCount) {
            if (menu instanceof TextView) {
                menu.setVisibility(View.GONE);
            } else {
                TextView menuText = mImageMenuViewHolders.get(position).mMenuTextView;
                menuText.setVisibility(View.GONE);
            }
        }
    }

    public void setOnRightMenuItemSelectedListener(OnRightMenuItemSelectedListener onRightMenuItemSelectedListener) {
        mOnRightMenuItemSelectedListener = onRightMenuItemSelectedListener;
    }

    /**
     * A duplicate registration is ignored, so each view is animated once per show or hide.
     */
    protected void registerHideableHeaderView(View hideableHeaderView) {
        if (!mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.add(hideableHeaderView);
        }
    }

    protected void deregisterHideableHeaderView(View hideableHeaderView) {
        if (mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.remove(hideableHeaderView);
        }
    }

    /**
     * The window's params are read, changed and written back because editing the returned object
     * alone does not update the window; alpha runs from 0 (transparent) to 1 (opaque).
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Turns auto-hide on and loads both thresholds as pixel sizes; enableActionBarAutoHide calls
     * it before attaching its scroll listener.
     */
    private void initActionBarAutoHide() {
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    // Scroll event handler
    private void onMainContentScrolled(int currentY, int deltaY) {
        // Clamping limits how far one fast fling can push the signal toward a decision.
        if (deltaY > mActionBarAutoHideSensivity) {
            deltaY = mActionBarAutoHideSensivity;
        } else if (deltaY < -mActionBarAutoHideSensivity) {
            deltaY = -mActionBarAutoHideSensivity;
        }

        // A change of direction restarts the total from this delta; a zero signal has signum 0, so
        // the delta is added instead. With sensitivity 10, a +25 scroll clamps to +10 and hides
        // once currentY reaches the minimum. A following -4 resets the signal to -4, and the
        // headers stay hidden. A further -8 brings it to -12, which is at or below -10, so they
        // show.
        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            mActionBarAutoHideSignal = deltaY;
        } else {
            mActionBarAutoHideSignal += deltaY;
        }

        // Near the top of the content the headers always show; elsewhere, anything short of a full
        // upward run counts as hide.
        boolean shouldShow = currentY < mActionBarAutoHideMinY ||
                ((mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity));
        autoShowOrHideActionBar(shouldShow);
    }

    /**
     * A request for the current state returns early, so an animation starts only when the state
     * changes.
     */
    protected void autoShowOrHideActionBar(boolean show) {
        if (show == mActionBarShown)
            return;
        mActionBarShown = show;
        onActionBarAutoShowOrHide(show);
    }

    protected void enableActionBarAutoHide(RecyclerView recyclerView) {
        initActionBarAutoHide();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of every dy since the listener was added, used as the content's scroll offset;
            // it starts at 0.
            int currentY;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                currentY += dy;
                onMainContentScrolled(currentY, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Showing slides each header back to its own position at full opacity. Hiding moves it up by
     * its bottom coordinate, which puts it wholly above its parent's top, and fades it out; both
     * take 300 ms and decelerate.
     */
    protected void onActionBarAutoShowOrHide(boolean shown) {
        for (View view : mHideableHeaderViews) {
            if (shown) {
                view.animate().translationY(0).alpha(1)
                        .setDuration(HEADER_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                view.animate().translationY(-view.getBottom()).alpha(0)
                        .setDuration(HEADER_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }
    }

    /**
     * Holds the icon and label views of one inflated image item; its private constructor binds
     * them from that view, so only BaseActivity creates holders.
     */
    public class ImageMenuViewHolder {
        @InjectView(R.id.img_menu)
        ImageView mMenuImageView;
        @InjectView(R.id.text_menu)
        TextView mMenuTextView;

        private ImageMenuViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
        }
    }

}
