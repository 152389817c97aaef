/*
 * Binds the one text view of the list header holder from its inflated header row, and nulls it in
 * reset. HeaderViewHolder's constructor triggers this, and onBindViewHolder later writes the
 * comment total into the field.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserReceivedCommentActivity$CommentAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.HeaderViewHolder target, Object source) {
    View view;
    // Required lookup: inflating a header layout without this id fails here.
    view = finder.findRequiredView(source, R.id.text_user_comment_total, "field 'mTextViewUserCommentTotal'");
    target.mTextViewUserCommentTotal = (TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.HeaderViewHolder target) {
    target.mTextViewUserCommentTotal = null;
  }
}
