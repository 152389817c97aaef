/*
 * Lets the user crop an image, then writes the result to a file path supplied by the caller.
 * onCreate reads the intent's data URI and the image_file_path extra. initViews loads the image
 * from the URI if present, else from the path, scaled to the screen, and applies the rotation
 * BitmapUtils reports. onConfirmClick resizes the crop and saves it over that path, setting
 * RESULT_OK only when the save succeeds. Each handled failure shows the same error notice and
 * finishes.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.edmodo.cropper.CropImageView;
import com.zalbera.isharent.R;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.FileUtils;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 图片裁剪Activity。
 */
public class ImageCropperActivity extends AppCompatActivity {

	
	@InjectView(R.id.cropper_image)
	CropImageView mCropImageView;

	/**
	 * When set, this URI is the read source, but mImageFilePath is still required as the write
	 * target. initViews gives up if the path is null, even when a URI exists.
	 */
	private Uri mImageFileUri;
	private String mImageFilePath;

	@OnClick(R.id.btn_cropper_image_confirm)
	public void onConfirmClick() {
		if (mImageFilePath != null) {
			Bitmap bitmap = null;
			try {
				// The crop goes through resizeBitmap with 960 by 960 limits. A caught error closes
				// the screen at once with the default cancelled result.
				bitmap = BitmapUtils.resizeBitmap(mCropImageView.getCroppedImage(), 960, 960);
			} catch (NullPointerException | OutOfMemoryError | IllegalArgumentException e) {
				e.printStackTrace();
				UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
				finish();
				return;
			}
			// RESULT_OK is set only when a bitmap came back and saving it succeeded. Otherwise the
			// caller gets the default cancelled result once finish runs.
			if (bitmap != null && FileUtils.saveBitmap2File(bitmap, mImageFilePath)) {
				setResult(Activity.RESULT_OK);
			} else {
				UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
			}
		} else {
			UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
		}
		// Reached after success and after every failure that did not throw, so pressing confirm
		// always closes the screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_cropper);
		ButterKnife.inject(this);

		mImageFileUri = getIntent().getData();
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			mImageFilePath = bundle.getString("image_file_path");
		}

		initViews();
	}

	 @Override
     protected void onResume() {
         super.onResume();
         MobclickAgent.onResume(this);
     }
     
     @Override
     protected void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
     }
	
	private void initViews() {

		if (mImageFilePath != null) {
			Bitmap targetBitmap = null;
			// 旋转图片的角度！
			int degree = 0;

			// The URI branch reads through a content resolver and can throw IOException, which
			// closes the screen. The file branch reads the path directly and has no checked
			// exception to handle.
			if (mImageFileUri != null) {
				try {
					targetBitmap = BitmapUtils.getBitmapFromUriWithRequiredSize(this,
							mImageFileUri, ScreenUtils.getScreenWidthAsPx(),
							ScreenUtils.getScreenHeightAsPxWithoutStatusBar());

					degree = BitmapUtils.getBitmapDegree(getContentResolver(),
							mImageFileUri);

				} catch (IOException e) {
					e.printStackTrace();
					UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
					finish();
					return;
				}

			} else {
				targetBitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(mImageFilePath,
						ScreenUtils.getScreenWidthAsPx(),
						ScreenUtils.getScreenHeightAsPxWithoutStatusBar());

				degree = BitmapUtils.getBitmapDegree(mImageFilePath);
			}

			if (targetBitmap != null) {
				mCropImageView.setImageBitmap(targetBitmap);

				// Rotation is applied after the bitmap is set on the view; a degree of 0 skips the
				// call.
				if (degree != 0) {
					mCropImageView.rotateImage(degree);
				}

			} else {
				UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
				finish();
			}

		} else {
			UiNoticeUtils.notifyErrorInfo(this,getString(R.string.error_occurs_exception_please_re_choose_image));
			finish();
		}

	}
	
	

}
