/*
 * Lets the user write a comment on a rental order, attach cropped photos, and publish it. Photos
 * come from the camera or the album, pass through ImageCropperActivity, and are appended to the
 * grid adapter as maps holding a thumbnail bitmap and a file path. Publishing checks the text and
 * uploads the photos one at a time through a shared callback that starts the next upload. It then
 * joins the returned URLs and runs AddCommentForRentTask, which posts the comment and fetches
 * fresh order details. mImageSavePath is shared by the capture, crop and decode steps and is kept
 * across recreation through the saved state bundle.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemCommentApiService;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ImageUploader;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  追加评论页面
 *
 */
public class CommentRentActivity extends BaseActivity {

    /**
     * Extras key under which the caller passes the serialized OrderInfo that onCreate reads and
     * the background task uses for ids.
     */
    public static final String PARAM_ORDER_INFO = "order_info";

    /**
     * Used both by the live counter and by the publish check; text longer than this blocks
     * publishing rather than being cut.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    /**
     * Caps the number of grid tiles in CommentPicAdapter.getCount, a count that includes the add
     * tile.
     */
    private static final int MAX_ITEM_PICTURE_COUNT = 9;

    @InjectView(R.id.edit_comment_rent)
    EditText mCommentEditText;

    @InjectView(R.id.text_comment_counter)
    TextView mCommentCounterTextView;

    @InjectView(R.id.gridview_comment_rent)
    JSGridView mGridView;

    private CommentPicAdapter mCommentPicAdapter;

    private OrderInfo mOrderInfo;

    /**
     * Destination file for the photo in progress: set before capture or pick, handed to the
     * cropper, then decoded once cropping succeeds.
     */
    private String mImageSavePath;

    /**
     * One dialog serves both the determinate image-upload progress and the indeterminate submit
     * progress; each show method rebuilds it when the current mode is the wrong one.
     */
    private MaterialDialog mProgressDialog;

    /**
     * Pipe-joined image URLs sent with the comment; assigned only after a successful photo upload
     * chain.
     */
    private String mGallery;

    private String mCommentText;

    /**
     * One-based number of the photo being uploaded; the matching list index is this value minus
     * one.
     */
    private int mCurrentUploadingIndex;

