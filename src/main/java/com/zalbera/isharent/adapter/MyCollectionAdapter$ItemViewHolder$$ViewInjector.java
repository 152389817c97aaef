/*
 * Fills the four view fields of a collection row holder (cover image, title, short info,
 * cancel-collection text) from a source view, and nulls them in reset.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class MyCollectionAdapter$ItemViewHolder$$ViewInjector
{
  /**
   * Every lookup is required, so a row layout missing any of these ids fails at bind time. The
   * cover is cast to SelectableRoundedImageView, which the adapter later relies on for its
   * original drawable, and the three text views are cast to TextView.
   */
  public static void inject(ButterKnife.Finder finder, final MyCollectionAdapter.ItemViewHolder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.sriv_item_image_cover, "field 'mImageViewItemCover'");
    target.mImageViewItemCover = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextViewItemTitle'");
    target.mTextViewItemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_short_info, "field 'mTextViewItemShortInfo'");
    target.mTextViewItemShortInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_item_cancel_collection, "field 'mTextViewItemCancelCollection'");
    target.mTextViewItemCancelCollection = (TextView) view;
  }

  /**
   * Nulls all four fields so the holder stops referencing the row's views.
   */
  public static void reset(MyCollectionAdapter.ItemViewHolder target)
  {
    target.mImageViewItemCover = null;
    target.mTextViewItemTitle = null;
    target.mTextViewItemShortInfo = null;
    target.mTextViewItemCancelCollection = null;
  }
}
