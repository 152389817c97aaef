/*
 * Drives the settings screen: it shows either logged-in or logged-out sections, keeps two
 * push-preference checkboxes in step with UserService, reports and clears the cache, and runs
 * logout and manual update checks. onCreate binds views, records the login state and calls
 * initViews; onResume compares that recorded state with the current one and rebuilds the views
 * only if it changed. initViews also starts a background user-info sync, and
 * LocalUserInfoSyncEvent updates reset the checkboxes while the activity is registered between
 * onStart and onStop. Each preference reaches UserService as 1 for checked and 0 for unchecked.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.LocalUserInfoSyncEvent;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.DataCleanManager;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    @InjectView(R.id.ll_container_account_contents_login)
    View mLLContainerAccountContentsLogin;
    @InjectView(R.id.ll_container_account_contents_not_login)
    View mLLContainerAccountContentsNotLogin;
    @InjectView(R.id.ll_container_message)
    View mLLContainerMessage;
    @InjectView(R.id.cb_accept_nearby_request)
    CheckBox mCbAcceptNearbyRequest;
    @InjectView(R.id.cb_accept_same_interest_request)
    CheckBox mCbAcceptSameInterestRequest;
    @InjectView(R.id.text_cache_size)
    TextView mCacheSizeTextView;
    @InjectView(R.id.ll_container_feedback_to_zalbera)
    View mLLContainerFeedBackToZalbera;

    /**
     * Login state seen at the last onCreate or onResume; onResume uses it to detect a change that
     * happened while the screen was away.
     */
    private boolean mIsLogin;

    @OnClick(R.id.btn_login_or_reg) public void onLoginOrRegClick(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.about_zalbera_container) public void onAboutZalberaClick(){
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_change_password) public void onChangePasswordClick(){
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Tapping the label does not change the checkbox by itself, so the state is flipped here first
     * and then sent. For example, an unchecked box becomes checked and UserService receives 1.
     */
    @OnClick(R.id.tv_accept_nearby_request) public void onAcceptNearbyRequestTvClick(){
        toggleAcceptStatus(mCbAcceptNearbyRequest);
        UserService.getInstance(this).acceptNearByRequest(mCbAcceptNearbyRequest.isChecked() ? 1 : 0);
    }

    @OnClick(R.id.tv_accept_same_interest_request) public void onAcceptSameInterestRequestTvClick(){
        toggleAcceptStatus(mCbAcceptSameInterestRequest);
        UserService.getInstance(this).acceptSameInterestRequest(mCbAcceptSameInterestRequest.isChecked() ? 1 : 0);
    }

    /**
     * The checkbox has already flipped itself by the time this runs, so isChecked is the value the
     * user just chose and needs no toggling.
     */
    @OnClick(R.id.cb_accept_nearby_request) public void onAcceptNearbyRequestCbClick(CheckBox checkBox){
        UserService.getInstance(this).acceptNearByRequest(checkBox.isChecked() ? 1 : 0);
    }

    @OnClick(R.id.cb_accept_same_interest_request) public void onAcceptSameInterestRequest(CheckBox checkBox){
        UserService.getInstance(this).acceptSameInterestRequest(checkBox.isChecked() ? 1 : 0);
    }


    @OnClick(R.id.clear_cache_container) public void onClearCacheClick(){
        DataCleanManager.cleanAllCache(this);
        UiNoticeUtils.notifySuccessInfo(this, getString(R.string.cleaned));
        // Recomputes the size after cleaning so the label shows what is left rather than the old
        // total.
        initCacheSize();
    }

    @OnClick(R.id.btn_logout) public void onLogoutClick(){
        new MaterialDialog.Builder(this)
                .content(R.string.text_confirm_to_logout)
                .positiveText(R.string.action_confirm)
                .negativeText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        // Logout runs on a background thread; onPostExecute then returns to the
                        // main thread to close the dialog and start the next screen.
                        new AsyncTask<String,Integer,Boolean>(){
                            @Override
                            protected Boolean doInBackground(String... params) {
                                UserService.getInstance(SettingActivity.this).logout();
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean value) {
                                dialog.dismiss();
                                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK and
                                // removes every activity in the task, this one included, so Back
                                // cannot return to the settings of a logged-out user.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                        }.execute();
                    }

                })
                .show();

    }

    @OnClick(R.id.action_show_zalbera_wechat_account) public void onShowZalberaWeChatClick(){
        String[] wechatImg = {"http://image.example/web_image/20150707/js_wechat.jpg"};
        // Index 0 opens the only image in the one-element array.
        GalleryActivity.start(this, wechatImg, 0);
    }

    @OnClick(R.id.btn_feedback) public void onSendFeedbackClick(){
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_force_update) public void onCheckUpdateClick(){
        // With auto popup off, the listener decides what to show. It is set before forceUpdate so
        // that this check's result reaches it; status values outside 0 to 3 show nothing.
        UmengUpdateAgent.setUpdateAutoPopup(false) ;
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);

                        break;
                    case 1: // has no update
                        UiNoticeUtils.notifyErrorInfo(SettingActivity.this,
                                getString(R.string.no_update));
                        break;
                    case 2: // none wifi
                        UiNoticeUtils.notifyErrorInfo(SettingActivity.this,
                                getString(R.string.no_wifi_for_update));
                        break;
                    case 3: // time out
                        UiNoticeUtils.notifyErrorInfo(SettingActivity.this,
                                getString(R.string.timeout_for_update));
                        break;
                }
            }
        });

        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because injection looks up views in the layout that was just
        // set.
        ButterKnife.inject(this);

        // Recorded before the first onResume, which then sees no change and does not run initViews
        // a second time.
        mIsLogin = UserService.getInstance(this).isLogin();

        initViews();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the activity is started, so sync events arriving after onStop do
        // not touch the checkboxes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        boolean isLogin = UserService.getInstance(this).isLogin();
        // For example, returning from LoginActivity after logging in flips the state, so the
        // account sections are rebuilt and a fresh sync starts.
        if(isLogin != mIsLogin) {
            initViews();
        }

        mIsLogin = isLogin;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * EventBus calls methods with this name on the main thread, so the views can be changed
     * directly. A value of 0 unchecks a box and any other value checks it.
     */
    public void onEventMainThread(LocalUserInfoSyncEvent event){
        mCbAcceptNearbyRequest.setChecked(event.getAllowNearbyRequestPush() == 0 ? false : true);
        mCbAcceptSameInterestRequest.setChecked(event.getAllowSameInterestRequestPush() == 0 ? false : true);
    }

    /**
     * Chooses the visible sections by whether local user info exists, not by mIsLogin. With no
     * info, the checkboxes keep their current state. Each call then queues one remote sync on the
     * pool thread and refreshes the cache size.
     */
    private void initViews(){
        UserInfo userInfo = UserService.getInstance(SettingActivity.this).getLocalUserInfo();
        if(null != userInfo) {
            mLLContainerAccountContentsLogin.setVisibility(View.VISIBLE);
            mLLContainerAccountContentsNotLogin.setVisibility(View.GONE);
            mLLContainerMessage.setVisibility(View.VISIBLE);
            mCbAcceptNearbyRequest.setChecked(userInfo.getAllowNearbyRequestPush() == 0 ? false : true );
            mCbAcceptSameInterestRequest.setChecked(userInfo.getAllowSameInterestRequestPush() == 0 ? false : true);
            mLLContainerFeedBackToZalbera.setVisibility(View.VISIBLE);

        } else {
            mLLContainerAccountContentsLogin.setVisibility(View.GONE);
            mLLContainerAccountContentsNotLogin.setVisibility(View.VISIBLE);
            mLLContainerMessage.setVisibility(View.GONE);
            mLLContainerFeedBackToZalbera.setVisibility(View.GONE);
        }

        //sync local user info from remote
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                UserService.getInstance(SettingActivity.this).syncUserDetailInfo();
            }
        });


        //初始化缓存信息
        initCacheSize();
    }

    /**
     * If reading the cache size throws, the trace is printed and the label keeps its previous
     * text.
     */
    private void initCacheSize(){
        try{
            mCacheSizeTextView.setText(DataCleanManager.getTotalCacheSize(this));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void toggleAcceptStatus(CheckBox checkBox) {
        // A setChecked call made in code does not fire the click listener, so callers must send
        // the new state to UserService themselves.
        checkBox.setChecked(checkBox.isChecked() ? false : true);
    }
}
