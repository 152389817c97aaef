/*
 * Binds the views of ReceiveRequestPushDetailActivity to its package-private fields through
 * ButterKnife. inject looks up each layout id in the given source and casts the view into the
 * matching field. reset clears the same nine fields to null. inject has to run after the layout is
 * set, and reset undoes it for the same target.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class ReceiveRequestPushDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with the quoted field description if the id is absent from
   * source, so a layout missing any of these nine views stops injection at that view. Each cast
   * must match the widget type declared in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final ReceiveRequestPushDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mRivUserAvatar'");
    target.mRivUserAvatar = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_who_request_borrow, "field 'mTvWhoRequestBorrow'");
    target.mTvWhoRequestBorrow = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_request_title, "field 'mTvRequestTitle'");
    target.mTvRequestTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_request_description, "field 'mTvRequestDescription'");
    target.mTvRequestDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_request_from_and_distance, "field 'mTvRequestFromAndDistance'");
    target.mTvRequestFromAndDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_do_not_receive_request_push, "field 'mTvDoNotReceiveRequestPush'");
    target.mTvDoNotReceiveRequestPush = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_can_not_help, "field 'mBtnCanNotHelp'");
    target.mBtnCanNotHelp = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_i_have, "field 'mBtnIHave'");
    target.mBtnIHave = (Button) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  /**
   * Nulls every field that inject assigned, so the target no longer holds references to the view
   * tree.
   */
  public static void reset(ReceiveRequestPushDetailActivity target) {
    target.mRivUserAvatar = null;
    target.mTvWhoRequestBorrow = null;
    target.mTvRequestTitle = null;
    target.mTvRequestDescription = null;
    target.mTvRequestFromAndDistance = null;
    target.mTvDoNotReceiveRequestPush = null;
    target.mBtnCanNotHelp = null;
    target.mBtnIHave = null;
    target.mLoadingAnimView = null;
  }
}
