/*
 * Binds the item detail screen's layout views to ItemDetailActivity's fields and connects click
 * listeners to its handler methods. inject first lets the base activity's injector bind its own
 * views. It then looks up each id in the source, casts the view to the field's type and stores it.
 * Views that have handlers get an anonymous listener that calls the target method and ignores the
 * clicked view. reset clears the same fields after the base reset and leaves the listeners
 * attached to the views.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSCommentEditText;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;

/**
 * Holds no state. Both methods are static and act only on the target passed in.
 */
public class ItemDetailActivity$$ViewInjector {
  /**
   * When this is reached through ButterKnife.inject(this) in the activity, source is the activity
   * itself and finder looks views up in its content.
   */
  public static void inject(ButterKnife.Finder finder, final ItemDetailActivity target, Object source) {
    // Runs first so the fields declared in the base activity are bound before this screen's own
    // fields. reset follows the same order.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The third argument names the field, and the handler where there is one, for the lookup's
    // error message when the id is missing. The cast on the next line throws ClassCastException if
    // the layout holds a view of another type.
    view = finder.findRequiredView(source, R.id.root_item_detail, "field 'mRootView'");
    target.mRootView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.vp_item_gallery, "field 'mPagerItemGallery'");
    target.mPagerItemGallery = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.item_header_container, "field 'mHeaderContainerView'");
    // Fields typed as plain View need no cast. The same holds for the other View-typed fields
    // below.
    target.mHeaderContainerView = view;
    view = finder.findRequiredView(source, R.id.vp_item_detail, "field 'mPagerItemDetail'");
    target.mPagerItemDetail = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.psts_item_detail_pager_indicator, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.view_vp_cover, "field 'mViewPagerCoverView' and method 'onViewPagerCoverViewClick'");
    target.mViewPagerCoverView = view;
    // The listener captures the final target, so it keeps calling this activity instance as long
    // as the view lives. reset does not remove it.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewPagerCoverViewClick();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_item_detail_scroll, "field 'mItemDetailScrollLayout'");
    target.mItemDetailScrollLayout = (JSScrollLayout) view;
    view = finder.findRequiredView(source, R.id.rl_container_item_contents, "field 'mContentsContainerView'");
    target.mContentsContainerView = view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextTitle'");
    target.mTextTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_item_gallery_indicator, "field 'mTextGalleryIndicator'");
    target.mTextGalleryIndicator = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_item_deposit_value, "field 'mTextDeposit' and method 'onDepositValueClick'");
    target.mTextDeposit = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onDepositValueClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_anim, "field 'mAnimView'");
    target.mAnimView = view;
    view = finder.findRequiredView(source, R.id.view_mask, "field 'mMaskView'");
    target.mMaskView = view;
    view = finder.findRequiredView(source, R.id.view_content, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.imageview_item_cover_init, "field 'mImageViewInitItemCover'");
    target.mImageViewInitItemCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.item_detail_discussion_edit_container, "field 'mDiscussionEditView'");
    target.mDiscussionEditView = view;
    view = finder.findRequiredView(source, R.id.edit_item_detail_discussion_contents, "field 'mDiscussionContentsEditText'");
    target.mDiscussionContentsEditText = (JSCommentEditText) view;
    view = finder.findRequiredView(source, R.id.btn_item_detail_discussion_send, "field 'mSendDiscussionImageButton' and method 'onSendDiscussionClick'");
    target.mSendDiscussionImageButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onSendDiscussionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_item_quick_rent_tip, "field 'mViewQuickRentTips' and method 'onQuickRentClick'");
    target.mViewQuickRentTips = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onQuickRentClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rent_tip_is_not_rented_container, "field 'mRentTipIsNotRentedContainerView'");
    target.mRentTipIsNotRentedContainerView = view;
    view = finder.findRequiredView(source, R.id.btn_rent, "field 'mRentButton' and method 'onRentClick'");
    target.mRentButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRentClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rent_tip_is_rented_container, "field 'mRentTipIsRentedContainerView'");
    target.mRentTipIsRentedContainerView = view;
    view = finder.findRequiredView(source, R.id.text_rent_status, "field 'mRentStatusTextView'");
    target.mRentStatusTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_watch, "field 'mWatchButton' and method 'onWatchClick'");
    target.mWatchButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onWatchClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_watch_status, "field 'mWatchStatusTextView'");
    target.mWatchStatusTextView = (TextView) view;
    // This id is bound only for its click handler. No field is assigned, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.img_deposit_tip, "method 'onDepositTipClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onDepositTipClick();
        }
      });
  }
  /**
   * Nulls every field that inject assigned, after the base injector clears its own. The views and
   * their click listeners are left as they are.
   */
  public static void reset(ItemDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mRootView = null;
    target.mPagerItemGallery = null;
    target.mHeaderContainerView = null;
    target.mPagerItemDetail = null;
    target.mPagerSlidingTabStrip = null;
    target.mViewPagerCoverView = null;
    target.mItemDetailScrollLayout = null;
    target.mContentsContainerView = null;
    target.mTextTitle = null;
    target.mTextGalleryIndicator = null;
    target.mTextDeposit = null;
    target.mAnimView = null;
    target.mMaskView = null;
    target.mContentView = null;
    target.mImageViewInitItemCover = null;
    target.mDiscussionEditView = null;
    target.mDiscussionContentsEditText = null;
    target.mSendDiscussionImageButton = null;
    target.mViewQuickRentTips = null;
    target.mRentTipIsNotRentedContainerView = null;
    target.mRentButton = null;
    target.mRentTipIsRentedContainerView = null;
    target.mRentStatusTextView = null;
    target.mWatchButton = null;
    target.mWatchStatusTextView = null;
  }
}
