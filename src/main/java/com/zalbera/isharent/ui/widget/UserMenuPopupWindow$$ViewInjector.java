/*
 * Binds the popup menu's views to the nine fields of a UserMenuPopupWindow and clears them again.
 * inject looks each layout id up in the given source through the Finder and stores the result in
 * the matching field, casting to TextView or ImageView where the field type needs it. reset sets
 * the same nine fields back to null. The popup calls inject right after inflating its layout, so
 * every id must exist in that layout.
 */
package com.zalbera.isharent.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserMenuPopupWindow$$ViewInjector {
  /**
   * If an id is missing, findRequiredView fails, and the quoted field name shows which binding
   * failed.
   */
  public static void inject(ButterKnife.Finder finder, final UserMenuPopupWindow target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_container_user_pannel, "field 'mPopwinUserPannelView'");
    target.mPopwinUserPannelView = view;
    view = finder.findRequiredView(source, R.id.popwin_menu_user_item, "field 'mPopwinUserItemView'");
    target.mPopwinUserItemView = view;
    view = finder.findRequiredView(source, R.id.popwin_menu_user_settings, "field 'mPopwinUserSettingView'");
    target.mPopwinUserSettingView = view;
    view = finder.findRequiredView(source, R.id.rl_container_user_info, "field 'mContainerUserInfo'");
    target.mContainerUserInfo = view;
    view = finder.findRequiredView(source, R.id.rl_container_login_or_reg, "field 'mContainerLoginOrReg'");
    target.mContainerLoginOrReg = view;
    view = finder.findRequiredView(source, R.id.text_user_nickname, "field 'mTextUserNickname'");
    // The cast is checked only at run time, so a view of another class under this id throws
    // ClassCastException here.
    target.mTextUserNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_user_credit_score, "field 'mTextUserCreditScore'");
    target.mTextUserCreditScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_user_menu_item_count, "field 'mTextUserItemCount'");
    target.mTextUserItemCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mImageUserAvatar'");
    target.mImageUserAvatar = (ImageView) view;
  }

  public static void reset(UserMenuPopupWindow target) {
    target.mPopwinUserPannelView = null;
    target.mPopwinUserItemView = null;
    target.mPopwinUserSettingView = null;
    target.mContainerUserInfo = null;
    target.mContainerLoginOrReg = null;
    target.mTextUserNickname = null;
    target.mTextUserCreditScore = null;
    target.mTextUserItemCount = null;
    target.mImageUserAvatar = null;
  }
}
