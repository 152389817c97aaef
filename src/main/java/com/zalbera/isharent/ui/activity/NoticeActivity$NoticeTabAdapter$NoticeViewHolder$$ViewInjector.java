/*
 * Binds the four views of a notice row into a NoticeViewHolder, casting each one to its widget
 * type: the avatar image and the nickname, contents and date texts. Reset nulls the same four
 * fields.
 */
package com.zalbera.isharent.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class NoticeActivity$NoticeTabAdapter$NoticeViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, NoticeActivity.NoticeTabAdapter.NoticeViewHolder target, Object source)
  {
    // Each cast must match the widget declared in the row layout, or binding throws a
    // ClassCastException.
    target.mUserAvatarImageView = ((ImageView)finder.findRequiredView(source, R.id.img_notice_item_user_avatar, "field 'mUserAvatarImageView'"));
    target.mUserNickNameTextView = ((TextView)finder.findRequiredView(source, R.id.text_notice_item_user_name, "field 'mUserNickNameTextView'"));
    target.mContentsTextView = ((TextView)finder.findRequiredView(source, R.id.text_notice_item_contents, "field 'mContentsTextView'"));
    target.mDateTextView = ((TextView)finder.findRequiredView(source, R.id.text_notice_item_date, "field 'mDateTextView'"));
  }

  public static void reset(NoticeActivity.NoticeTabAdapter.NoticeViewHolder target)
  {
    target.mUserAvatarImageView = null;
    target.mUserNickNameTextView = null;
    target.mContentsTextView = null;
    target.mDateTextView = null;
  }
}
