/*
 * Binds the seven views of the recommended-item row to its holder and unbinds them. inject looks
 * up each id in the source in turn and assigns the result to the matching field. It casts every
 * view except the container, which stays a plain View. reset nulls the same seven fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class HomeFragment$HomeTabAdapter$RecommendItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment.HomeTabAdapter.RecommendItemViewHolder target, Object source) {
    View view;
    // The container is kept as a plain View because the adapter only sets a click listener on it.
    view = finder.findRequiredView(source, R.id.ll_container_item_basic, "field 'mLLContainerItemBasic'");
    target.mLLContainerItemBasic = view;
    view = finder.findRequiredView(source, R.id.sriv_item_basic_image_cover, "field 'mSrivImageCover'");
    target.mSrivImageCover = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_deposit_value, "field 'mTvDepositValue'");
    target.mTvDepositValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_distance_value, "field 'mTvDistanceValue'");
    target.mTvDistanceValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_from_tag_name, "field 'mTvFromTagName'");
    target.mTvFromTagName = (TextView) view;
    // The change-one control is declared as a TextView in the layout, so it is cast to TextView
    // and not to a button type.
    view = finder.findRequiredView(source, R.id.btn_change_one, "field 'mBtnChangeOne'");
    target.mBtnChangeOne = (TextView) view;
  }

  /**
   * Only the fields are cleared; the views themselves and any listeners set on them are left as
   * they are.
   */
  public static void reset(HomeFragment.HomeTabAdapter.RecommendItemViewHolder target) {
    target.mLLContainerItemBasic = null;
    target.mSrivImageCover = null;
    target.mTvTitle = null;
    target.mTvDepositValue = null;
    target.mTvDistanceValue = null;
    target.mTvFromTagName = null;
    target.mBtnChangeOne = null;
  }
}
