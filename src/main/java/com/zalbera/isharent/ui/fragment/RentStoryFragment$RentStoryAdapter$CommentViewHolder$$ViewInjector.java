/*
 * Looks up the six views of one comment row by id in the source and casts each into the matching
 * CommentViewHolder field; reset sets all six back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.makeramen.RoundedImageView;

public class RentStoryFragment$RentStoryAdapter$CommentViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentStoryFragment.RentStoryAdapter.CommentViewHolder target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when an id is missing, so every one of
    // these ids must exist in both comment row layouts the adapter inflates.
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mUserAvatarImageView'");
    target.mUserAvatarImageView = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.contents_container, "field 'mContentsContainerView'");
    // Kept as a plain View; the holder reads only its layout params, which it casts to
    // RelativeLayout.LayoutParams.
    target.mContentsContainerView = view;
    view = finder.findRequiredView(source, R.id.text_user_nickname, "field 'mUserNickNameTextView'");
    target.mUserNickNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_comment_time, "field 'mCommentTimeTextView'");
    target.mCommentTimeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_comment_content, "field 'mCommentContentTextView'");
    target.mCommentContentTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridview_comment, "field 'mCommentGridView'");
    target.mCommentGridView = (JSGridView) view;
  }

  public static void reset(RentStoryFragment.RentStoryAdapter.CommentViewHolder target) {
    target.mUserAvatarImageView = null;
    target.mContentsContainerView = null;
    target.mUserNickNameTextView = null;
    target.mCommentTimeTextView = null;
    target.mCommentContentTextView = null;
    target.mCommentGridView = null;
  }
}
