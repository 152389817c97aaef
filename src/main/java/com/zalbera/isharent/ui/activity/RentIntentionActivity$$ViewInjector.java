/*
 * Binds the RentIntentionActivity view fields by resource id from the given source and routes
 * clicks on the deposit label image to onDepositImgLabelClick. reset clears the same fields, and
 * both methods handle the BaseActivity bindings before their own.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RentIntentionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentIntentionActivity target, Object source) {
    // The inherited BaseActivity bindings are applied first, so the base class's fields are ready
    // before this class's own lookups run.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted description
    // names the member that needed it.
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mItemTitleTextView'");
    target.mItemTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_owner_or_renter_nickname, "field 'mOwnerNickNameTextView'");
    target.mOwnerNickNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_deposit_value, "field 'mDepositValueTextView'");
    target.mDepositValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_max_rent_period_value, "field 'mMaxRentTextView'");
    target.mMaxRentTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_rent_intention, "field 'mEditText'");
    target.mEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
    // This view is not kept in a field; it is looked up only to attach the click listener.
    view = finder.findRequiredView(source, R.id.img_deposit_label, "method 'onDepositImgLabelClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onDepositImgLabelClick();
        }
      });
  }

  /**
   * Only the stored fields are set back to null; the click listener on the deposit label image is
   * left in place.
   */
  public static void reset(RentIntentionActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mItemTitleTextView = null;
    target.mOwnerNickNameTextView = null;
    target.mDepositValueTextView = null;
    target.mMaxRentTextView = null;
    target.mEditText = null;
    target.mLoadingAnimView = null;
  }
}
