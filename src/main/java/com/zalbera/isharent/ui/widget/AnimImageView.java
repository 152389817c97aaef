package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the voice message icon. Its image (android:src) is an animation-list; startPlay
 * runs the frames while a voice message plays and endPlay stops them and shows the first frame
 * again, which is the idle icon.
 */
public class AnimImageView extends ImageView {

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the frame animation from its first frame. Does nothing when the image is not an
     * AnimationDrawable.
     */
    public void startPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animation = getFrameAnimation();
                if (animation != null) {
                    animation.stop();
                    animation.selectDrawable(0);
                    animation.start();
                }
            }
        });
    }

    /**
     * Stops the frame animation and goes back to the idle frame. Safe to call from the player's
     * completion callback on any thread.
     */
    public void endPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animation = getFrameAnimation();
                if (animation != null) {
                    animation.stop();
                    animation.selectDrawable(0);
                }
            }
        });
    }

    public boolean isPlaying() {
        AnimationDrawable animation = getFrameAnimation();
        return animation != null && animation.isRunning();
    }

    private AnimationDrawable getFrameAnimation() {
        Drawable drawable = getDrawable();
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            post(action);
        }
    }
}
