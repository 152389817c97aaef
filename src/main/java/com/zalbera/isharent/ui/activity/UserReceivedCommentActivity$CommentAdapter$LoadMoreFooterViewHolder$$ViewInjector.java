/*
 * Binds the single text view of the load-more footer holder from its inflated footer row, and
 * nulls it in reset. LoadMoreFooterViewHolder's constructor triggers this; the adapter binds no
 * data into the footer.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserReceivedCommentActivity$CommentAdapter$LoadMoreFooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.LoadMoreFooterViewHolder target, Object source) {
    View view;
    // Required lookup: the footer layout must contain text_load_more.
    view = finder.findRequiredView(source, R.id.text_load_more, "field 'mTextViewLoadMore'");
    target.mTextViewLoadMore = (TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.LoadMoreFooterViewHolder target) {
    target.mTextViewLoadMore = null;
  }
}
