/*
 * Queues added and removed holders in pending lists, starts them in runPendingAnimations, and
 * tracks running ones in separate lists so isRunning and dispatchAnimationsFinished cover them
 * along with DefaultItemAnimator's own work. Removals start first; additions are delayed by the
 * remove duration when any removal was queued. endAnimation and endAnimations finish pending items
 * at once by resetting the view and dispatching, and cancel running ones.
 */
package com.zalbera.isharent.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator where added rows fade in while dropping down from a quarter of their height
 * above, and removed rows fade out while rising by the same amount. Moves and changes are left
 * to DefaultItemAnimator. Durations come from setAddDuration and setRemoveDuration.
 */
public class FadeInDownAnimator extends DefaultItemAnimator {

    /**
     * Share of the row height the row travels while fading.
     */
    private static final float OFFSET_RATIO = 0.25f;

    private final Interpolator mInterpolator = new DecelerateInterpolator();

    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Any earlier animation on this holder is finished first, so its pending or running state
        // does not mix with the new one.
        endAnimation(holder);
        View view = holder.itemView;
        // Start state: a 200 px row begins 50 px above its slot (-200 × 0.25) and fully
        // transparent; startAddAnimation moves it to 0 and alpha 1.
        view.setTranslationY(-view.getHeight() * OFFSET_RATIO);
        view.setAlpha(0f);
        mPendingAdditions.add(holder);
        // Returning true makes RecyclerView call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Moves and changes are run by the parent.
        super.runPendingAnimations();

        // Read before the list is cleared, since the add delay depends on it.
        boolean hasRemovals = !mPendingRemovals.isEmpty();
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            startRemoveAnimation(holder);
        }
        mPendingRemovals.clear();

        // Added rows wait until the removed rows are gone, so the two do not overlap.
        long addDelay = hasRemovals ? getRemoveDuration() : 0;
        // For example, with a remove duration of 120 ms, every addition starts 120 ms after the
        // removals.
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            startAddAnimation(holder, addDelay);
        }
        mPendingAdditions.clear();
    }

    private void startRemoveAnimation(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        // Listed before the animation starts, so isRunning is true for its whole run.
        mRemoveAnimations.add(holder);
        dispatchRemoveStarting(holder);
        animation.translationY(-view.getHeight() * OFFSET_RATIO)
                .alpha(0f)
                .setStartDelay(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The view's ViewPropertyAnimator is reused by later animations, so this
                        // listener must not stay on it.
                        animation.setListener(null);
                        // The view may be reused for another row, so it is put back to rest.
                        resetView(view);
                        dispatchRemoveFinished(holder);
                        // Removed from the list before the check, so the last animation to end is
                        // the one that dispatches the final finish.
                        mRemoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private void startAddAnimation(final RecyclerView.ViewHolder holder, long delay) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mAddAnimations.add(holder);
        dispatchAddStarting(holder);
        animation.translationY(0f)
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // A cancel leaves the row part-way faded, so it is made fully visible;
                        // onAnimationEnd still follows and reports the finish.
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        // Cleared so a later animation on the same view does not inherit the add
                        // delay.
                        animation.setStartDelay(0);
                        dispatchAddFinished(holder);
                        mAddAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationY(0f);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // Cancelling a running animation ends it through its listener.
        view.animate().cancel();
        // A pending item never started, so it is moved back from its offset and zero alpha and
        // reported finished here.
        if (mPendingRemovals.remove(item)) {
            resetView(view);
            dispatchRemoveFinished(item);
        }
        if (mPendingAdditions.remove(item)) {
            resetView(view);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // Walks backwards so removing by index does not shift the entries still to visit.
        for (int i = mPendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = mPendingRemovals.remove(i);
            resetView(item.itemView);
            dispatchRemoveFinished(item);
        }
        for (int i = mPendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = mPendingAdditions.remove(i);
            resetView(item.itemView);
            dispatchAddFinished(item);
        }
        // Iterates over copies because each cancel runs onAnimationEnd, which removes the holder
        // from these lists.
        for (RecyclerView.ViewHolder item : new ArrayList<>(mRemoveAnimations)) {
            item.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder item : new ArrayList<>(mAddAnimations)) {
            item.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdditions.isEmpty() || !mPendingRemovals.isEmpty()
                || !mAddAnimations.isEmpty() || !mRemoveAnimations.isEmpty()
                || super.isRunning();
    }

    /**
     * Called as each animation ends; the finish is dispatched only once nothing is pending or
     * running here or in the parent.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
