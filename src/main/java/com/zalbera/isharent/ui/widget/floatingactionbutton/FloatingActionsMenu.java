/*
 * Stacks action views in a vertical LinearLayout aligned to the bottom end, with a generated
 * toggle button as the last child. The constructor adds the toggle, onFinishInflate moves it below
 * the inflated children and hides them, and toggle, expand and collapse then animate the
 * non-toggle children and the toggle's rotation from the shared mExpanded flag. The action list is
 * rebuilt from the current children on every call, so views added later are animated too.
 * Listeners are told as soon as an animation starts, not when it ends.
 */
package com.zalbera.isharent.ui.widget.floatingactionbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.zalbera.isharent.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable floating action menu. The child views given in the layout are the actions; the menu
 * adds its own AddFloatingActionButton below them as the toggle. Collapsed, only the toggle shows;
 * expanded, the actions fade and slide in above it and the "+" turns into an "x". Children keep
 * their own ids and click listeners. Expanding and collapsing are reported to
 * OnFloatingActionsMenuUpdateListener.
 */
public class FloatingActionsMenu extends LinearLayout {

    private static final int ANIMATION_DURATION = 300;
    /**
     * At 135 degrees the "+" becomes an "x" after more than a quarter turn; collapse rotates it
     * back to 0.
     */
    private static final float EXPANDED_ROTATION = 135f;

    private AddFloatingActionButton mAddButton;
    private boolean mExpanded = false;
    private OnFloatingActionsMenuUpdateListener mListener;

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        // The toggle is added here, before any XML children exist, so it starts out as the first
        // child.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        createAddButton(context);
    }

    private void createAddButton(Context context) {
        mAddButton = new AddFloatingActionButton(context);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mAddButton, createAddButtonLayoutParams());
    }

    /**
     * A new params object on each call, since onFinishInflate adds the toggle a second time; the
     * 16dp top margin keeps a gap above the toggle, even while the actions are gone.
     */
    private LayoutParams createAddButtonLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dp2px(16);
        return lp;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML children were added after the toggle; move the toggle back to the bottom and hide
        // the actions until the menu expands.
        removeView(mAddButton);
        addView(mAddButton, createAddButtonLayoutParams());
        // mExpanded is still false after inflation, so every action starts GONE.
        for (View action : getActions()) {
            action.setVisibility(mExpanded ? VISIBLE : GONE);
        }
    }

    /**
     * Empty when the toggle is the only child; the order follows the children from top to bottom.
     */
    private List<View> getActions() {
        List<View> actions = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mAddButton) {
                actions.add(child);
            }
        }
        return actions;
    }

    public AddFloatingActionButton getAddButton() {
        return mAddButton;
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        // Repeated calls return early, so the listener never hears the same state twice in a row.
        if (mExpanded) {
            return;
        }
        mExpanded = true;
        float offset = ScreenUtils.dp2px(24);
        for (final View action : getActions()) {
            // Cancelling a running collapse fires its cancel callback, which stops that listener
            // from hiding the view when it ends.
            action.animate().cancel();
            action.setVisibility(VISIBLE);
            action.setAlpha(0f);
            action.setTranslationY(offset);
            // setListener(null) clears the collapse listener, which ViewPropertyAnimator would
            // otherwise keep and run at the end of this animation, hiding the action again.
            action.animate().alpha(1f).translationY(0f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null);
        }
        mAddButton.animate().cancel();
        mAddButton.animate().rotation(EXPANDED_ROTATION).setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator());
        if (mListener != null) {
            mListener.onMenuExpanded();
        }
    }

    public void collapse() {
        if (!mExpanded) {
            return;
        }
        mExpanded = false;
        float offset = ScreenUtils.dp2px(24);
        for (final View action : getActions()) {
            action.animate().cancel();
            // Actions fade and drop by the same 24dp they rise by in expand, but stay VISIBLE
            // until the end callback runs.
            action.animate().alpha(0f).translationY(offset)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        // Each action gets its own listener, so each view tracks its own cancel.
                        private boolean mCancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mCancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared so this listener does not run for later animations of the
                            // view; resetting alpha and translation leaves the view fully shown
                            // the next time it is made visible.
                            action.animate().setListener(null);
                            // A cancel means expand() took over the view.
                            if (!mCancelled) {
                                action.setVisibility(GONE);
                                action.setAlpha(1f);
                                action.setTranslationY(0f);
                            }
                        }
                    });
        }
        mAddButton.animate().cancel();
        mAddButton.animate().rotation(0f).setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator());
        if (mListener != null) {
            mListener.onMenuCollapsed();
        }
    }
}
