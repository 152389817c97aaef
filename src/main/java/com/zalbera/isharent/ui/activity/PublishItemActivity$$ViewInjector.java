/*
 * Binds the publish screen's views and click handlers to a PublishItemActivity, and later clears
 * them again. inject first runs the base-class binding, then looks up each required view by id
 * through the finder and stores it in the matching activity field. For the seven text rows it also
 * attaches a click listener that forwards straight to the activity's handler method; the picture
 * grid is stored with no listener. reset mirrors inject: it calls the base reset, then nulls every
 * field inject assigned.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSGridView;

public class PublishItemActivity$$ViewInjector {
  /**
   * Each description string names the field and method being bound; the finder uses it in the
   * error it raises when a required view is absent from source, so a layout missing any of these
   * ids fails here rather than later with a null field.
   */
  public static void inject(ButterKnife.Finder finder, final PublishItemActivity target, Object source) {
    // Base-class views are bound before this class's own fields, so the activity's shared views
    // are in place when its handlers first run.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.text_publish_item_name, "field 'mNameTextView' and method 'onNameClick'");
    target.mNameTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The anonymous listener captures the final target, so each click calls the handler on
          // the activity that was injected, not on source.
          target.onNameClick();
        }
      });
    // The grid only needs the field; taps on its cells are handled by the adapter the activity
    // installs.
    target.mPictureGridView = (JSGridView) finder.findRequiredView(source, R.id.gridview_publish_item_picture, "field 'mPictureGridView'");
    view = finder.findRequiredView(source, R.id.text_publish_item_description, "field 'mDescriptionTextView' and method 'onDescriptionClick'");
    target.mDescriptionTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onDescriptionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_publish_item_location, "field 'mLocationTextView' and method 'onLocationClick'");
    target.mLocationTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_publish_item_deposit, "field 'mDepositTextView' and method 'onDepositClick'");
    target.mDepositTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onDepositClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_publish_item_rent_time, "field 'mRentTimeTextView' and method 'onRentTimeClick'");
    target.mRentTimeTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRentTimeClick();
        }
      });
    // The delivery-type row forwards to onRentTypeClick, whose name differs from the field name.
    view = finder.findRequiredView(source, R.id.text_publish_item_delivery_type, "field 'mDeliveryTypeTextView' and method 'onRentTypeClick'");
    target.mDeliveryTypeTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRentTypeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_publish_item_tag, "field 'mTagTextView' and method 'onTagClick'");
    target.mTagTextView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onTagClick();
        }
      });
  }

  /**
   * Call after the activity is done with its views, so the fields stop holding references to them;
   * it covers exactly the fields inject set.
   */
  public static void reset(PublishItemActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mNameTextView = null;
    target.mPictureGridView = null;
    target.mDescriptionTextView = null;
    target.mLocationTextView = null;
    target.mDepositTextView = null;
    target.mRentTimeTextView = null;
    target.mDeliveryTypeTextView = null;
    target.mTagTextView = null;
  }
}
