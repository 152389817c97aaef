/*
 * Lets the user edit nickname, signature, sex and avatar, and submits them through UserService.
 * The fields are pre-filled from the locally stored UserInfo. A new avatar comes from the camera
 * or the gallery, goes through ImageCropperActivity, and is then shown from mAvatarSavePath. On
 * completion, a chosen avatar file is uploaded first with ImageUploader, and its returned URL
 * replaces mAvatarUrl; only then does UpdateUserInfoTask send every field in the background.
 * Without a new file the existing URL is sent. One progress dialog covers both stages, and success
 * finishes with RESULT_OK.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ImageUploader;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EditDataActivity extends BaseActivity implements TextWatcher {

    @InjectView(R.id.img_edit_data_avatar)
    RoundedImageView mAvatarImageView;
    @InjectView(R.id.edit_edit_data_nickname)
    EditText mNicknameEditText;
    @InjectView(R.id.underline_edit_data_nickname)
    View mNicknameUnderlineView;
    @InjectView(R.id.spinner_edit_data_sex)
    Spinner mSexSpinner;
    @InjectView(R.id.edit_edit_data_signature)
    EditText mSignatureEditText;
    @InjectView(R.id.underline_edit_data_signature)
    View mSignatureUnderlineView;
    @InjectView(R.id.btn_edit_data_complete)
    Button mLoginButton;

    /**
     * Filled from the inputs in onCompleteClick and read by UpdateUserInfoTask on its background
     * thread.
     */
    private String mNickname;
    private String mAvatarUrl;//上传照片成功后后台返回的头像链接地址
    /**
     * Set only after a crop result decodes successfully; a non-null value is what makes
     * onCompleteClick upload an avatar first.
     */
    private String mAvatarFilePath;
    /**
     * Target file for the camera photo and the cropper; saved in the instance state so it survives
     * if the activity is recreated while another screen is in front.
     */
    private String mAvatarSavePath;
    private String mSignature;
    /**
     * Stored from 1 upward, as the spinner position plus one.
     */
    private int mSex;

    private MaterialDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        ButterKnife.inject(this);

        // Restored before any result arrives, because the camera and crop branches of
        // onActivityResult read this path.
        if(savedInstanceState != null) {
            mAvatarSavePath = savedInstanceState.getString("avatar_save_path");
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
        outState.putString("avatar_save_path", mAvatarSavePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled camera, is ignored and the current avatar
        // stays.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote its photo to mAvatarSavePath through EXTRA_OUTPUT, so the
                // cropper gets only that path; the gallery branch also passes the picked URI as
                // intent data.
                case 10001://拍照返回
                    Intent intent = new Intent(this, ImageCropperActivity.class);
                    intent.putExtra("image_file_path", mAvatarSavePath);
                    startActivityForResult(intent, 10003);
                    break;
                case 10002://相册返回
                    // A gallery result without a URI shows an error and does not start the
                    // cropper.
                    if(data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        Intent intent2 = new Intent(this, ImageCropperActivity.class);
                        intent2.setData(uri);
                        intent2.putExtra("image_file_path", mAvatarSavePath);
                        startActivityForResult(intent2, 10003);
                    } else {
                        UiNoticeUtils.notifyErrorInfo(EditDataActivity.this, getString(R.string.error_no_image_or_image_type_is_not_correct));
                    }
                    break;
                case 10003://裁剪返回
                    // Decoded at a requested 320 by 320 for the preview; mAvatarFilePath is set
                    // only when decoding succeeds, so a failed crop never leads to an upload.
                    Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(mAvatarSavePath,
                            320,
                            320);
                    if(bitmap != null) {
                        mAvatarFilePath = mAvatarSavePath;
                        mAvatarImageView.setImageBitmap(bitmap);
                    } else {
                        UiNoticeUtils.notifyErrorInfo(EditDataActivity.this, getString(R.string.error_occurs_exception_please_re_choose_image));
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.img_edit_data_avatar)
    public void onAvatarClick() {

        new MaterialDialog.Builder(this)
                .items(R.array.get_picture_way)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which follows the order of R.array.get_picture_way: 0 opens the camera,
                        // 1 the gallery, and any other index does nothing.
                        switch (which) {
                            case 0:
                                getImageFromCamera();
                                break;
                            case 1:
                                getImageFromAlbum();
                                break;
                        }
                    }
                }).show();

    }

    @OnClick(R.id.btn_edit_data_complete)
    public void onCompleteClick() {
        mNickname = mNicknameEditText.getText().toString();
        mSignature = mSignatureEditText.getText().toString();
        // For example, the second spinner item, at position 1, is sent as 2.
        mSex = mSexSpinner.getSelectedItemPosition() + 1;//item索引从0开始，所以需要+1

        //如果本地有选择图片就需要把图片上传到云端
        if(mAvatarFilePath != null) {
            showProgressDialog(getString(R.string.uploading_avatar));
            // Only a successful upload starts UpdateUserInfoTask, reusing the open dialog with new
            // text; a failure dismisses the dialog and keeps the screen open so the user can
            // retry.
            ImageUploader.uploadImage(mAvatarFilePath, new ImageUploader.ImageUploadCallback() {
                @Override
                public void onSuccess(String url) {
                    mAvatarUrl = url;
                    updateProgressDialog(getString(R.string.uploading_data));
                    //使用异步任务更新用户资料
                    new UpdateUserInfoTask().execute();
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    dismissProgressDialog();
                    UiNoticeUtils.notifyErrorInfo(EditDataActivity.this, getString(R.string.error_upload_avatar_failed_please_check_network_status));
                }
            });
        } else {
            // With no new file, mAvatarUrl keeps the value from initViews, which is unset if the
            // stored profile had no avatar.
            showProgressDialog(getString(R.string.uploading_data));
            //使用异步任务更新用户资料
            new UpdateUserInfoTask().execute();
        }
    }

    private void initViews() {

        // An avatar that is null or empty falls back to the launch logo and leaves mAvatarUrl
        // unset.
        UserInfo userInfo = UserService.getInstance(this).getLocalUserInfo();
        if(userInfo.getAvatar() != null && !userInfo.getAvatar().isEmpty()) {
            mAvatarUrl = userInfo.getAvatar();//记录头像地址，在用户不对头像重新修改时会有用
            // Picasso loads the thumbnail URL derived by ImageHelper, shows the placeholder until
            // it arrives, and fits the image to the view.
            Picasso.with(this)
                    .load(ImageHelper.getUserAvatarThumb(mAvatarUrl))
                    .placeholder(R.drawable.ic_pic_profile)
                    .fit()
                    .into(mAvatarImageView);
        } else {
            mAvatarImageView.setImageResource(R.drawable.icon_launch_logo);
        }
        mNicknameEditText.setText(userInfo.getNickname());
        mSignatureEditText.setText(userInfo.getSignature());

        // Each underline shows its field's focus through its activated state.
        mNicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mNicknameUnderlineView.setActivated(true);
                } else {
                    mNicknameUnderlineView.setActivated(false);
                }
            }
        });
        mSignatureEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mSignatureUnderlineView.setActivated(true);
                } else {
                    mSignatureUnderlineView.setActivated(false);
                }
            }
        });
        mNicknameEditText.addTextChangedListener(this);//用来监听登陆按钮的点亮与禁用
        mSignatureEditText.addTextChangedListener(this);//用来监听登陆按钮的点亮与禁用

        ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(this,
                R.array.sex, R.layout.spinner_item_edit_data_sex);
        sexAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_sex);
        mSexSpinner.setAdapter(sexAdapter);
        // For example, a stored value of 2 selects the second item; a null sex leaves the
        // spinner's default selection.
        if(userInfo.getSex() != null) {
            //存储的性别以1开始，Spinner的索引以0开始，所以需要-1
            mSexSpinner.setSelection(userInfo.getSex() - 1);
        }
        mSexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Enabled at start only for a non-blank nickname; afterTextChanged disables it whenever
        // the nickname becomes blank.
        mLoginButton.setEnabled(StringUtils.isNotBlank(mNicknameEditText.getText()));
    }

    private void getImageFromCamera() {
        // Each capture gets a fresh file name under the external-storage avatar folder, set before
        // launching so onActivityResult knows where the photo went.
        mAvatarSavePath = Environment.getExternalStorageDirectory() + "/zalbera/user/avatar/"
                + ImageHelper.generateImageFileName();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mAvatarSavePath);
        // The folders are created up front so the camera app can write to the EXTRA_OUTPUT file.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 10001);
    }
    private void getImageFromAlbum() {
        // This path only reserves the cropper's output file; the picked image itself comes back as
        // a URI.
        mAvatarSavePath = Environment.getExternalStorageDirectory() + "/zalbera/user/avatar/"
                + ImageHelper.generateImageFileName();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 10002);
    }

    private void showProgressDialog(String contents) {
        // A new dialog is built only when none exists or the existing one is not indeterminate;
        // otherwise it is reused with new text. It is non-cancelable so it stays up while a
        // request runs.
        if(mProgressDialog == null ||
                (mProgressDialog != null && !mProgressDialog.isIndeterminateProgress())) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(contents)
                    .progress(true, 0)
                    .build();
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setContent(contents);
        mProgressDialog.show();
    }

    /**
     * Assumes showProgressDialog has already run; it is called only on the upload-success path.
     */
    private void updateProgressDialog(String contents) {
        mProgressDialog.setContent(contents);
    }

    /**
     * The null check lets either stage call this, even if no dialog was ever built.
     */
    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    //------------------实现TextWatcher接口用来在用户名输入框内容发生变化时判断登陆按钮的亮灭---------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the nickname decides the button's state; changes to the signature re-run this check
        // without affecting it.
        if(StringUtils.isNotBlank(mNicknameEditText.getText())) {
            mLoginButton.setEnabled(true);
        } else {
            mLoginButton.setEnabled(false);
        }
    }

    //---------------------------异步任务-----------------------------------
    private class UpdateUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
        /**
         * Stays 0 until the background call finishes; 200 marks success, and otherwise it holds
         * the exception's code, with error holding its message.
         */
        private int code;
        private String error;

        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo userInfo = null;
            try {
                // Runs off the UI thread and reads the fields captured in onCompleteClick,
                // including any avatar URL set by the upload callback.
                userInfo = UserService.getInstance(EditDataActivity.this)
                        .updateUserInfo(mNickname, mAvatarUrl, mSignature, mSex);
                code = 200;
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            dismissProgressDialog();
            // Success shows a message, returns RESULT_OK and closes the screen; failure shows the
            // server's error text and keeps the screen open for another attempt.
            if(code == 200) {

                UiNoticeUtils.notifySuccessInfo(EditDataActivity.this, getString(R.string.edit_data_succeed));
                setResult(RESULT_OK);
                finish();
            } else {
                UiNoticeUtils.notifyErrorInfo(EditDataActivity.this, error);
            }
        }
    }
}
