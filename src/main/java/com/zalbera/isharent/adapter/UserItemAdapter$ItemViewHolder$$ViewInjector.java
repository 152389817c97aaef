/*
 * Connects the four views of a user item row to UserItemAdapter.ItemViewHolder and clears them.
 * inject resolves the cover image, title, short info and rent-out status ids through the finder,
 * casts each to its field type and assigns it; reset sets all four back to null. A missing id, or
 * a widget of another type at one of these ids, fails while the holder is being constructed.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class UserItemAdapter$ItemViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserItemAdapter.ItemViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sriv_item_image_cover, "field 'mImageViewItemCover'");
        // The cover must be a SelectableRoundedImageView because the adapter's click handler reads
        // its original drawable.
        target.mImageViewItemCover = (SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextViewItemTitle'");
        target.mTextViewItemTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_item_short_info, "field 'mTextViewItemShortInfo'");
        target.mTextViewItemShortInfo = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_status_rent_out, "field 'mTextViewStatusRentOut'");
        target.mTextViewStatusRentOut = (TextView) view;
    }

    public static void reset(UserItemAdapter.ItemViewHolder target) {
        target.mImageViewItemCover = null;
        target.mTextViewItemTitle = null;
        target.mTextViewItemShortInfo = null;
        target.mTextViewStatusRentOut = null;
    }
}
