/*
 * Lays out an array of text tags as wrapped rows inside this vertical container. For each tag it
 * inflates a TextView and estimates its width from character count, text size and padding. It then
 * either adds the tag to the current horizontal row or starts a new row when the row's remaining
 * width budget is too small. A row's budget starts at the container's own layout-params width and
 * shrinks by each tag and the gap before it.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

public class InterestTagContainer extends LinearLayout {

    public InterestTagContainer(Context context) {
        super(context);
    }

    public InterestTagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null array leaves the current children untouched. An empty array clears them and adds
     * nothing. Every other call rebuilds all rows from scratch.
     */
    public void setInterestTag(String[] interestTags) {
        if (interestTags != null) {

            removeAllViews();

            // margin
            int tagMargin = ScreenUtils.dp2px(8);
            //该tag是否在下一行
            boolean lineFeed;
            //已添加的tag数量
            int countOfLine = 0;
            int childIndex = 0;
            int lineIndex = 0;
            float rowWidth = 0;
            LinearLayout horizontalTagContainer = null;
            for (String interestTag : interestTags) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating with a null parent drops the root layout params from the XML, so
                // explicit params with a fixed 32 dp height from dp2px are set on the view right
                // after.
                TextView interestTagView = (TextView) inflater.inflate(
                        R.layout.layout_interest_tag_item, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(32));

                interestTagView.setLayoutParams(params);
                interestTagView.setText(interestTag);

                //处理不得不换行的情况
                float needWidth = interestTag.length() * interestTagView.getTextSize() + interestTagView.getPaddingLeft() + interestTagView.getPaddingRight();
                // The width estimate treats every character as one text-size wide. After the first
                // tag, countOfLine is always above zero, so a tag joins the current row only when
                // the remaining budget covers the gap plus its estimate. Example with a 1000 px
                // budget, a 24 px gap and 208 px tags: the first tag leaves 792, then 560, 328 and
                // 96. The fifth tag needs 232, which is more than 96, so it opens a new row.
                if (childIndex == 0 || rowWidth < needWidth || (countOfLine > 0 && rowWidth < tagMargin + needWidth)) {
                    lineFeed = true;
                } else {
                    lineFeed = false;
                }

                //添加新行
                if (lineFeed) {
                    horizontalTagContainer = new LinearLayout(getContext());
                    LinearLayout.LayoutParams horizontalTagsActualParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Only rows after the first get a top gap, so the first row sits flush with
                    // the container's top edge.
                    if (lineIndex != 0) {
                        horizontalTagsActualParams.setMargins(0, ScreenUtils.dp2px(8), 0, 0);
                    }

                    horizontalTagContainer.setLayoutParams(horizontalTagsActualParams);
                    addView(horizontalTagContainer);
                    lineIndex++;

                    horizontalTagContainer.addView(interestTagView);
                    childIndex++;
                    countOfLine++;

                    // The new row's budget is the container's layout-params width minus this first
                    // tag, so the container must already have layout params when this runs.
                    rowWidth = getLayoutParams().width - needWidth;
                } else {
                    // This changes the params object already set on the view, so the left gap
                    // applies without setting the params again; the first tag in each row gets no
                    // left gap.
                    params.setMargins(tagMargin, 0, 0, 0);
                    horizontalTagContainer.addView(interestTagView);
                    childIndex++;
                    countOfLine++;
                    // The gap and the tag's estimate come off together, matching the check that
                    // decided the tag fits.
                    rowWidth -= tagMargin + needWidth;
                }


            }
        }
    }
}
