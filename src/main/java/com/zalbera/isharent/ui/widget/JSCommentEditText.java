/*
 * An EditText that lets a registered listener handle the back key before the input method gets it;
 * with no listener set, the key follows the normal path.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class JSCommentEditText extends EditText {

    private OnBackClickListener mOnBackClickListener;

    public JSCommentEditText(Context context) {
        super(context);
    }

    public JSCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSCommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnBackClickListener{
        void onBackClick();
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    /**
     * 在输入法处理之前捕捉back按键，交给监听器处理
     */
    @Override
    public boolean dispatchKeyEventPreIme(@NonNull KeyEvent event) {
        // Only the release of the back key triggers the listener; the press still goes to the
        // default handling. Returning true consumes the release, so the input method never
        // receives it and any result is left to the listener.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP){
            if (mOnBackClickListener != null) {
                mOnBackClickListener.onBackClick();
                return true;
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
