/*
 * Fills a share cell's holder with its icon ImageView and label TextView, both found by id in the
 * given source view, and sets both fields back to null on reset.
 */
package com.zalbera.isharent.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SharePopupWindow$ShareMenusAdapter$ShareViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.widget.SharePopupWindow.ShareMenusAdapter.ShareViewHolder target, Object source) {
    View view;
    // Each lookup fails through findRequiredView if the cell view lacks the id, so both ids must
    // exist in the share_menu_item layout that SharePopupWindow inflates.
    view = finder.findRequiredView(source, R.id.img_share_menu, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_share_menu, "field 'mTextView'");
    target.mTextView = (TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.widget.SharePopupWindow.ShareMenusAdapter.ShareViewHolder target) {
    target.mImageView = null;
    target.mTextView = null;
  }
}
