/*
 * Binds the views of the RequestBorrowDetailActivity layout to that activity's fields and attaches
 * four click handlers, then clears those fields again on reset. inject first lets
 * BaseActivity$$ViewInjector bind the inherited fields. It then looks up each id in source through
 * the finder, casting wherever the field type is narrower than View. Each click listener forwards
 * the tap to a method on the activity. reset mirrors inject by running the base reset and then
 * nulling every field that inject set.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSCommentEditText;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.makeramen.RoundedImageView;

public class RequestBorrowDetailActivity$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so a missing id makes the finder fail instead of
   * leaving a field null. The last string argument names the field or method that needed the view,
   * for that failure's message. The base injector runs first, so superclass fields are set before
   * this class's own.
   */
  public static void inject(ButterKnife.Finder finder, final RequestBorrowDetailActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    // A single scratch reference, reused for each view that gets a click listener, whether or not
    // it is also stored in a field.
    View view;
    target.mContentView = finder.findRequiredView(source, R.id.view_request_borrow_detail_content, "field 'mContentView'");
    target.mJSScrollLayout = (JSScrollLayout) finder.findRequiredView(source, R.id.layout_request_borrow_detail_scroll, "field 'mJSScrollLayout'");
    target.mHeaderContainerView = finder.findRequiredView(source, R.id.request_borrow_detail_header_container, "field 'mHeaderContainerView'");
    target.mHeaderAvatarImageView = (RoundedImageView) finder.findRequiredView(source, R.id.img_request_borrow_detail_header_user_avatar, "field 'mHeaderAvatarImageView'");
    target.mHeaderNickNameTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_user_nickname, "field 'mHeaderNickNameTextView'");
    target.mHeaderPublishTimeTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_publish_time, "field 'mHeaderPublishTimeTextView'");
    target.mHeaderItemNameTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_item_name, "field 'mHeaderItemNameTextView'");
    target.mHeaderItemDescriptionTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_item_description, "field 'mHeaderItemDescriptionTextView'");
    target.mHeaderTimePeriodTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_time_period, "field 'mHeaderTimePeriodTextView'");
    target.mHeaderLocationTextView = (TextView) finder.findRequiredView(source, R.id.text_request_borrow_detail_header_location, "field 'mHeaderLocationTextView'");
    target.mContentsContainerView = finder.findRequiredView(source, R.id.request_borrow_detail_contents_container, "field 'mContentsContainerView'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) finder.findRequiredView(source, R.id.psts_request_borrow_detail_pager_indicator, "field 'mPagerSlidingTabStrip'");
    target.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.vp_request_borrow_detail, "field 'mViewPager'");
    // The cover view is both stored and made clickable, and a tap closes the reply editor through
    // onViewPagerCoverClick.
    view = finder.findRequiredView(source, R.id.view_vp_cover, "field 'mViewPagerCoverView' and method 'onViewPagerCoverClick'");
    target.mViewPagerCoverView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        // Each listener captures the final target, so it keeps calling that same activity instance
        // for as long as the view holds the listener.
        @Override
        public void onClick(
          View v
        ) {
          target.onViewPagerCoverClick();
        }
      });
    target.mReplyContainerView = finder.findRequiredView(source, R.id.reply_container, "field 'mReplyContainerView'");
    target.mIHaveContainerView = finder.findRequiredView(source, R.id.request_borrow_detail_i_have_container, "field 'mIHaveContainerView'");
    target.mReplyContentsEditText = (JSCommentEditText) finder.findRequiredView(source, R.id.edit_reply_contents, "field 'mReplyContentsEditText'");
    view = finder.findRequiredView(source, R.id.img_btn_reply_send, "field 'mSendImageButton' and method 'onSendClick'");
    target.mSendImageButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onSendClick();
        }
      });
    // The location container and the btn_i_have button are not kept in fields; only their
    // listeners are set, which is why reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.request_borrow_detail_header_location_container, "method 'onLocationClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_i_have, "method 'onIHaveClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onIHaveClick();
        }
      });
  }

  /**
   * Clears the base fields first, then each field that inject assigned, so the activity no longer
   * refers to the views. The click listeners stay on the views and still point at target.
   */
  public static void reset(RequestBorrowDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mContentView = null;
    target.mJSScrollLayout = null;
    target.mHeaderContainerView = null;
    target.mHeaderAvatarImageView = null;
    target.mHeaderNickNameTextView = null;
    target.mHeaderPublishTimeTextView = null;
    target.mHeaderItemNameTextView = null;
    target.mHeaderItemDescriptionTextView = null;
    target.mHeaderTimePeriodTextView = null;
    target.mHeaderLocationTextView = null;
    target.mContentsContainerView = null;
    target.mPagerSlidingTabStrip = null;
    target.mViewPager = null;
    target.mViewPagerCoverView = null;
    target.mReplyContainerView = null;
    target.mIHaveContainerView = null;
    target.mReplyContentsEditText = null;
    target.mSendImageButton = null;
  }
}
