/*
 * Binds the crop view into ImageCropperActivity and routes clicks on the confirm button to
 * onConfirmClick. There is no BaseActivity step, since the target extends AppCompatActivity
 * directly.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.zalbera.isharent.R;

public class ImageCropperActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageCropperActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cropper_image, "field 'mCropImageView'");
    target.mCropImageView = (CropImageView) view;
    view = finder.findRequiredView(source, R.id.btn_cropper_image_confirm, "method 'onConfirmClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onConfirmClick();
        }
      });
  }

  /**
   * Only the crop view field is cleared; the confirm button keeps its click listener.
   */
  public static void reset(ImageCropperActivity target) {
    target.mCropImageView = null;
  }
}
