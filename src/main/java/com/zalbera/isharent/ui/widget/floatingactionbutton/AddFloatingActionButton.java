/*
 * Draws a circular button entirely in code: a StateListDrawable of two plain ovals makes the
 * background, onMeasure fixes the default size, and onDraw strokes the two bars of the "+" on top.
 * setColors rebuilds the background and setPlusColor repaints the bars, so both can change at
 * runtime. The "+" is drawn in view coordinates, so any View rotation turns it along with the
 * circle.
 */
package com.zalbera.isharent.ui.widget.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

/**
 * Round floating button with a white "+" drawn in its centre, on the app's green (darker while
 * pressed). Without an explicit size from the layout it is 56dp across. Rotating the view by 45
 * degrees or more turns the "+" into an "x", which FloatingActionsMenu uses while expanded.
 */
public class AddFloatingActionButton extends ImageButton {

    private static final int DEFAULT_SIZE_DP = 56;
    private static final int PLUS_SIZE_DP = 14;
    private static final float PLUS_STROKE_DP = 2f;

    private final Paint mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPlusColor = 0xFFFFFFFF;
    private int mColorNormal;
    private int mColorPressed;

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor also ends here; the green colours are read before
     * updateBackground so the very first background already uses them.
     */
    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorNormal = getResources().getColor(R.color.js_main_green);
        mColorPressed = getResources().getColor(R.color.js_main_green_dark);
        mPlusPaint.setStyle(Paint.Style.STROKE);
        mPlusPaint.setStrokeCap(Paint.Cap.ROUND);
        mPlusPaint.setStrokeWidth(ScreenUtils.dp2px(PLUS_STROKE_DP));
        mPlusPaint.setColor(mPlusColor);
        setScaleType(ScaleType.CENTER);
        updateBackground();
    }

    /**
     * Background colours of the normal and pressed states.
     */
    public void setColors(int colorNormal, int colorPressed) {
        mColorNormal = colorNormal;
        mColorPressed = colorPressed;
        updateBackground();
    }

    public void setPlusColor(int plusColor) {
        mPlusColor = plusColor;
        mPlusPaint.setColor(plusColor);
        invalidate();
    }

    /**
     * The pressed entry must be added before the empty state set, because StateListDrawable uses
     * the first entry that matches and an empty set matches every state.
     */
    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, createCircle(mColorPressed));
        background.addState(new int[]{}, createCircle(mColorNormal));
        setBackgroundDrawable(background);
    }

    private static GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's spec win: an exact 40dp layout size gives 40dp, an at-most
        // limit below 56dp caps it, and an unspecified spec gives 56dp. super is not called, so
        // the image drawable never changes the size.
        int size = ScreenUtils.dp2px(DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after super so the bars sit over any image; each bar runs half the plus size on
        // either side of the centre (7dp for 14dp), and the round caps reach slightly past both
        // ends.
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = ScreenUtils.dp2px(PLUS_SIZE_DP) / 2f;
        canvas.drawLine(cx - half, cy, cx + half, cy, mPlusPaint);
        canvas.drawLine(cx, cy - half, cx, cy + half, mPlusPaint);
    }
}
