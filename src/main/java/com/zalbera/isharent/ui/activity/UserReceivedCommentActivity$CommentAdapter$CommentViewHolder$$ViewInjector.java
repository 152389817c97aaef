/*
 * Fills the seven view fields of a comment row holder from its inflated row, and nulls them again
 * in reset. CommentViewHolder's constructor calls this through ButterKnife.inject(this, itemView),
 * so source is that row view. Each id is looked up as a required view and cast to the field's
 * type: image views, text views and a grid.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserReceivedCommentActivity$CommentAdapter$CommentViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.CommentViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mImageViewAvatar'");
    target.mImageViewAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_user_nickname, "field 'mTextNickname'");
    target.mTextNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_item_comment_time, "field 'mTextCommentTime'");
    target.mTextCommentTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_item_comment_content, "field 'mTextCommentContent'");
    target.mTextCommentContent = (TextView) view;
    // Both the single-image view and the image grid are required here, so the row layout must
    // contain both, even though onBindViewHolder shows at most one of them.
    view = finder.findRequiredView(source, R.id.img_comment_single, "field 'mImgCommentSingle'");
    target.mImgCommentSingle = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_comment_multi, "field 'mGridCommentMulti'");
    target.mGridCommentMulti = (GridView) view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextItemTitle'");
    target.mTextItemTitle = (TextView) view;
  }

  /**
   * Only nulls the fields; the views themselves stay in the row layout.
   */
  public static void reset(com.zalbera.isharent.ui.activity.UserReceivedCommentActivity.CommentAdapter.CommentViewHolder target) {
    target.mImageViewAvatar = null;
    target.mTextNickname = null;
    target.mTextCommentTime = null;
    target.mTextCommentContent = null;
    target.mImgCommentSingle = null;
    target.mGridCommentMulti = null;
    target.mTextItemTitle = null;
  }
}
