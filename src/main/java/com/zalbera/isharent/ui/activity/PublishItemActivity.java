/*
 * Lets the user publish a new rental item or edit an existing one. Each text row opens a dialog or
 * a child activity that writes into the m* fields and sets a per-field edited flag. Pictures are
 * taken by camera or picked from the album, passed through a cropper, then added to both the grid
 * adapter and a pending-upload list. The publish menu action checks the required fields, uploads
 * pending pictures one after another through chained ImageUploader callbacks, and joins their URLs
 * into mGallery. PublishItemTask or UpdateItemTask then sends the item and returns it to the
 * caller. Saved addresses load from a cache and are refreshed by LoadMyAddressTask.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.MaterialDialog.InputCallback;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.FeedService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.CacheUtils;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ImageUploader;
import com.zalbera.isharent.util.ImageUploader.ImageUploadCallback;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddressInfoResponse;
import com.zalbera.isharent.vo.PublishItemResponse;
import com.zalbera.isharent.vo.UpdateItemResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布和编辑物品
 * 
 */
public class PublishItemActivity extends BaseActivity {

	/**
	 * 默认标签
	 */
	public static final String PARAM_ADD_TAG = "add_default_tag";
	/**
	 * Request codes for the child activities; camera, album and cropper use the literal codes
	 * 10001, 10002 and 10003 in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_TAG = 20000;
	private static final int REQUEST_CODE_ADD_ADDRESS = 20001;
	/**
	 * Caps the grid's cell count, including the add cell: with 7 pictures the grid shows 7 plus
	 * the add cell, and with 8 it shows 8 pictures and no add cell, so at most 8 pictures can be
	 * added.
	 */
	private static final int MAX_ITEM_PICTURE_COUNT = 8;
	/**
	 * Enforced by disabling the description dialog's confirm button once the text grows past this
	 * length.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 500;
	/**
	 * The "add new address" row is appended to the chooser only while fewer than this many
	 * addresses are saved.
	 */
	private static final int MAX_ADDRESS_COUNT = 20;
	private static final String PARAM_EDIT_ITEM_INFO = "edit_item_info";
	
	@InjectView(R.id.text_publish_item_name)
	TextView mNameTextView;
	
	@InjectView(R.id.gridview_publish_item_picture)
	JSGridView mPictureGridView;
	
	@InjectView(R.id.text_publish_item_description)
	TextView mDescriptionTextView;
	
	@InjectView(R.id.text_publish_item_location)
	TextView mLocationTextView;
	
	@InjectView(R.id.text_publish_item_deposit)
	TextView mDepositTextView;
	
	@InjectView(R.id.text_publish_item_rent_time)
	TextView mRentTimeTextView;
	
	@InjectView(R.id.text_publish_item_delivery_type)
	TextView mDeliveryTypeTextView;
	
	@InjectView(R.id.text_publish_item_tag)
	TextView mTagTextView;
	
	/**
	 * The m* item fields hold the current form values; null means not set yet. In edit mode
	 * onCreate seeds them from the passed ItemInfo.
	 */
	private String mTitle;
	/**
	 * Used only in initViews, to seed the picture adapter with the edited item's existing image
	 * URLs.
	 */
	private List<String> mEditItemImageUrls;
	/**
	 * Pipe-joined picture URLs, built by generateGalleryUrlString only once every pending upload
	 * has finished.
	 */
	private String mGallery;
	private String mDescription;
	private String mLocation;
	private Double mLongitude;
	private Double mLatitude;
	private Double mDeposit;
	private Integer mMaxRentDays;
	/**
	 * Delivery code 1, 2 or 3. showItemChooseTypeDialog maps list positions to these codes, and
	 * getRentTypeString maps them back.
	 */
	private Integer mDeliveryType;
	private String mTag;
	
	private MaterialDialog mProgressDialog;
	private String mImageSavePath;
	private List<AddressInfo> mAddressInfoList;
	private MaterialSimpleListAdapter mMyAddressAdapter;
	/**
	 * Both ids come from bundle.getLong, which yields 0 when the key is absent, so they are 0
	 * rather than null whenever any extras were passed.
	 */
	private Long mItemRequestId;
	private Long mOnlineActivityId;
	/**
	 * Non-null only in edit mode; it switches the title, back-press rules, confirm text and which
	 * task submits the item.
	 */
	private Long mEditItemId;
	private ItemInfo mEditItemInfo;
	/**
	 * Maps for newly cropped pictures (bitmap and local file path). They are the same map objects
	 * held in the adapter's list, so the image_url an upload stores here also becomes visible to
	 * generateGalleryUrlString.
	 */
	private List<HashMap<String, Object>> mNeedUploadPictureDataList;
	/**
	 * 1-based position of the picture currently uploading; the entry used is index minus one.
	 */
	private int mCurrentUploadingIndex;
	private ImageUploadCallback mImageUploadCallback;
	private PictureAdapter mPictureAdapter;
	/**
	 * Set when a dialog or child result changes a value. onBackPressed reads them to decide
	 * whether to ask before leaving.
	 */
	private boolean mIsTitleEdited = false;
	private boolean mIsGalleryEdited = false;
	private boolean mIsDescriptionEdited = false;
	private boolean mIsLocationEdited = false;
	private boolean mIsDepositEdited = false;
	private boolean mIsMaxRentDaysEdited = false;
	private boolean mIsDeliveryTypeEdited = false;
	private boolean mIsTagEdited = false;
	/**
	 * True while a LoadMyAddressTask is running; requestAddressData starts no second task while it
	 * is set.
	 */
	private boolean mIsAddressLoading = false;
	
