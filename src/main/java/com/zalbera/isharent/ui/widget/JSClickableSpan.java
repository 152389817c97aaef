/*
 * A text span that paints its range in a fixed colour, with underline on or off, in place of
 * ClickableSpan's default link styling; its click handler does nothing. The colour is given
 * directly or as a resource id resolved once at construction, and underline is off unless asked
 * for.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class JSClickableSpan extends ClickableSpan {

    private int mColor;
    private boolean mHasUnderline = false;

    public JSClickableSpan(int color) {
        mColor = color;
    }

    public JSClickableSpan(int color, boolean hasUnderline) {
        mColor = color;
        mHasUnderline = hasUnderline;
    }

    public JSClickableSpan(Context context, int colorResId) {
        mColor = context.getResources().getColor(colorResId);
    }

    public JSClickableSpan(Context context, int colorResId, boolean hasUnderline) {
        mColor = context.getResources().getColor(colorResId);
        mHasUnderline = hasUnderline;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isHasUnderline() {
        return mHasUnderline;
    }

    public void setHasUnderline(boolean hasUnderline) {
        mHasUnderline = hasUnderline;
    }

    @Override
    public void onClick(View widget) {

    }

    /**
     * This runs whenever the text is drawn, so a change through setColor or setHasUnderline shows
     * up on the next redraw.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(mHasUnderline);
    }
}
