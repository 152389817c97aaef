/*
 * Binds the message fragment's list and not-logged-in container to their views in a given source,
 * and wires the login-or-register button so a tap calls onLoginOrRegClick; reset clears the two
 * view fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_message, "field 'mRVMessage'");
    target.mRVMessage = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.ll_container_not_login, "field 'mContainerNotLogin'");
    target.mContainerNotLogin = view;
    // The button is looked up only to attach the click listener, so no field holds it and reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_login_or_reg, "method 'onLoginOrRegClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onLoginOrRegClick();
        }
      });
  }

  public static void reset(MessageFragment target) {
    target.mRVMessage = null;
    target.mContainerNotLogin = null;
  }
}
