/*
 * Binds the reply screen's views to the activity's fields. It looks each one up by id in the given
 * source, casts it to the field's type, and wires the cover view and send button clicks to the
 * activity's handlers. inject runs the base activity's binding first. reset clears the same four
 * fields after the base reset, so the activity no longer holds those views.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ReplyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.ReplyActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field, and the handler where there is one, in that failure.
    view = finder.findRequiredView(source, R.id.rv_sc_reply, "field 'mRecyclerView'");
    target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.view_rv_cover, "field 'mRecyclerViewCoverView' and method 'onViewPagerCoverClick'");
    target.mRecyclerViewCoverView = view;
    // The anonymous listener captures target, which is why the parameter is final, and it ignores
    // the clicked view p0.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewPagerCoverClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_reply_contents, "field 'mReplyContentsEditText'");
    target.mReplyContentsEditText = (com.zalbera.isharent.ui.widget.JSCommentEditText) view;
    view = finder.findRequiredView(source, R.id.img_btn_reply_send, "field 'mSendImageButton' and method 'onSendClick'");
    target.mSendImageButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onSendClick();
        }
      });
  }

  public static void reset(com.zalbera.isharent.ui.activity.ReplyActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mRecyclerView = null;
    target.mRecyclerViewCoverView = null;
    target.mReplyContentsEditText = null;
    target.mSendImageButton = null;
  }
}