    /**
     * Held in a field so that onSuccess can hand the same callback to the next upload in the
     * chain.
     */
    private ImageUploader.ImageUploadCallback mImageUploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_rent);
        ButterKnife.inject(this);
        // Restores the pending photo path if the activity was recreated, for example while the
        // camera app was in front.
        if (savedInstanceState != null) {
            mImageSavePath = savedInstanceState.getString("image_save_path");
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOrderInfo = (OrderInfo) bundle.getSerializable(PARAM_ORDER_INFO);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_save_path", mImageSavePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through, so nothing is added to the grid.
        if (resultCode == RESULT_OK) {
            HashMap<String, Object> pictureData = new HashMap<String, Object>();
            switch (requestCode) {
                // Request codes: 10001 is the camera started in getImageFromCamera, 10002 the
                // album picker, 10003 the cropper. The camera wrote its photo to mImageSavePath
                // through EXTRA_OUTPUT, so the cropper gets that same path.
                case 10001:
                    // 相机拍照返回, 进入裁剪
                    Intent cameraIntent = new Intent(this, ImageCropperActivity.class);
                    cameraIntent.putExtra("image_file_path", mImageSavePath);
                    startActivityForResult(cameraIntent, 10003);
                    break;
                case 10002:
                    // 相册选图返回, 进入裁剪
                    Uri selectedImageUri = data.getData();
                    Intent albumIntent = new Intent(this, ImageCropperActivity.class);
                    albumIntent.setData(selectedImageUri);
                    albumIntent.putExtra("image_file_path", mImageSavePath);
                    startActivityForResult(albumIntent, 10003);
                    break;
                case 10003:
                    // 图片剪裁操作成功, 并返回路径
                    Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(mImageSavePath, 320, 320);
                    if (bitmap != null) {
                        pictureData.put("image_bitmap", bitmap);
                        pictureData.put("image_file_path", mImageSavePath);
                        // 加入到GridView数据中, 并且通知刷新
                        if (mCommentPicAdapter.mPictureDataList == null) {
                            mCommentPicAdapter.mPictureDataList = new ArrayList<HashMap<String, Object>>();
                        }
                        // Inserting at getDataCount() appends the new photo after the existing
                        // ones.
                        mCommentPicAdapter.mPictureDataList.add(mCommentPicAdapter.getDataCount(), pictureData);
                        mCommentPicAdapter.notifyDataSetChanged();
                    } else {
                        // 提示转换异常，重新选择图片
                        UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
                    }
                    break;
            }
        }
    }

    private void initViews() {

        // A single right menu item, so the listener only acts on index 0.
        int[] textMenuResIds = new int[]{R.string.action_publish};
        setRightMenuTextResources(textMenuResIds);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {

            @Override
            public void onMenuItemSelected(View view, int index) {
                if (0 == index) {

                    // Kept in a field because AddCommentForRentTask reads mCommentText on its
                    // background thread.
                    mCommentText = mCommentEditText.getText().toString();
                    if (StringUtils.isBlank(mCommentText)) {
                        UiNoticeUtils.notifyErrorInfo(CommentRentActivity.this, getString(R.string.error_please_input_recommend_contents));
                        return;
                    } else if (mCommentText.length() > MAX_COMMENT_LENGTH) {
                        UiNoticeUtils.notifyErrorInfo(CommentRentActivity.this, getString(R.string.error_words_count_over_limit));
                        return;
                    }

                    // 首先检查是否有附带图片上传, 有的话优先上传后再提交评论信息
                    mCurrentUploadingIndex = 1;
                    final int count = mCommentPicAdapter.getDataCount();
                    if (count > 0) {
                        showImageUploadProgressDialog(mCurrentUploadingIndex, count);
                        mImageUploadCallback = new ImageUploader.ImageUploadCallback() {
                            @Override
                            public void onSuccess(String imageUrl) {
                                // Stores the URL in the map of the photo just uploaded. With 3
                                // photos: the first success fills index 0 and moves to photo 2;
                                // the second fills index 1 and moves to photo 3; the third finds
                                // the counter equal to count and submits.
                                mCommentPicAdapter.mPictureDataList.get(mCurrentUploadingIndex - 1).put("image_url", imageUrl);
                                if (mCurrentUploadingIndex == count) {
                                    // The bar is filled to the total before the dialog is swapped
                                    // for the indeterminate submit dialog.
                                    mProgressDialog.setProgress(count);
                                    mProgressDialog.dismiss();
                                    showProgressDialog(getString(R.string.uploading_data));

                                    // 需要等到所有图片上传完成后才能提交评论
                                    mGallery = generateGalleryUrlString();
                                    new AddCommentForRentTask().execute();
                                } else {
                                    mCurrentUploadingIndex++;
                                    updateImageUploadProgressDialog(mCurrentUploadingIndex);
                                    ImageUploader.uploadImage(mCommentPicAdapter.mPictureDataList.get(mCurrentUploadingIndex - 1).get("image_file_path").toString(), mImageUploadCallback);
                                }
                            }
                            @Override
                            public void onFail(int errorCode, String errorDescription) {
                                // A failed upload ends the chain, and no comment is submitted.
                                dismissProgressDialog();
                                UiNoticeUtils.notifyErrorInfo(CommentRentActivity.this, getString(R.string.error_upload_image_failed_please_check_network_status));
                            }
                        };

                        // 上传图片
                        ImageUploader.uploadImage(mCommentPicAdapter.mPictureDataList.get(mCurrentUploadingIndex - 1).get("image_file_path").toString(), mImageUploadCallback);
                    } else {
                        // 没有图片附件
                        showProgressDialog(getString(R.string.uploading_data));

                        new AddCommentForRentTask().execute();
                    }
                }
            }
        });

        mCommentPicAdapter = new CommentPicAdapter();
        mGridView.setAdapter(mCommentPicAdapter);

        // Shows the starting count before any typing; the watcher below keeps it current.
        mCommentCounterTextView.setText(getString(R.string.format_counter, mCommentEditText.getText().length(), MAX_COMMENT_LENGTH));
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCommentCounterTextView.setText(getString(R.string.format_counter, s.length(), MAX_COMMENT_LENGTH));
                // The counter turns red once the text passes the limit, the same condition that
                // blocks publishing.
                if (s.length() > MAX_COMMENT_LENGTH) {
                    mCommentCounterTextView.setTextColor(getResources().getColor(R.color.js_font_red));
                } else {
                    mCommentCounterTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                }
            }
        });
    }

    /**
     * Appends each photo's image_url followed by a pipe, so the result keeps a trailing separator:
     * URLs a and b give "a|b|". With no photos it returns an empty string.
     */
    public String generateGalleryUrlString() {
        String urlString = "";
        int count = mCommentPicAdapter.getDataCount();
        for (int i = 0; i < count; i++) {
            urlString += mCommentPicAdapter.mPictureDataList.get(i).get("image_url");
            urlString += "|";
        }
        return urlString;
    }

    private void getImageFromCamera() {
        // 指定选择的裁剪后输出地址
        mImageSavePath = Environment.getExternalStorageDirectory() + "/zalbera/item/gallery/" + ImageHelper.generateImageFileName();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mImageSavePath);
        // The folder is created up front because the camera app writes straight into this file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 10001);
    }

    private void getImageFromAlbum() {
        // 指定选择的裁剪后输出地址
        mImageSavePath = Environment.getExternalStorageDirectory() + "/zalbera/item/gallery/" + ImageHelper.generateImageFileName();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 10002);
    }

    private void showImageUploadProgressDialog(int currentUpload, int totalUpload) {
        // A new determinate dialog is built when none exists or the current one is the
        // indeterminate submit dialog; it has the photo total as its maximum and shows its
        // numbers.
        if (mProgressDialog == null || mProgressDialog.isIndeterminateProgress()) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(String.format(getString(R.string.uploading_image), currentUpload))
                    .progress(false, totalUpload, true)
                    .build();
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setMaxProgress(totalUpload);
            // Progress counts finished photos, so uploading photo 2 of 3 shows 1 of 3.
            mProgressDialog.setProgress(currentUpload - 1);
            mProgressDialog.setContent(String.format(getString(R.string.uploading_image), currentUpload));
        }
        mProgressDialog.show();
    }

    private void updateImageUploadProgressDialog(int currentUpload) {
        mProgressDialog.setProgress(currentUpload - 1);
        mProgressDialog.setContent(String.format(getString(R.string.uploading_image), currentUpload));
    }

    private void showProgressDialog(String content) {
        // The reverse of the upload dialog check: a determinate dialog is replaced by an
        // indeterminate one, while an existing indeterminate dialog only gets new text.
        if (mProgressDialog == null || !mProgressDialog.isIndeterminateProgress()) {
            mProgressDialog = new MaterialDialog.Builder(this).content(content)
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
     * Posts the comment and then reloads the order off the main thread. The code and error are
     * kept in fields so that onPostExecute can pick success or failure.
     */
    private class AddCommentForRentTask extends AsyncTask<Void, Void, OrderDetailResponse> {

        private String error = null;

        private int code;

        @Override
        protected OrderDetailResponse doInBackground(Void... params) {
            OrderDetailResponse detailResponse = null;
            ApiServiceManager manager = ApiServiceManager.getInstance();
            ItemCommentApiService apiService = manager.getApiService(ItemCommentApiService.class);
            OrderApiService orderApiService = manager.getApiService(OrderApiService.class);

            try {
                // 确定评论用户是出借方(1)还是租借方(2)
                Long userId = UserService.getInstance(CommentRentActivity.this).getLocalUserInfo().getUserId();
                // Type 1 when the signed-in user owns the order's item, 2 otherwise.
                int commentByType = userId.equals(mOrderInfo.getOwnerId()) ? 1 : 2;

                // 追加评论
                apiService.addComment(mOrderInfo.getItemId(), mOrderInfo.getOrderId(), commentByType,
                        mCommentText, 5, mGallery);

                // 获取订单详情
                detailResponse = orderApiService.getOrderDetail(mOrderInfo.getOrderId());
                code = detailResponse.getCode();
                error = detailResponse.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return detailResponse;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse detail) {
            dismissProgressDialog();
            // Only code 200 reads detail, which is non-null on that path because it set the code.
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(CommentRentActivity.this, getString(R.string.recommended));

                // The refreshed order is returned to the caller under the key "order_id" with
                // RESULT_OK, and the activity closes.
                mOrderInfo = detail.getOrderInfo();

                Intent backIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_id", mOrderInfo);
                backIntent.putExtras(bundle);
                setResult(RESULT_OK, backIntent);
                finish();
            } else {
                // On failure the activity stays open with its text and photos, so the user can
                // publish again.
                UiNoticeUtils.notifyErrorInfo(CommentRentActivity.this, error);
            }
        }
    }

    /**
     * Backs the photo grid: data tiles come first, followed by one add tile while there is room.
     */
    private class CommentPicAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> mPictureDataList;

        private static final int ITEM_TYPE_ADD = 0;
        private static final int ITEM_TYPE_PICTURE = 1;

        @Override
        public int getCount() {
            // With 3 photos there are 4 tiles, the last being the add tile. With 8 photos there
            // are 9 tiles including the add tile, and with 9 photos there are 9 photo tiles and no
            // add tile.
            return Math.min(getDataCount() + 1, MAX_ITEM_PICTURE_COUNT);
        }

        public int getDataCount() {
            return mPictureDataList != null ? mPictureDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no data and returns null.
            return position < getDataCount() ? mPictureDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // A new ImageView is built on each call. Its side splits the screen width, less
            // padding and 8dp gaps, evenly across the columns. With 3 columns, a 1080px width, no
            // padding and 8dp as 24px, it is (1080 - 48) / 3 = 344px.
            ImageView imageView = new ImageView(CommentRentActivity.this);
            int column = mGridView.getNumColumns();
            int size = (ScreenUtils.getScreenWidthAsPx() - mGridView.getPaddingLeft() - mGridView.getPaddingRight()
                    - ScreenUtils.dp2px(8.0F) * (column - 1)) / column;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            switch (viewType) {
                case ITEM_TYPE_ADD:
                    imageView.setBackgroundResource(R.color.js_main_gray_light);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.btn_pub_add);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(CommentRentActivity.this)
                                .items(R.array.get_picture_way)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        switch (i) {
                                            case 0:
                                                getImageFromCamera();
                                                break;
                                            case 1:
                                                getImageFromAlbum();
                                                break;
                                        }
                                    }
                                })
                                .show();
                        }
                    });
                    break;
                case ITEM_TYPE_PICTURE:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Shows the stored thumbnail rather than the full-size file.
                    imageView.setImageBitmap((Bitmap) mPictureDataList.get(position).get("image_bitmap"));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new MaterialDialog.Builder(CommentRentActivity.this)
                                .items(R.array.picture_operation)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        switch (i) {
                                            case 0:
                                                // 移除选中的图片
                                                mPictureDataList.remove(position);
                                                notifyDataSetChanged();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                                .show();
                        }
                    });
                    break;
            }
            return imageView;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the data count are photos, and the position equal to it is the add
            // tile.
            return position < getDataCount() ? ITEM_TYPE_PICTURE : ITEM_TYPE_ADD;
        }
    }
}
