/*
 * Binds the chat screen's views from an inflated layout into a ChatFragment's fields and connects
 * two click handlers to its methods. inject looks each id up through the finder, which fails with
 * the given description when the view is absent. It then casts the view to the field's type and
 * stores it. reset later nulls the same six fields so the fragment stops holding on to those
 * views.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.ResizeAwareLayout;
import com.zalbera.isharent.ui.widget.TouchAwareRecycleView;

public class ChatFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_chat_root, "field 'mRootLayout'");
    target.mRootLayout = (ResizeAwareLayout) view;
    view = finder.findRequiredView(source, R.id.rv_chat_msg_list, "field 'mRecyclerViewChatMessage'");
    target.mRecyclerViewChatMessage = (TouchAwareRecycleView) view;
    view = finder.findRequiredView(source, R.id.chatTextLayout, "field 'mViewTextInputLayout'");
    target.mViewTextInputLayout = view;
    // The send button both fills mBtnSend and forwards each click to clickToSendText, ignoring the
    // clicked view.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'mBtnSend' and method 'clickToSendText'");
    target.mBtnSend = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.clickToSendText();
        }
      });
    view = finder.findRequiredView(source, R.id.text_chat_input, "field 'mTextInput'");
    target.mTextInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_chat_status, "field 'mTextChatStatus'");
    target.mTextChatStatus = (TextView) view;
    // The image-choice button only gets a click handler and no field keeps it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_to_choose_image, "method 'clickToChooseImageToSend'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.clickToChooseImageToSend();
        }
      });
  }

  public static void reset(ChatFragment target) {
    target.mRootLayout = null;
    target.mRecyclerViewChatMessage = null;
    target.mViewTextInputLayout = null;
    target.mBtnSend = null;
    target.mTextInput = null;
    target.mTextChatStatus = null;
  }
}
