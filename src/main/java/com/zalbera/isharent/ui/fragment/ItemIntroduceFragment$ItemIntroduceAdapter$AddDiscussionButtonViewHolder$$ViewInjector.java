/*
 * Binds the add-discussion row: inject finds the required btn_item_introduce_add_discussion view
 * in the source, casts it to Button and stores it in mAddDiscussionButton, and reset nulls that
 * field.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ItemIntroduceFragment$ItemIntroduceAdapter$AddDiscussionButtonViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.AddDiscussionButtonViewHolder target, Object source)
  {
    View view;
    // Because the view is required, a layout without this id stops injection here instead of
    // leaving the button null.
    view = finder.findRequiredView(source, R.id.btn_item_introduce_add_discussion, "field 'mAddDiscussionButton'");
    target.mAddDiscussionButton = ((Button)view);
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.AddDiscussionButtonViewHolder target)
  {
    target.mAddDiscussionButton = null;
  }
}
