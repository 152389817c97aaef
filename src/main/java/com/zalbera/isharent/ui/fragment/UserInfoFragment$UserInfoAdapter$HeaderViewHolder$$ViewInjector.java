/*
 * Binds the profile header row's twelve views to the fields of HeaderViewHolder and clears them.
 * inject looks up each id in source as a required view, so a missing id fails with the quoted
 * field name, and casts the view to the field's type; reset nulls the same twelve fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.InterestTagContainer;

public class UserInfoFragment$UserInfoAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserInfoFragment.UserInfoAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mAvatarImageView'");
    target.mAvatarImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_sex, "field 'mSexImageView'");
    target.mSexImageView = (ImageView) view;
    // Container views are stored as plain View without a cast, since the fragment uses only View
    // methods on them: visibility, padding and click listeners.
    view = finder.findRequiredView(source, R.id.rl_container_credit, "field 'mCreditContainerView'");
    target.mCreditContainerView = view;
    view = finder.findRequiredView(source, R.id.tv_credit_value, "field 'mCreditValueTextView'");
    target.mCreditValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_container_recommend, "field 'mRecommendContainerView'");
    target.mRecommendContainerView = view;
    view = finder.findRequiredView(source, R.id.tv_recommend_value, "field 'mRecommendValueTextView'");
    target.mRecommendValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_send_direct_message, "field 'mSendDirectMessageButton'");
    target.mSendDirectMessageButton = (Button) view;
    view = finder.findRequiredView(source, R.id.ll_container_signature, "field 'mSignatureContainerView'");
    target.mSignatureContainerView = view;
    view = finder.findRequiredView(source, R.id.tv_signature, "field 'mSignatureTextView'");
    target.mSignatureTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_container_user_interest, "field 'mLLContainerUserInterest'");
    target.mLLContainerUserInterest = view;
    // The tag view is cast to InterestTagContainer, so the layout element at this id must be of
    // that type or the cast fails here.
    view = finder.findRequiredView(source, R.id.itc_user_info, "field 'mItcUserInfo'");
    target.mItcUserInfo = (InterestTagContainer) view;
    view = finder.findRequiredView(source, R.id.tv_tap_to_modify, "field 'mTvTapToModify'");
    target.mTvTapToModify = (TextView) view;
  }

  /**
   * Clears every field inject set, so the holder no longer keeps references to the header's views.
   */
  public static void reset(UserInfoFragment.UserInfoAdapter.HeaderViewHolder target) {
    target.mAvatarImageView = null;
    target.mSexImageView = null;
    target.mCreditContainerView = null;
    target.mCreditValueTextView = null;
    target.mRecommendContainerView = null;
    target.mRecommendValueTextView = null;
    target.mSendDirectMessageButton = null;
    target.mSignatureContainerView = null;
    target.mSignatureTextView = null;
    target.mLLContainerUserInterest = null;
    target.mItcUserInfo = null;
    target.mTvTapToModify = null;
  }
}
