/*
 * Binds SettingActivity's fields and click handlers to views in a layout that must already be
 * attached to the source. inject first runs BaseActivity's binding, then looks up each id with
 * findRequiredView, stores seven views in the target's fields and attaches one OnClickListener per
 * handled id that forwards to the matching target method. The two checkboxes get both a field and
 * a listener, while ten more ids get only a listener. reset undoes the field side, through
 * BaseActivity's reset first and then by nulling this class's seven fields.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SettingActivity$$ViewInjector {
  /**
   * Every lookup is required: if the layout lacks an id, findRequiredView throws, and the quoted
   * description names the field or method that needed that view. The one view variable is reused
   * for each lookup, so each cast and listener must follow its own lookup before the next one
   * overwrites it.
   */
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    // Binds inherited fields before this class's own, so the base class's views are set first.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    view = finder.findRequiredView(source, R.id.ll_container_account_contents_login, "field 'mLLContainerAccountContentsLogin'");
    target.mLLContainerAccountContentsLogin = view;
    view = finder.findRequiredView(source, R.id.ll_container_account_contents_not_login, "field 'mLLContainerAccountContentsNotLogin'");
    target.mLLContainerAccountContentsNotLogin = view;
    view = finder.findRequiredView(source, R.id.ll_container_message, "field 'mLLContainerMessage'");
    target.mLLContainerMessage = view;
    view = finder.findRequiredView(source, R.id.cb_accept_nearby_request, "field 'mCbAcceptNearbyRequest' and method 'onAcceptNearbyRequestCbClick'");
    // The cast fails at run time if this id maps to something other than a CheckBox in the layout.
    target.mCbAcceptNearbyRequest = (CheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          // p0 is the clicked view, the same checkbox found above; the cast restores the type the
          // handler takes. A CheckBox flips its checked state before its click listener runs, so
          // the handler reads the new state.
          target.onAcceptNearbyRequestCbClick((CheckBox) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cb_accept_same_interest_request, "field 'mCbAcceptSameInterestRequest' and method 'onAcceptSameInterestRequest'");
    target.mCbAcceptSameInterestRequest = (CheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onAcceptSameInterestRequest((CheckBox) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_cache_size, "field 'mCacheSizeTextView'");
    target.mCacheSizeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_container_feedback_to_zalbera, "field 'mLLContainerFeedBackToZalbera'");
    target.mLLContainerFeedBackToZalbera = view;
    // No field is kept for this id or the ids after it; each such view is reached only through the
    // listener it now holds.
    view = finder.findRequiredView(source, R.id.btn_login_or_reg, "method 'onLoginOrRegClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onLoginOrRegClick();
        }
      });
    view = finder.findRequiredView(source, R.id.about_zalbera_container, "method 'onAboutZalberaClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onAboutZalberaClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_change_password, "method 'onChangePasswordClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onChangePasswordClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_accept_nearby_request, "method 'onAcceptNearbyRequestTvClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onAcceptNearbyRequestTvClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_accept_same_interest_request, "method 'onAcceptSameInterestRequestTvClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onAcceptSameInterestRequestTvClick();
        }
      });
    view = finder.findRequiredView(source, R.id.clear_cache_container, "method 'onClearCacheClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClearCacheClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_logout, "method 'onLogoutClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onLogoutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.action_show_zalbera_wechat_account, "method 'onShowZalberaWeChatClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onShowZalberaWeChatClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_feedback, "method 'onSendFeedbackClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onSendFeedbackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_force_update, "method 'onCheckUpdateClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onCheckUpdateClick();
        }
      });
  }

  /**
   * Clears fields only; the listeners set in inject stay on their views and still point at target.
   */
  public static void reset(SettingActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mLLContainerAccountContentsLogin = null;
    target.mLLContainerAccountContentsNotLogin = null;
    target.mLLContainerMessage = null;
    target.mCbAcceptNearbyRequest = null;
    target.mCbAcceptSameInterestRequest = null;
    target.mCacheSizeTextView = null;
    target.mLLContainerFeedBackToZalbera = null;
  }
}
