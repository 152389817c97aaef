package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all of its rows, for use inside scrolling parents such as a
 * ScrollView or a RecyclerView row. It never scrolls by itself.
 */
public class JSGridView extends GridView {

    public JSGridView(Context context) {
        super(context);
    }

    public JSGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can hold makes GridView measure every row. The two
        // top bits of a spec hold the mode, hence the shift.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
