/*
 * Binds a discussion row: inject looks up the author avatar, nickname, date and contents views in
 * the source, casts each to its field's type and stores it, and reset nulls the same four fields.
 * Each lookup is required and carries the field's name, which the finder can report when a view is
 * missing.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class ItemIntroduceFragment$ItemIntroduceAdapter$DiscussionViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.DiscussionViewHolder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.img_item_introduce_discussion_user_avatar, "field 'mDiscussionUserAvatarImageView'");
    target.mDiscussionUserAvatarImageView = ((RoundedImageView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_discussion_user_nickname, "field 'mDiscussionUserNicknameTextView'");
    target.mDiscussionUserNicknameTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_discussion_date, "field 'mDiscussionDateTextView'");
    target.mDiscussionDateTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_discussion_contents, "field 'mDiscussionContentsTextView'");
    target.mDiscussionContentsTextView = ((TextView)view);
  }

  /**
   * Clearing the references lets the holder drop the row's views; only these four fields are
   * touched.
   */
  public static void reset(com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.DiscussionViewHolder target)
  {
    target.mDiscussionUserAvatarImageView = null;
    target.mDiscussionUserNicknameTextView = null;
    target.mDiscussionDateTextView = null;
    target.mDiscussionContentsTextView = null;
  }
}
