/*
 * Fills the six order-card views of an incoming order row holder, after the base injector has set
 * the avatar and time fields. reset mirrors this order. The order handlers later read these fields
 * to decide what the card shows.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageLeftOrderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageLeftOrderViewHolder target, Object source) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // Every lookup is required, so the incoming order layout must contain all six ids as well as
    // the base ids.
    view = finder.findRequiredView(source, R.id.text_order_sys_tips, "field 'textOrderSysTips'");
    target.textOrderSysTips = (TextView) view;
    // layoutOrderCard and orderCardContainer are stored as plain Views with no cast. The adapter
    // and the order handlers only toggle their visibility, or treat them as generic views.
    view = finder.findRequiredView(source, R.id.layout_order_msg, "field 'layoutOrderCard'");
    target.layoutOrderCard = view;
    view = finder.findRequiredView(source, R.id.text_order_status_desc, "field 'textOrderStatusDesc'");
    target.textOrderStatusDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_order_item, "field 'textOrderItem'");
    target.textOrderItem = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_order_status_guide, "field 'textOrderStatusGuide'");
    target.textOrderStatusGuide = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_chat_order_card_container, "field 'orderCardContainer'");
    target.orderCardContainer = view;
  }

  /**
   * Base fields are cleared first, then each order field, so that no view reference stays on a
   * detached holder.
   */
  public static void reset(ChatMessageAdapter.ChattingMessageLeftOrderViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.textOrderSysTips = null;
    target.layoutOrderCard = null;
    target.textOrderStatusDesc = null;
    target.textOrderItem = null;
    target.textOrderStatusGuide = null;
    target.orderCardContainer = null;
  }
}
