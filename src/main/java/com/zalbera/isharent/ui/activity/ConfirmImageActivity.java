/*
 * Shows a locally stored image full screen, sized for the screen and turned upright by its
 * recorded rotation, and lets the user cancel or accept it. The source path arrives as the
 * local_path extra. Accepting compresses the image on a background thread into a new file and
 * returns that file's path under the same extra with RESULT_OK. The back button returns
 * RESULT_CANCELED. Tapping the image toggles the action bar, and showActionBar tracks the bar's
 * visibility; if the image cannot be decoded, an error is shown and the screen closes.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.FileUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.RandomStringUtils;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ConfirmImageActivity extends AppCompatActivity {

    /**
     * Key for both the incoming source path and the outgoing compressed path in the result intent.
     */
    public static final String PARAM_LOCAL_PATH = "local_path";

    @InjectView(R.id.layout_confirm_image_action_bar)
    View mActionBar;//点击预览图时上下显示的菜单容器
    @InjectView(R.id.btn_back)
    View mBtnBack;//返回按钮
    @InjectView(R.id.image_for_confirm)
    PhotoView mImageToConfirm;
    @InjectView(R.id.action_send)
    View mActionSend;
    @InjectView(R.id.progress_compassing)
    ProgressBar mProgressBar;

    private static final String TAG = "ConfirmImageActivity";

    private String localPath;
    /**
     * Starts true, so the first tap on the image hides the action bar and the next tap shows it
     * again.
     */
    boolean showActionBar = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_choose_confirm);
        // Views must be bound before initViews, because it and setupImage use the injected fields
        // straight away.
        ButterKnife.inject(this);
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
        // Read before setupImage, which decodes from this path; the send task later compresses
        // from the same path.
        localPath = getIntent().getStringExtra(PARAM_LOCAL_PATH);
        setupImage();

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mImageToConfirm.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(showActionBar) {
                    showActionBar = false;
                    mActionBar.setVisibility(View.GONE);
                } else {
                    showActionBar = true;
                    mActionBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mActionSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compression runs off the UI thread, while onPreExecute and onPostExecute toggle
                // the progress bar on the UI thread around it.
                new AsyncTask<String, Integer, String>(){

                    @Override
                    protected void onPreExecute() {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    // The output path is built by FileUtils from a random string of length 24, and
                    // that path, not localPath, is what the caller receives.
                    @Override
                    protected String doInBackground(String... params) {
                        //压缩图片
                        String compassPath = FileUtils.getChatFilePath(RandomStringUtils.getRandomString(24));
                        ImageHelper.compressImage(params[0], compassPath);
                        return compassPath;
                    }

                    @Override
                    protected void onPostExecute(String compassPath) {
                        mProgressBar.setVisibility(View.GONE);

                        Intent intent = new Intent();
                        intent.putExtra(PARAM_LOCAL_PATH, compassPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }.execute(localPath);

            }
        });
    }

    private void setupImage() {
        // Requests a bitmap for the screen width and the screen height below the status bar; a
        // null result takes the error branch below.
        Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(localPath,
                ScreenUtils.getScreenWidthAsPx(),
                ScreenUtils.getScreenHeightAsPxWithoutStatusBar());

        // The rotation is read from the file separately from decoding; a nonzero angle such as 90
        // is applied with a Matrix so the preview appears upright.
        int degree = BitmapUtils.getBitmapDegree(localPath);
        if (bitmap != null) {
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Builds a new filtered bitmap from the whole source; for 90 or 270 degrees the
                // output width and height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Both failure branches show the same message and finish without setResult, so the
            // caller gets the default RESULT_CANCELED.
            if(bitmap != null) {
                mImageToConfirm.setImageBitmap(bitmap);
            } else {
                UiNoticeUtils.notifyErrorInfo(ConfirmImageActivity.this, getString(R.string.error_occurs_exception_please_re_choose_image));
                finish();
            }
        } else {
            UiNoticeUtils.notifyErrorInfo(ConfirmImageActivity.this, getString(R.string.error_occurs_exception_please_re_choose_image));
            finish();
        }
    }
}
