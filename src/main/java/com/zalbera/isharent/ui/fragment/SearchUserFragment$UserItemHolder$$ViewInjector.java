/*
 * Finds a user row's avatar image, nickname text and item-count text by id, casting each to its
 * widget type, and stores them on the row holder.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SearchUserFragment$UserItemHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchUserFragment.UserItemHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_user_nickname, "field 'nickname'");
    target.nickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_user_item_count, "field 'itemCount'");
    target.itemCount = (TextView) view;
  }

  /**
   * Reset drops all three view references by setting them to null.
   */
  public static void reset(SearchUserFragment.UserItemHolder target) {
    target.avatar = null;
    target.nickname = null;
    target.itemCount = null;
  }
}
