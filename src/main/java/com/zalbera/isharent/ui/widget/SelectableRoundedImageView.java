package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.makeramen.RoundedImageView;

/**
 * Rounded image view that keeps the drawable it was given, before RoundedImageView wraps it in a
 * RoundedDrawable, so callers can reuse the picture (e.g. for a shared-element style transition).
 * While pressed and clickable it draws a light dark cover over the image.
 */
public class SelectableRoundedImageView extends RoundedImageView {

    private static final int PRESSED_COVER_COLOR = 0x22000000;

    /**
     * Left without an initializer on purpose: RoundedImageView may set an image from XML inside
     * its constructor, before field initializers of this class would run.
     */
    private Drawable mOriginalDrawable;

    private final Paint mPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPressedRect = new RectF();

    public SelectableRoundedImageView(Context context) {
        super(context);
        init();
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPressedPaint.setColor(PRESSED_COVER_COLOR);
        mPressedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The drawable last set on this view, unwrapped; null when none was set.
     */
    public Drawable getOriginalDrawable() {
        return mOriginalDrawable;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mOriginalDrawable = drawable;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mOriginalDrawable = bm != null ? new BitmapDrawable(getResources(), bm) : null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        mOriginalDrawable = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
        super.setImageResource(resId);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed cover follows the pressed state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed() && isClickable()) {
            mPressedRect.set(0, 0, getWidth(), getHeight());
            if (isOval()) {
                canvas.drawOval(mPressedRect, mPressedPaint);
            } else {
                float radius = getCornerRadius();
                canvas.drawRoundRect(mPressedRect, radius, radius, mPressedPaint);
            }
        }
    }
}
