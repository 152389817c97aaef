/*
 * Completes signup for a mobile number passed in by the caller: it collects nickname, sex,
 * password and an avatar, uploads the avatar, then registers and logs in. The avatar flow runs
 * through onAvatarClick, getImageFromCamera or getImageFromAlbum, and onActivityResult.
 * onActivityResult sends the image to ImageCropperActivity and, once the cropped file decodes,
 * records it in mAvatarFilePath. onLoginClick validates the form, uploads the avatar through
 * ImageUploader, and on success starts RegisterAndLoginTask. That task's background call to
 * UserService ends the activity with RESULT_OK. The mobile number and both avatar paths go into
 * saved state, so the flow survives recreation while the camera or cropper is in front.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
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
import android.widget.ImageView;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Acts as the text watcher for both input fields, so the login button tracks whether each field
 * holds non-blank text.
 */
public class PerfectDataActivity extends BaseActivity implements TextWatcher {
    /**
     * Key for the incoming extra and for the same value in the saved state.
     */
    public static final String PARAM_MOBILE = "mobile";

    /**
     * This field and the avatar paths are carried through onSaveInstanceState; the others are read
     * from the views again at login.
     */
    private String mMobile;
    /**
     * Nickname, password and sex are read from the views at the start of onLoginClick.
     * RegisterAndLoginTask then uses them on its background thread.
     */
    private String mNickname; 
    private String mPassword;
    /**
     * Spinner position plus one: the first entry gives 1, the second gives 2.
     */
    private int mSex;
    
    /**
     * URL reported by the upload callback, passed on to registration.
     */
    private String mAvatarUrl;
    /**
     * Path of a cropped avatar that decoded. While it is null, login stops with an error before
     * anything is uploaded.
     */
    private String mAvatarFilePath;
    /**
     * Chosen fresh before each camera or album pick. The camera writes there, and the same path is
     * handed to the cropper.
     */
    private String mAvatarSavePath;
    
    @InjectView(R.id.img_perfect_data_avatar)
    RoundedImageView mAvatarImageView;

    @InjectView(R.id.img_perfect_data_avatar_placeholder)
    ImageView mAvatarPlaceHolderImageView;