	@OnClick(R.id.text_publish_item_name)
	public void onNameClick() {
		showItemInputNameDialog();
	}
	
	@OnClick(R.id.text_publish_item_description)
	public void onDescriptionClick() {
		showItemInputDescriptionDialog();
	}
	
	@OnClick(R.id.text_publish_item_location)
	public void onLocationClick() {
		// Reloads addresses and shows the chooser only after the load succeeds; a tap during a
		// load that is already running does nothing.
		requestAddressData(true);
	}
	
	@OnClick(R.id.text_publish_item_deposit)
	public void onDepositClick() {
		showItemInputDepositDialog();
	}
	
	@OnClick(R.id.text_publish_item_rent_time)
	public void onRentTimeClick() {
		showItemChooseRentTimeDialog();
	}
	
	@OnClick(R.id.text_publish_item_delivery_type)
	public void onRentTypeClick() {
		showItemChooseTypeDialog();
	}
	
	@OnClick(R.id.text_publish_item_tag)
	public void onTagClick() {
		// Passes the current tag so the picker can preselect it; the choice comes back under
		// REQUEST_CODE_SELECT_TAG.
		Intent intent = new Intent(this, SelectTagActivity.class);
		intent.putExtra("tag", mTag);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TAG);
	}
	
	/**
	 * Starts this screen in edit mode. On a successful update the caller receives RESULT_OK with
	 * item_info and feed_item extras.
	 */
	public static void editItemForResult(Activity from, ItemInfo editItemInfo, int requestCode) {
		Intent intent = new Intent(from, PublishItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PARAM_EDIT_ITEM_INFO, editItemInfo);
		intent.putExtras(bundle);
		from.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_publish_item);
		ButterKnife.inject(this);
		// The camera and cropper write to mImageSavePath. It is restored here so that a result
		// arriving after the activity was recreated still finds its file.
		if (savedInstanceState != null) {
			mImageSavePath = savedInstanceState.getString("image_save_path");
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The ItemInfo is read from the intent directly. A missing entry leaves the screen in
			// publish mode with empty fields.
			mEditItemInfo = (ItemInfo)getIntent().getSerializableExtra(PARAM_EDIT_ITEM_INFO);
			if (mEditItemInfo != null) {
				mEditItemId = mEditItemInfo.getItemId();
				mTitle = mEditItemInfo.getTitle();
				mEditItemImageUrls = mEditItemInfo.getGallery();
				mDescription = mEditItemInfo.getDescription();
				mLocation = mEditItemInfo.getLocation();
				mDeposit = mEditItemInfo.getDeposit();
				mMaxRentDays = mEditItemInfo.getMaxRentDays();
				if (mEditItemInfo.getExtendData() != null) {
					mDeliveryType = mEditItemInfo.getExtendData().getDeliveryType();
				}
				mTag = mEditItemInfo.getTag();
				mLongitude = mEditItemInfo.getLongitude();
				mLatitude = mEditItemInfo.getLatitude();
			}
			
			mItemRequestId = bundle.getLong("item_request_id");
			mOnlineActivityId = bundle.getLong("online_activity_id");
			// A default tag passed in overrides the tag copied from an edited item.
			if (bundle.containsKey(PARAM_ADD_TAG)) {
				mTag = bundle.getString(PARAM_ADD_TAG);
			}
		}

		// Runs last, because initViews fills the views from the fields set above.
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_save_path", mImageSavePath);
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode any edited flag triggers the prompt, even if the change left a field empty.
		// When publishing, a field counts only if it was edited and still has a value, so clearing
		// everything lets the user leave without a prompt.
		if (mEditItemId != null) {
			if (mIsTitleEdited || mIsGalleryEdited || mIsDescriptionEdited || mIsLocationEdited 
					|| mIsDepositEdited || mIsMaxRentDaysEdited || mIsDeliveryTypeEdited || mIsTagEdited) {
				showBackConfirmDialog();
			} else {
				finish();
			}
		} else { // 发布
			if ((mIsTitleEdited && StringUtils.isNotBlank(mTitle))
					|| (mIsGalleryEdited && mPictureAdapter.getDataCount() > 0)
					|| (mIsDescriptionEdited && StringUtils.isNotBlank(mDescription))
					|| (mIsLocationEdited && StringUtils.isNotBlank(mLocation))
					|| (mIsDepositEdited && mDeposit != null)
					|| (mIsMaxRentDaysEdited && mMaxRentDays != null)
					|| (mIsDeliveryTypeEdited && mDeliveryType != null)
					|| (mIsTagEdited && StringUtils.isNotBlank(mTag))) {
				showBackConfirmDialog();
			} else {
				finish();
			}
		}
	}
	
	private void initViews() {
		if (mEditItemId != null) {
			setTitle(R.string.label_edit_item);
		}
		// Single right-hand menu item, reported as index 0 below.
		int[] textMenuResIds = {R.string.action_publish};
		this.setRightMenuTextResources(textMenuResIds);
		this.setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
			
			@Override
			public void onMenuItemSelected(View v, int which) {
				switch (which) {
				case 0:
					// Checks run in form order and only the first missing field is reported.
					// Deposit and rent days pass any non-null value, because toString of a boxed
					// number is never blank.
					if (StringUtils.isBlank(mTitle)) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_input_item_name));
					} else if (mPictureAdapter.getDataCount() == 0){
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_add_picture_for_your_item));
					} else if (StringUtils.isBlank(mDescription)) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_input_item_description));
					} else if (mLongitude == null || mLatitude == null || StringUtils.isBlank(mLocation)) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_input_your_address));
					} else if (mDeposit == null || StringUtils.isBlank(mDeposit.toString())) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_set_deposit));
					} else if (mMaxRentDays == null || StringUtils.isBlank(mMaxRentDays.toString())) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_set_max_rent_time));
					} else if (mDeliveryType == null) {
						UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, getString(R.string.error_please_set_rent_type));
					} else {
						// Uploads are sequential. Each success stores its URL, then either starts
						// the next file or, after the last one, submits the item. Example with 3
						// pending: upload 1, index becomes 2, upload 2, index becomes 3, upload 3,
						// then submit.
						mCurrentUploadingIndex = 1;
						int totalCount = mNeedUploadPictureDataList != null ? mNeedUploadPictureDataList.size() : 0;
						if (totalCount > 0) {
							showImageUploadProgressDialog(mCurrentUploadingIndex, totalCount);
							final int count = totalCount;
							mImageUploadCallback = new ImageUploadCallback() {
								
								@Override
								public void onSuccess(String imageUrl) {
									// Writes into the map shared with the adapter's list, which is
									// where generateGalleryUrlString reads image_url.
									mNeedUploadPictureDataList.get(mCurrentUploadingIndex - 1).put("image_url", imageUrl);
									if (mCurrentUploadingIndex == count) { // 全部完成
										// Shows the bar as full before dismissing. The
										// indeterminate dialog shown next replaces this
										// determinate one, because showProgressDialog rebuilds
										// whenever the current dialog is determinate.
										mProgressDialog.setProgress(count);
										mProgressDialog.dismiss();
										showProgressDialog(getString(R.string.uploading_data));
										mGallery = generateGalleryUrlString();
										if (mEditItemId != null) {
											new UpdateItemTask().execute();
										} else {
											new PublishItemTask().execute();
										}
									} else {
										mCurrentUploadingIndex++;
										updateImageUploadProgressDialog(mCurrentUploadingIndex);
										ImageUploader.uploadImage(
												mNeedUploadPictureDataList.get(mCurrentUploadingIndex - 1).get("image_file_path").toString(), 
												mImageUploadCallback);
									}
								}
								
								@Override
								public void onFail(int errorCode, String errorMessage) {
									// Stops the chain. Nulling the dialog makes the next publish
									// attempt build a new one, and that attempt restarts from the
									// first pending picture, overwriting any URLs already stored.
									PublishItemActivity.this.dismissProgressDialog();
									mProgressDialog = null;
									UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, 
											getString(R.string.error_upload_image_failed_please_check_network_status));
								}
							};
							ImageUploader.uploadImage(
									mNeedUploadPictureDataList.get(mCurrentUploadingIndex - 1).get("image_file_path").toString(), 
									mImageUploadCallback);
						} else {
							// With nothing pending, an edit is submitted using the existing
							// pictures' URLs as they stand.
							if (mEditItemId != null) {
								showProgressDialog(getString(R.string.uploading_data));
								mGallery = generateGalleryUrlString();
								new UpdateItemTask().execute();
							}
						}
					}
					break;

				default:
					break;
				}
			}
		});
		
		if (StringUtils.isNotBlank(mTitle)) {
			mNameTextView.setText(mTitle);
		}
		
		mPictureAdapter = new PictureAdapter();
		// Existing pictures become maps holding only image_url. Because they lack image_file_path,
		// removing them never touches the pending-upload list and they are never re-uploaded.
		if (mEditItemImageUrls != null && mEditItemImageUrls.size() > 0) {
			mPictureAdapter.mPictureDataList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < mEditItemImageUrls.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("image_url", mEditItemImageUrls.get(i));
				mPictureAdapter.mPictureDataList.add(item);
			}
		}
		mPictureGridView.setAdapter(mPictureAdapter);
		
		if (StringUtils.isNotBlank(mDescription)) {
			mDescriptionTextView.setText(mDescription);
		}
		
		if (StringUtils.isNotBlank(mLocation)) {
			mLocationTextView.setText(mLocation);
		}
		
		if (mDeposit != null && StringUtils.isNotBlank(mDeposit.toString())) {
			// The deposit is shown as a whole number: a stored 150.7 displays as 150.
			mDepositTextView.setText(getString(R.string.deposit_how_much, mDeposit.longValue()));
		}
		
		if (mMaxRentDays != null && StringUtils.isNotBlank(mMaxRentDays.toString())) {
			mRentTimeTextView.setText(getString(R.string.max_rent_how_long, RentTimeHelper.formatRentTime(this, mMaxRentDays)));
		}
		
		if (mDeliveryType != null) {
			mDeliveryTypeTextView.setText(getString(R.string.support_what_rent_type, getRentTypeString(mDeliveryType)));
		}
		
		if (mTag != null) {
			mTagTextView.setText(TagUtils.formatTag(mTag));
		}
		
		// Fills the chooser at once from the last cached response. The silent refresh below then
		// replaces it, and on success auto-fills the default address.
		String addressJson = CacheUtils.getInstance(this).get("cache_my_address_info");
		if (StringUtils.isNotBlank(addressJson)) {
			mAddressInfoList = GsonUtils.getDefault().fromJson(addressJson, AddressInfoResponse.class).getAddressInfoList();
			bindMyAddresses();
		} else {
			mAddressInfoList = new ArrayList<AddressInfo>();
		}
		
		requestAddressData(false);
	}
	
	private void requestAddressData(boolean needShowChooseLocationDialog) {
		if (!mIsAddressLoading) {
			new LoadMyAddressTask(needShowChooseLocationDialog).execute();;
		}
	}
	
	/**
	 * Inverse of the mapping in showItemChooseTypeDialog: code 1 → rent_type[1], 2 → [0], 3 → [2].
	 * Any other code gives an empty string.
	 */
	private String getRentTypeString(int deliveryType) {
		String typeString = "";
		String[] rentTypes = getResources().getStringArray(R.array.rent_type);
		switch (deliveryType) {
		case 1:
			typeString = rentTypes[1];
			break;
			
		case 2:
			typeString = rentTypes[0];
			break;
			
		case 3:
			typeString = rentTypes[2];
			break;

		default:
			break;
		}
		
		return typeString;
	}
	
	/**
	 * Concatenates every picture's image_url in grid order, each followed by "|". URLs a and b
	 * give "a|b|"; an empty adapter gives "".
	 */
	private String generateGalleryUrlString() {
		String galleryUrl = "";
		for (int i = 0; i < mPictureAdapter.getDataCount(); i++) {
			galleryUrl += mPictureAdapter.mPictureDataList.get(i).get("image_url");
			galleryUrl += "|";
		}
		
		return galleryUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed child results are ignored entirely, so nothing below runs for them.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			Bitmap imageBitmap;
			
			switch (requestCode) {
			case 10001: // 拍照
				// The camera already wrote its photo to mImageSavePath; the cropper works on that
				// file in place.
				Intent cameraIntent = new Intent(PublishItemActivity.this, ImageCropperActivity.class);
				cameraIntent.putExtra("image_file_path", mImageSavePath);
				startActivityForResult(cameraIntent, 10003);
				break;
				
			case 10002: // 相册
				if (data != null && data.getData() != null) {
					uri = data.getData();
					// An album pick supplies a content Uri. The cropper reads from it and writes
					// the result to the reserved mImageSavePath.
					Intent albumIntent = new Intent(PublishItemActivity.this, ImageCropperActivity.class);
					albumIntent.setData(uri);
					albumIntent.putExtra("image_file_path", mImageSavePath);
					startActivityForResult(albumIntent, 10003);
				} else {
					UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_no_image_or_image_type_is_not_correct));
				}
				break;
				
			case 10003: // 裁剪
				// Decodes the cropped file at about 320×320 for the thumbnail. The full file path
				// is kept separately for the later upload.
				imageBitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(mImageSavePath, 320, 320);
				if (imageBitmap != null) {
					// One map is appended to both the pending-upload list and the adapter list, so
					// later URL writes and removals stay in step between the two.
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("image_bitmap", imageBitmap);
					item.put("image_file_path", mImageSavePath);
					
					if (mNeedUploadPictureDataList == null) {
						mNeedUploadPictureDataList = new ArrayList<HashMap<String,Object>>();
					}
					mNeedUploadPictureDataList.add(mNeedUploadPictureDataList.size(), item);
					
					if (mPictureAdapter.mPictureDataList == null) {
						mPictureAdapter.mPictureDataList = new ArrayList<HashMap<String,Object>>();
					}
					mPictureAdapter.mPictureDataList.add(mPictureAdapter.getDataCount(), item);
					mPictureAdapter.notifyDataSetChanged();
					mIsGalleryEdited = true;
				} else {
					UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
				}
				break;
				
			case REQUEST_CODE_SELECT_TAG:
				String tag = data.getStringExtra("tag");
				// Marks the tag as edited only when it actually changed. Choosing the same tag
				// again leaves the flag alone.
				if (mTag == null || !mTag.equals(tag)) {
					mTag = tag;
					if (mTag != null) {
						mTagTextView.setText(TagUtils.formatTag(mTag));
					} else {
						mTagTextView.setText("");
					}
					mIsTagEdited = true;
				}
				break;
				
			case REQUEST_CODE_ADD_ADDRESS:
				Bundle extras = data.getExtras();
				mLocation = extras.getString("add_address_address");
				// The address screen's coordinates replace the current ones. Unlike the
				// saved-address chooser, this path does not refresh the address list.
				mLongitude = extras.getDouble("add_address_longitude");
				mLatitude = extras.getDouble("add_address_latitude");
				mLocationTextView.setText(mLocation);
				mIsLocationEdited = true;
				break;
				
			default:
				break;
			}
		}
	}
	
	private void getImageFromCamera() {
		// Each capture gets a new file name. The parent directory is created because the camera
		// app writes straight to the EXTRA_OUTPUT Uri.
		mImageSavePath = Environment.getExternalStorageDirectory() + "/zalbera/item/gallery/" + ImageHelper.generateImageFileName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File output = new File(mImageSavePath);
		if (!output.getParentFile().exists()) {
			output.getParentFile().mkdirs();
		}
		Uri uri = Uri.fromFile(output);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 10001);
	}
	
	private void getImageFromAlbum() {
		// Only reserves the path the cropper will later write to; the album result itself arrives
		// as a Uri.
		mImageSavePath = Environment.getExternalStorageDirectory() + "/zalbera/item/gallery/" + ImageHelper.generateImageFileName();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 10002);
	}
	
	/**
	 * Matches by local file path and removes only the first match; entries without a file path are
	 * not expected here.
	 */
	private void removePictureDataFromNeedUploadList(HashMap<String, Object> pictureData) {
		String filePath = pictureData.get("image_file_path").toString();
		int count = mNeedUploadPictureDataList != null ? mNeedUploadPictureDataList.size() : 0;
		for (int i = 0; i < count; i++) {
			if (filePath.equals(mNeedUploadPictureDataList.get(i).get("image_file_path").toString())) {
				mNeedUploadPictureDataList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * mProgressDialog is shared by the upload, submit and address-loading dialogs. An existing
	 * determinate dialog is reused; an indeterminate one is replaced.
	 */
	private void showImageUploadProgressDialog(int current, int total) {
		if (mProgressDialog == null || mProgressDialog.isIndeterminateProgress()) {
			mProgressDialog = new Builder(this)
					.content(String.format(getString(R.string.uploading_image), current))
					.progress(false, total, true)
					.build();
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}
	
	private void updateImageUploadProgressDialog(int progress) {
		// The bar shows finished uploads while the text shows the current one: while uploading
		// picture 2 of 3, the bar reads 1 and the text says 2.
		mProgressDialog.setProgress(progress - 1);
		mProgressDialog.setContent(String.format(getString(R.string.uploading_image), progress));
	}
	
	private void showProgressDialog(String content) {
		// Rebuilds whenever the shared dialog is the determinate upload dialog, so a spinner never
		// inherits a progress bar.
		if (mProgressDialog == null || !mProgressDialog.isIndeterminateProgress()) {
			mProgressDialog = new MaterialDialog.Builder(this)
					.content(content)
					.progress(true, 0)
					.build();
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setContent(content);
		mProgressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * The exit button finishes without saving; the other button only closes the dialog.
	 */
	private void showBackConfirmDialog() {
		int contentResId;
		if (mEditItemId != null) {
			contentResId = R.string.question_exit_modify;
		} else {
			contentResId = R.string.question_exit_edit;
		}
		
		new Builder(this)
				.content(contentResId)
				.positiveText(R.string.action_exit)
				.negativeText(R.string.action_wrongly_tap)
				.callback(new ButtonCallback() {
					
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						PublishItemActivity.this.finish();
					}
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				})
				.show();
	}
	
	private void showItemInputNameDialog() {
		String itemName = "";
		if (mTitle == null) {
			itemName = "";
		} else {
			itemName = mTitle;
		} 
		final String _itemName = itemName;
		
		new Builder(this)
				.title(R.string.please_input_item_name)
				.inputType(InputType.TYPE_CLASS_TEXT
			            | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
			            | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
				.inputMaxLength(20, getResources().getColor(R.color.js_font_red))
				.positiveText(R.string.action_confirm)
				.widgetColor(getResources().getColor(R.color.js_main_green)) 
				.input(getString(R.string.item_name), itemName, true, new InputCallback() {
					
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						// The title is replaced only when the input differs from the value the
						// dialog opened with, so confirming unchanged text does not mark the title
						// edited.
						if (!_itemName.equals(input.toString())) {
							mTitle = input.toString();
							mNameTextView.setText(mTitle);
							mIsTitleEdited = true;
						}
					}
				})
				.show()
				;
	}
	
	private void showItemInputDescriptionDialog() {
		View vInputDescription = getLayoutInflater().inflate(R.layout.dialog_input_description, null);
		final EditText etInputDescription = (EditText)vInputDescription.findViewById(R.id.et_input_description);
		final TextView tvInputCounter = (TextView)vInputDescription.findViewById(R.id.tv_input_counter);
		String description = "";
		if (mDescription == null){
			description = "";
		} else {
			description = mDescription;
		}
		etInputDescription.setText(description);
		etInputDescription.setSelection(description.length());
		// The starting count is taken from the displayed description, which holds the same text as
		// mDescription once one has been set.
		tvInputCounter.setText(getString(R.string.format_counter, mDescriptionTextView.getText().length(), MAX_DESCRIPTION_LENGTH));
		final String _description = description;
		final MaterialDialog materialDialog = new Builder(this)
			  .title(R.string.add_item_description)
	          .customView(vInputDescription, true)
	          .positiveText(R.string.action_confirm)
	          .callback(new ButtonCallback() {
	        	  @Override
	        	  public void onPositive(MaterialDialog dialog) {
	        		  if (!_description.equals(etInputDescription.getText().toString())) {
	        			  mDescription = etInputDescription.getText().toString();
	        			  mDescriptionTextView.setText(mDescription);
	        			  mIsDescriptionEdited = true;
	        			  
	        			  KeyBoardUtils.closeKeyboard(etInputDescription, PublishItemActivity.this);
	        			  mIsDescriptionEdited = true;
	        		  }
	        	  }
	          })
	          .build();
		etInputDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tvInputCounter.setText(getString(R.string.format_counter, s.length(), MAX_DESCRIPTION_LENGTH));
				// Going over 500 characters turns the counter red and disables confirm, so an
				// over-long description cannot be saved.
				if (s.length() > MAX_DESCRIPTION_LENGTH) {
					tvInputCounter.setTextColor(getResources().getColor(R.color.js_font_red));
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
				} else {
					tvInputCounter.setTextColor(getResources().getColor(R.color.js_font_gray_dark));
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
				}
			}
		});
          
        materialDialog.setCanceledOnTouchOutside(false);
        // The keyboard is opened once the dialog is shown, so that the edit text is attached to a
        // window when the keyboard is requested.
        materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				KeyBoardUtils.openKeyboard(etInputDescription, PublishItemActivity.this);
			}
		});
        materialDialog.show();
	}
	
	private void showItemChooseLocationDialog() {
		new Builder(this)
			.title(R.string.choose_item_location)
			.adapter(mMyAddressAdapter, new ListCallback() {
				
				@Override
				public void onSelection(MaterialDialog materialDialog, View view, int position,
						CharSequence charSequence) {
					// Rows follow mAddressInfoList order, as built by bindMyAddresses. The row
					// just past the last address is the "add new address" entry, which exists only
					// while fewer than 20 addresses are saved.
					int count = mAddressInfoList.size();
					if (position < count) {
						AddressInfo addressInfo = mAddressInfoList.get(position);
						mLocation = addressInfo.getLocation();
						mLongitude = addressInfo.getLongitude();
						mLatitude = addressInfo.getLatitude();
						mLocationTextView.setText(mLocation);
						mIsLocationEdited = true;
						
					} else if (position == count) {
						Intent intent = new Intent(PublishItemActivity.this, AddAddressActivity.class);
						startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
					}

					materialDialog.dismiss();
				}
			})
			.show();
	}
	
	private void showItemInputDepositDialog() {
		String deposit = "";
		if (mDeposit == null){
			deposit = "";
		} else {
			// Starts from the whole-number form of the deposit, and the comparison below uses that
			// same form.
			deposit = String.valueOf(mDeposit.longValue());
		}
		final String _deposit = deposit;
		new Builder(this)
				.title(R.string.set_deposit)
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputMaxLength(6, getResources().getColor(R.color.js_font_red))
				.positiveText(R.string.action_confirm)
				.widgetColor(getResources().getColor(R.color.js_main_green)) 
				.input(getString(R.string.deposit_value), deposit, true, new InputCallback() {
					
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!_deposit.equals(input.toString())) {
							// The number input accepts only digits, up to 6 of them, so any
							// non-blank text parses. Blank input clears the deposit.
							if (StringUtils.isNotBlank(input)) {
								mDeposit = Double.valueOf(input.toString());
								mDepositTextView.setText(getString(R.string.deposit_how_much, mDeposit.longValue()));
							} else {
								mDeposit = null;
								mDepositTextView.setText("");
							}
							mIsDepositEdited = true;
						}
					}
				})
				.show()
				;
	}
	
	private void showItemChooseRentTimeDialog() {
		new Builder(this)
				.title(R.string.choose_max_rent_time)
				.items(R.array.rent_days)
				.itemsCallback(new MaterialDialog.ListCallback() {
		            @Override
		            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		            	// RentTimeHelper turns the list position into a day count; the label uses
		            	// the chosen row's own text.
		            	mMaxRentDays = RentTimeHelper.getMaxRentDays(which);
		            	mRentTimeTextView.setText(getString(R.string.max_rent_how_long, text));
		            	mIsMaxRentDaysEdited = true;
		            }
		        })
		        .positiveText(R.string.action_cancel)
		        .positiveColorRes(R.color.js_font_gray_light)
				.show();
	}
	
	private void showItemChooseTypeDialog() {
		new Builder(this)
				.title(R.string.type_your_hope)
				.items(R.array.rent_type)
				.itemsCallback(new MaterialDialog.ListCallback() {
		            @Override
		            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		            	// List positions map to delivery codes 0 → 2, 1 → 1 and 2 → 3.
		            	switch (which) {
						case 0:
							mDeliveryType = 2;
							break;
							
						case 1:
							mDeliveryType = 1;
							break;
							
						case 2:
							mDeliveryType = 3;
							break;

						default:
							mDeliveryType = null;
							break;
						}
		            	mDeliveryTypeTextView.setText(getString(R.string.support_what_rent_type, text));
		            	mIsDeliveryTypeEdited = true;
		            }
				})
				.show()
				;
	}
	
	/**
	 * Rebuilds the chooser rows from mAddressInfoList, reusing the adapter when it already exists.
	 * Row positions must match list indexes for showItemChooseLocationDialog.
	 */
	private void bindMyAddresses() {
		if (mMyAddressAdapter == null) {
			mMyAddressAdapter = new MaterialSimpleListAdapter(this);
		} else {
			mMyAddressAdapter.clear();
		}
		AddressInfo addressInfo;
		int count = mAddressInfoList != null ? mAddressInfoList.size() : 0;
		for (int i = 0; i < count; i++) {
			addressInfo = mAddressInfoList.get(i);
			mMyAddressAdapter.add(new MaterialSimpleListItem.Builder(this)
					.content(addressInfo.getLocation())
					.build());
		}
		
		if (count < MAX_ADDRESS_COUNT) {
			mMyAddressAdapter.add(new MaterialSimpleListItem.Builder(this)
					.content(R.string.add_new_address)
					.build());
		}
		
	}
	
	/**
	 * Fills in the first address marked as default, and only while location or coordinates are
	 * missing; after one fill the condition fails for the rest. No edited flag is set, so this
	 * alone does not make back press ask for confirmation.
	 */
	private void autoFillDefaultAddress() {
		int count = mAddressInfoList != null ? mAddressInfoList.size() : 0;
		AddressInfo addressInfo;
		for (int i = 0; i < count; i++) { 
			addressInfo = mAddressInfoList.get(i);
			if ((mLocation == null || mLongitude == null || mLatitude == null) && addressInfo.isDefault()) {
				mLocation = addressInfo.getLocation();
				mLongitude = addressInfo.getLongitude();
				mLatitude = addressInfo.getLatitude();
				mLocationTextView.setText(mLocation);
			}
		}
	}
	
	/**
	 * Grid cells are the pictures in list order, followed by the add cell while there is room
	 * under the 8-cell cap.
	 */
	private class PictureAdapter extends BaseAdapter {
		
		private static final int ITEM_TYPE_ADD = 0;
		private static final int ITEM_TYPE_PICTURE = 1;
		private List<HashMap<String, Object>> mPictureDataList;

		@Override
		public int getCount() {
			int count = getDataCount();
			if (count + 1 > MAX_ITEM_PICTURE_COUNT) {
				return MAX_ITEM_PICTURE_COUNT;
			}
			return count + 1;
		}
		
		public int getDataCount() {
			return mPictureDataList != null ? mPictureDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position < getDataCount() ? mPictureDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is built on every call. The cell width splits the screen width,
			// minus the grid's side margins and 2dp gaps between columns, evenly: a 1080px screen
			// with no margins, 4 columns and 6px gaps gives (1080 - 18) / 4 = 265px.
			int viewType = getItemViewType(position);
			ImageView imageView = new ImageView(PublishItemActivity.this);
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)mPictureGridView.getLayoutParams();
			int numColumns = mPictureGridView.getNumColumns();
			int imageWidth = (ScreenUtils.getScreenWidthAsPx() - rlParams.leftMargin - rlParams.rightMargin - (ScreenUtils.dp2px(2) * (numColumns - 1))) / numColumns;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
			imageView.setLayoutParams(params);
			
			switch (viewType) {
			case ITEM_TYPE_ADD:
				imageView.setBackgroundResource(R.color.js_main_gray_light);
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setImageResource(R.drawable.btn_pub_add);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Builder(PublishItemActivity.this)
								.items(R.array.get_picture_way)
								.itemsCallback(new MaterialDialog.ListCallback() {
						            @Override
						            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						            	switch (which) {
										case 0: // 拍照
											getImageFromCamera();
											break;
											
										case 1: // 相册
											getImageFromAlbum();
											break;

										default:
											break;
										}
						            }
								})
								.show()
								;
					}
				});
				break;
			case ITEM_TYPE_PICTURE:
				imageView.setScaleType(ScaleType.FIT_XY);
				// Newly cropped pictures show their local bitmap; existing pictures load a cover
				// thumbnail from their URL.
				Bitmap bitmap = (Bitmap)mPictureDataList.get(position).get("image_bitmap");
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					Picasso.with(PublishItemActivity.this)
							.load(ImageHelper.getItemCoverThumb(mPictureDataList.get(position).get("image_url").toString()))
							.fit()
							.into(imageView);
				}
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Builder(PublishItemActivity.this)
								.items(R.array.picture_operation)
								.itemsCallback(new MaterialDialog.ListCallback() {
						            @Override
						            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						            	switch (which) {
										case 0: // remove
											// position is captured when the cell is bound.
											// notifyDataSetChanged rebuilds all cells, so later
											// taps use the updated positions.
											HashMap<String, Object> data = mPictureDataList.get(position);
											if (data.containsKey("image_file_path")) {
												removePictureDataFromNeedUploadList(data);
											}
											mPictureDataList.remove(position);
											notifyDataSetChanged();
											mIsGalleryEdited = true;
											break;

										default:
											break;
										}
						            }
								})
								.show()
								;
					}
				});
				break;

			default:
				break;
			}
			
			return imageView;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Every position at or beyond the data count is the add cell.
			return position < getDataCount() ? ITEM_TYPE_PICTURE : ITEM_TYPE_ADD;
		}
		
	}

	/**
	 * Sends the new item. code and error come either from the response or from the thrown
	 * JSClientException, and only code 200 counts as success.
	 */
	private class PublishItemTask extends AsyncTask<Void, Void, PublishItemResponse> {

		private int code;
		private String error = null;
		
		@Override
		protected PublishItemResponse doInBackground(Void... params) {
			PublishItemResponse response = null;
			ItemApiService apiService = ApiServiceManager.getInstance().getApiService(ItemApiService.class);
			try {
				// The original price is always sent as 0, and province, city, category, colour,
				// size, brand and video as null.
				response = apiService.publishItem(
						// 标题
						mTitle, 
						// 原价
						(double)0, 
						// 押金
						mDeposit, 
						// 最长租赁天数
						mMaxRentDays, 
						// 经度
						mLongitude, 
						// 纬度
						mLatitude, 
						// 物品地址
						mLocation,
						// 省
						null, 
						// 市
						null, 
						// 描述
						mDescription, 
						// 分类
						null, 
						// 标签
						mTag, 
						// 颜色
						null, 
						// 尺寸
						null, 
						// 品牌
						null, 
						// 图片
						mGallery, 
						// 视频
						null, 
						// 活动id
						mOnlineActivityId, 
						// 物品互助id
						mItemRequestId,
						// 交易方式
						mDeliveryType
						);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(PublishItemResponse result) {
			dismissProgressDialog();
			
			if (code == 200) {
				UiNoticeUtils.notifySuccessInfo(PublishItemActivity.this, getString(R.string.publish_succeed));
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The returned item is completed locally with the current user as owner and zero
				// discussions, and its feed is parsed before being handed back to the caller.
				ItemInfo itemInfo = result.getItemInfo();
				FeedEntity feed = result.getFeed();
				UserInfo userInfo = UserService.getInstance(PublishItemActivity.this).getLocalUserInfo();
				itemInfo.setOwner(userInfo);
				itemInfo.setTotalDiscussions(0);
				FeedService.parseFeedJson(feed);
				bundle.putSerializable("item_info", itemInfo);
				bundle.putSerializable("feed_item", feed);
				bundle.putString("feed_city", itemInfo.getCity());
				intent.putExtras(bundle);
				PublishItemActivity.this.setResult(Activity.RESULT_OK, intent);
				
				PublishItemActivity.this.finish();
			} else {
				UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, error);
			}
		}
		
	}
	
	/**
	 * Same flow as PublishItemTask but targets mEditItemId, and it restores the creation time and
	 * discussion count from the item that was passed in.
	 */
	private class UpdateItemTask extends AsyncTask<Void, Void, UpdateItemResponse> {

		private int code;
		private String error = null;
		
		@Override
		protected UpdateItemResponse doInBackground(Void... params) {
			ItemApiService service = ApiServiceManager.getInstance().getApiService(ItemApiService.class);
			UpdateItemResponse response = null;
			try {
				response = service.updateItem(
						mEditItemId,
						// 标题
						mTitle,
						// 原价
						(double)0, 
						// 押金
						mDeposit, 
						// 最长租赁天数
						mMaxRentDays, 
						// 经度
						mLongitude, 
						// 纬度
						mLatitude, 
						// 物品地址
						mLocation,
						// 省
						null, 
						// 市
						null, 
						// 描述
						mDescription, 
						// 分类
						null, 
						// 标签
						mTag, 
						// 颜色
						null, 
						// 尺寸
						null, 
						// 品牌
						null, 
						// 图片
						mGallery, 
						// 视频
						null, 
						// 活动id
						mOnlineActivityId, 
						// 物品互助id
						mItemRequestId,
						// 交易方式
						mDeliveryType
						);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(UpdateItemResponse result) {
			dismissProgressDialog();
			
			if (code == 200) {
				UiNoticeUtils.notifySuccessInfo(PublishItemActivity.this, getString(R.string.edit_succeed));
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ItemInfo itemInfo = result.getItemInfo();
				UserInfo userInfo = UserService.getInstance(PublishItemActivity.this).getLocalUserInfo();
				itemInfo.setOwner(userInfo);
				itemInfo.setCreateTime(mEditItemInfo.getCreateTime());
				itemInfo.setTotalDiscussions(mEditItemInfo.getTotalDiscussions());
				bundle.putSerializable("item_info", itemInfo);
				bundle.putSerializable("feed_item", result.getFeed());
				intent.putExtras(bundle);
				PublishItemActivity.this.setResult(Activity.RESULT_OK, intent);
				
				PublishItemActivity.this.finish();
			} else {
				UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, error);
			}
		}
		
	}
	
	/**
	 * Fetches the user's saved addresses. On code 200 it caches the raw response, which initViews
	 * reads the next time the screen opens.
	 */
	private class LoadMyAddressTask extends AsyncTask<Void, Void, AddressInfoResponse> {

		private int code;
		private String error = null;
		private boolean needShowChooseLocationDialog = false;
		
		public LoadMyAddressTask(boolean needShowLocationDialog) {
			needShowChooseLocationDialog = needShowLocationDialog;
		}
		
		@Override
		protected void onPreExecute() {
			// The flag is set on the UI thread before the background work starts, which closes the
			// window for a second concurrent load.
			mIsAddressLoading = true;
			if (needShowChooseLocationDialog) {
				// Replaces the shared dialog with a loading dialog, used only when the user asked
				// for the chooser.
				PublishItemActivity.this.mProgressDialog = UiNoticeUtils.notifyLoading(
						PublishItemActivity.this,
						getString(R.string.loading_address_list), 
						true);
			}
		}

		@Override
		protected AddressInfoResponse doInBackground(Void... params) {
			UserApiService uas = ApiServiceManager.getInstance().getApiService(UserApiService.class);
			AddressInfoResponse airesp = null;
			try {
				airesp = uas.getUserAddressList();
				code = airesp.getCode();
				error = airesp.getError();
				if (code == 200) {
					CacheUtils.getInstance(PublishItemActivity.this).set("cache_my_address_info", GsonUtils.getDefault().toJson(airesp));
				}
			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}
			return airesp;
		}
		
		@Override
		protected void onPostExecute(AddressInfoResponse response) {
			mIsAddressLoading = false;
			if (needShowChooseLocationDialog) {
				UiNoticeUtils.cancelLoading(mProgressDialog);
			}
			if (code == 200) {
				mAddressInfoList = response.getAddressInfoList();
				bindMyAddresses();
				// A user-triggered load opens the chooser; the silent load started by initViews
				// only auto-fills the default address.
				if (needShowChooseLocationDialog) {
					showItemChooseLocationDialog();
				} else {
					autoFillDefaultAddress();
				}
			} else {
				// Failures are reported even for the silent load started when the screen opens.
				UiNoticeUtils.notifyErrorInfo(PublishItemActivity.this, error);
			}
		}
		
	}
}
