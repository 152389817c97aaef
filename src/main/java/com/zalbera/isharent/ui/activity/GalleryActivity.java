/*
 * Shows a swipeable full-screen gallery of image URLs or local file URLs, opening at a chosen
 * index. start packs the array and index into the intent; onCreate reads them back and, only when
 * extras exist, initView wires a PhotoPagerAdapter into the pager and indicator. A tap on a photo
 * closes the screen. A long press on a photo with a non-blank cache path offers a menu whose first
 * item copies that file into the gallery folder through saveImageToGallery.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.PhotoPagerAdapter;
import com.zalbera.isharent.ui.widget.CirclePagerIndicator;
import com.zalbera.isharent.ui.widget.GalleryViewPager;
import com.zalbera.isharent.util.FileUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class GalleryActivity extends BaseActivity {
	private static final String TAG = "GalleryActivity";
	
	private static final String PARAM_ORIGIN_IMAGE_URL = "origin_image";

	private static final String PARAM_SHOW_AT = "show_at";

	/**
	 * Stores the URLs and the start index under the two private keys that onCreate reads, so
	 * callers never handle the keys themselves.
	 */
	public static void start(Activity from, String[] imageUrls,
			int showPosition) {
		Intent intent = new Intent(from, GalleryActivity.class);
		intent.putExtra(PARAM_ORIGIN_IMAGE_URL, imageUrls);
		intent.putExtra(PARAM_SHOW_AT, showPosition);
		from.startActivity(intent);
	}

	/**
	 * 默认开始展示的第几幅图
	 */
	private int mShowPosition = 0;

	/**
	 * 传入的原图URL，或本地文件URL
	 */
	private String[] mOriginalImageUrls;

	@InjectView(R.id.pv_images)
	GalleryViewPager mPagerGallery;
	
	@InjectView(R.id.pi_images)
	CirclePagerIndicator mPagerIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		ButterKnife.inject(this);
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			mOriginalImageUrls = bundle.getStringArray(PARAM_ORIGIN_IMAGE_URL);
			// A missing index falls back to 0, the first image.
			mShowPosition = bundle.getInt(PARAM_SHOW_AT,0);
			
			initView();
		}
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
	
	private void initView() {
		PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(
				mOriginalImageUrls);

		mPagerGallery.setAdapter(photoPagerAdapter);
		mPagerIndicator.setViewPager(mPagerGallery);
		
		// 设定显示哪一幅图
		mPagerGallery.setCurrentItem(mShowPosition);
		
		// 让Toolbar背景透明
		setActionBarBgAlpha(0.0f);
		
		setTitleVisibility(View.GONE);
		
		// The listener handles both gestures: onClick closes the gallery and onLongClick offers
		// the save menu.
		photoPagerAdapter
				.setOnLongClickPhotoListener(new PhotoPagerAdapter.OnLongClickPhotoListener() {

					
					@Override
					public void onClick(View photo, String url) {
						// 退出图片预览页面
						finish();
					}

					@Override
					public void onLongClick(PhotoView photo,
							final String photoCachePath) {
						// With a null or blank cache path the long press does nothing, since
						// saving needs a source file.
						if (StringUtils.isNotBlank(photoCachePath)) {
							new MaterialDialog.Builder(GalleryActivity.this)
									.items(R.array.image_op_menu)
									.itemsCallback(
											new MaterialDialog.ListCallback() {

												@Override
												public void onSelection(
														MaterialDialog dialog,
														View view, int which,
														CharSequence text) {
													// Only index 0 of the image_op_menu items has an
													// action here; any other choice runs nothing in this
													// callback.
													switch (which) {
													case 0:
														saveImageToGallery(photoCachePath);
														break;
													}
												}
											}).show();
						}
					}
				});
	}
	
	public void saveImageToGallery(String photoCachePath) {
		// The file name is everything after the last slash, so /cache/abc.jpg gives abc.jpg. A
		// path with no slash gives the whole string, because lastIndexOf returns -1 and the
		// substring starts at 0.
		String photoName = photoCachePath.substring(photoCachePath.lastIndexOf("/")+1,photoCachePath.length());
		// 保存图片
		String photoSavePath = FileUtils.getGallerySavePath() + photoName;
		FileUtils.copyFile(photoCachePath, photoSavePath);
		// 通知系统扫描图片（使新的图片立刻在图库中显示）
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + 
				new File(photoSavePath).getAbsolutePath())));
		
		UiNoticeUtils.notifySuccessInfo(this, getString(R.string.have_saved_to_gallery));
	}
}
