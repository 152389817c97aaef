/*
 * Binds the five tappable text views of the item-request screen to the activity's fields and
 * routes each view's click to a matching activity method. inject runs the base activity's binding
 * first. It then looks each view up by id as a required view, casts it to TextView, stores it in
 * the field and attaches a click listener. reset undoes this in the same order: base bindings
 * first, then the same five fields set to null.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class PubItemRequestActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PubItemRequestActivity target, Object source) {
    // The base-class bindings are applied before the subclass fields, and reset clears them in the
    // same order.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The description string names the field and method that need this id, and the finder uses it
    // when the view is missing. The one view object then gets both the field assignment and the
    // click listener.
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTvTitle' and method 'onInputTitleClick'");
    target.mTvTitle = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The clicked view argument is ignored, and each listener calls one no-argument method
          // on the activity.
          target.onInputTitleClick();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'mTvTag' and method 'onTagClick'");
    target.mTvTag = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onTagClick();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.tv_rent_time, "field 'mTvRentTime' and method 'showSelectMaxRentTimeDialog'");
    target.mTvRentTime = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.showSelectMaxRentTimeDialog();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.tv_address, "field 'mTvAddress' and method 'onChooseLocationClick'");
    target.mTvAddress = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onChooseLocationClick();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.tv_message_for_owner, "field 'mTvMessage' and method 'onInputMessageToOwnerClick'");
    target.mTvMessage = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onInputMessageToOwnerClick();
        }
      }
    );
  }

  /**
   * After reset the five fields hold null, so activity code that reads them must not run until
   * inject is called again.
   */
  public static void reset(PubItemRequestActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mTvTitle = null;
    target.mTvTag = null;
    target.mTvRentTime = null;
    target.mTvAddress = null;
    target.mTvMessage = null;
  }
}
