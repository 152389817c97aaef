/*
 * Binds the header row: inject looks up the owner's avatar, nickname, description, tags and
 * discussion-label views in the source in that order, casts each to its field's type and stores
 * it, and reset nulls the same five fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class ItemIntroduceFragment$ItemIntroduceAdapter$HeaderViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.HeaderViewHolder target, Object source)
  {
    View view;
    // The avatar is cast to RoundedImageView, so the layout must use that class for this id or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.img_item_introduce_basic_user_avatar, "field 'mUserAvatarImageView'");
    target.mUserAvatarImageView = ((RoundedImageView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_basic_user_nickname, "field 'mUserNicknameTextView'");
    target.mUserNicknameTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_basic_description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_tags, "field 'mTagsTextView'");
    target.mTagsTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.text_item_introduce_discussion_label, "field 'mDiscussionLabelTextView'");
    target.mDiscussionLabelTextView = ((TextView)view);
  }

  /**
   * Only the references are cleared; the views themselves are left untouched.
   */
  public static void reset(com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.HeaderViewHolder target)
  {
    target.mUserAvatarImageView = null;
    target.mUserNicknameTextView = null;
    target.mDescriptionTextView = null;
    target.mTagsTextView = null;
    target.mDiscussionLabelTextView = null;
  }
}