    @OnClick(R.id.img_perfect_data_avatar)
    public void onAvatarClick() {
        new MaterialDialog.Builder(this)
                .items(R.array.get_picture_way)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        // Index 0 opens the camera and index 1 the album; any other index does
                        // nothing.
                        switch (i) {
                            case 0:
                                getImageFromCamera();
                                break;
                            case 1:
                                getImageFromAlbum();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    @InjectView(R.id.edit_perfect_data_nickname)
    EditText mNicknameEditText;

    @InjectView(R.id.underline_perfect_data_nickname)
    View mNicknameUnderlineView;

    @InjectView(R.id.spinner_perfect_data_sex)
    Spinner mSexSpinner;

    @InjectView(R.id.edit_perfect_data_password)
    EditText mPasswordEditText;

    @InjectView(R.id.underline_perfect_data_password)
    View mPasswordUnderlineView;

    @InjectView(R.id.btn_perfect_data_login)
    Button mLoginButton;

    /**
     * Checks run in order: blank password, then password shorter than six characters (a
     * five-character password fails here), then missing avatar. The nickname is not checked here;
     * afterTextChanged disables the button whenever either field becomes blank.
     */
    @OnClick(R.id.btn_perfect_data_login)
    public void onLoginClick() {
        mNickname = this.mNicknameEditText.getText().toString();
        mPassword = this.mPasswordEditText.getText().toString();
        mSex = this.mSexSpinner.getSelectedItemPosition() + 1;
        if (StringUtils.isBlank(mPassword)) {
            UiNoticeUtils.notifyErrorInfo(PerfectDataActivity.this, getString(R.string.error_password_empty));
            return;
        }
        if (mPassword.length() < 6) {
            UiNoticeUtils.notifyErrorInfo(PerfectDataActivity.this, getString(R.string.error_password_too_short));
            return;
        }

        if (mAvatarFilePath == null) {
            UiNoticeUtils.notifyErrorInfo(PerfectDataActivity.this, getString(R.string.error_please_set_avatar));
        } else {
            showProgressDialog(getString(R.string.uploading_avatar));
            // The upload runs asynchronously. Success switches the dialog text and starts
            // registration; failure closes the dialog and shows a network error.
            ImageUploader.uploadImage(mAvatarFilePath, new ImageUploader.ImageUploadCallback() {
                @Override
                public void onSuccess(String url) {
                    mAvatarUrl = url;
                    updateProgressDialog(getString(R.string.uploading_data));
                    new RegisterAndLoginTask().execute();
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    dismissProgressDialog();
                    UiNoticeUtils.notifyErrorInfo(PerfectDataActivity.this, getString(R.string.error_upload_avatar_failed_please_check_network_status));
                }
            });
        }
    }

    private MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_data);
        ButterKnife.inject(this);

        // A fresh start reads the mobile number from the Intent. A recreation restores it and both
        // avatar paths from the saved state. Nickname, password and sex are read again from the
        // views at login.
        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null)
                mMobile = bundle.getString(PARAM_MOBILE);
        } else {
            mMobile = savedInstanceState.getString(PARAM_MOBILE);
            mAvatarSavePath = savedInstanceState.getString("avatar_save_path");
            mAvatarFilePath = savedInstanceState.getString("avatar_file_path");
        }

        initViews();

        // Restores the avatar preview after recreation. If the file no longer decodes, the
        // placeholder stays visible, yet mAvatarFilePath remains set and login will still try to
        // upload it.
        if (mAvatarFilePath != null) {
            Bitmap bmpAvatar = BitmapUtils.getBitmapFromFileWithRequiredSize(mAvatarFilePath, 320, 320);
            if (bmpAvatar != null) {
                mAvatarImageView.setImageBitmap(bmpAvatar);
                mAvatarPlaceHolderImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_MOBILE, mMobile);
        outState.putString("avatar_save_path", mAvatarSavePath);
        outState.putString("avatar_file_path", mAvatarFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored and leave the
        // previous avatar in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 10001:
                    // The camera already wrote to mAvatarSavePath through EXTRA_OUTPUT, so only
                    // that path goes to the cropper. Request 10003 routes the cropper's result to
                    // the crop case below.
                    Intent intent = new Intent(this, ImageCropperActivity.class);
                    intent.putExtra("image_file_path", mAvatarSavePath);
                    startActivityForResult(intent, 10003);
                    break;

                // 相册
                case 10002:
                    // The picker may return no Uri. When it does return one, the Uri goes to the
                    // cropper as data together with the output path.
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        intent = new Intent(this, ImageCropperActivity.class);
                        intent.setData(fileUri);
                        intent.putExtra("image_file_path", mAvatarSavePath);
                        startActivityForResult(intent, 10003);
                    } else {
                        UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_no_image_or_image_type_is_not_correct));
                    }
                    break;

                // 裁剪
                case 10003:
                    // mAvatarFilePath moves to the new file only when it decodes, so a failed crop
                    // keeps any earlier avatar.
                    Bitmap bmpAvatar = BitmapUtils.getBitmapFromFileWithRequiredSize(mAvatarSavePath, 320, 320);
                    if (bmpAvatar != null) {
                        mAvatarFilePath = mAvatarSavePath;
                        mAvatarImageView.setImageBitmap(bmpAvatar);
                        mAvatarPlaceHolderImageView.setVisibility(View.GONE);
                    } else {
                        UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_occurs_exception_please_re_choose_image));
                    }
                    break;
            }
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

    private void initViews() {
        setTitle(R.string.title_activity_perfect_data);

        // Each underline is activated exactly while its field has focus.
        this.mNicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNicknameUnderlineView.setActivated(true);
                } else {
                    mNicknameUnderlineView.setActivated(false);
                }
            }
        });

        this.mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordUnderlineView.setActivated(true);
                } else {
                    mPasswordUnderlineView.setActivated(false);
                }
            }
        });

        // One watcher serves both fields; afterTextChanged checks both fields regardless of which
        // one changed.
        this.mNicknameEditText.addTextChangedListener(this);
        this.mPasswordEditText.addTextChangedListener(this);

        // Spinner entries come from the sex array, and their order fixes the number mSex gets.
        ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(this,
                R.array.sex, R.layout.spinner_item_edit_data_sex);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_sex);
        mSexSpinner.setAdapter(cityAdapter);
        mSexSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Uses a new file name for each pick. The parent directories are created so the output file
     * can be written at that path.
     */
    private void getImageFromCamera() {
        mAvatarSavePath = Environment.getExternalStorageDirectory() + "/zalbera/user/avatar/" + ImageHelper.generateImageFileName();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mAvatarSavePath);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 10001);
    }

    private void getImageFromAlbum() {
        // The album flow also sets the path now, because the crop result is read back from this
        // path.
        mAvatarSavePath = Environment.getExternalStorageDirectory() + "/zalbera/user/avatar/" + ImageHelper.generateImageFileName();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 10002);
    }

    /**
     * Records the outcome in code and error so that onPostExecute, on the main thread, can decide.
     * A value of 200 marks success; any JSClientException supplies its own code and message.
     */
    private class RegisterAndLoginTask extends AsyncTask<Void, Void, UserInfo> {
        private int code;
        private String error;

        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo userInfo;
            try {
                UserService userService = UserService.getInstance(PerfectDataActivity.this);
                userInfo = userService.registerAndLogin(mMobile, mNickname, mAvatarUrl, mPassword, mSex);
                code = 200;
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                userInfo = null;
            }

            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            dismissProgressDialog();

            // Success depends only on code; the returned UserInfo is not used here.
            if (code == 200) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                UiNoticeUtils.notifyErrorInfo(PerfectDataActivity.this, error);
            }
        }
    }

    private void showProgressDialog(String contents) {
        // Builds a non-cancelable indeterminate dialog when none exists or the existing one is not
        // indeterminate. Otherwise the same dialog is reused with new text.
        if (mProgressDialog == null || ! mProgressDialog.isIndeterminateProgress()) {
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
     * Assumes showProgressDialog already created the dialog. It is only called from the upload
     * success path, after that dialog was shown.
     */
    private void updateProgressDialog(String contents) {
        mProgressDialog.setContent(contents);
    }

    private void dismissProgressDialog() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after the activity has gone.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: text in the nickname with an empty password disables the button; text in both
        // fields enables it.
        if (StringUtils.isNotBlank(mNicknameEditText.getText())
                && StringUtils.isNotBlank(mPasswordEditText.getText()))
            mLoginButton.setEnabled(true);
        else
            mLoginButton.setEnabled(false);
    }
}
