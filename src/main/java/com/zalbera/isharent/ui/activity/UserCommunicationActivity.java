/*
 * Hosts a two-tab screen for talking with one other user: tab 0 holds a ChatFragment and tab 1 a
 * RentRelationFragment, both built in onCreate from the intent extras. The static create methods
 * fill those extras. The title is first taken from the passed nickname and then from the nickname
 * returned by LoadWithUserInfoTask. Selecting tab 1 may show a one-time TipView whose
 * acknowledgement is kept in shared preferences. While that tip is visible, the back key is
 * consumed. A successful WHETHER_PAY_FOR_ORDER_REQUEST result moves the pager to tab 1 after a
 * delay.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.BaseFragmentPagerAdapter;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.fragment.ChatFragment;
import com.zalbera.isharent.ui.fragment.RentRelationFragment;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.zalbera.isharent.ui.widget.TipView;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.UserInfoListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 用户间沟通Activity. 包含两个Tab：聊天 和 借用关系。
 */
public class UserCommunicationActivity extends BaseActivity {

    private static final String TAG = "UserCommunicationActivity";

    /**
     * Request code checked in onActivityResult. With RESULT_OK it makes the activity switch to the
     * rent-relation tab.
     */
    public static final int WHETHER_PAY_FOR_ORDER_REQUEST = 20001;

    /**
     * Index of the tab to open first; onCreate defaults it to 0, the chat tab.
     */
    public static final String PARAM_START_PAGE = "start_page";

    public static final String PARAM_WITH_USER_ID = "with_user_id";

    public static final String PARAM_CONV_ID = "conv_id";

    public static final String PARAM_WITH_USER_NICKNAME = "with_user_nickname";

    /**
     * Titles by pager index; this order must match the fragments array built in onCreate.
     */
    private static final String[] TITLES = {"对话", "借用关系"};

    private ChatFragment mChatFragment;

    private RentRelationFragment mRentRelationFragment;

    @InjectView(R.id.root_user_communication)
    ViewGroup mRootView;

    @InjectView(R.id.pi_chat_and_order)
    PagerSlidingTabStrip mPagerSlidingTabStrip;

    @InjectView(R.id.vp_chat_and_order)
    ViewPager mViewPager;

    /**
     * Built lazily by showRentRelationTips and reused on later calls; onKeyDown checks whether it
     * is showing.
     */
    private TipView mTipView;

    private String mWithUserId;

    private String mConversationId;

    private String mNickname;

    /**
     * Starts the activity for an existing conversation. createWithUserId below omits
     * PARAM_CONV_ID, so mConversationId reads back as null there.
     */
    public static void createWithUserIdAndConvId(Activity from, String withUserId, String withUserNickname, String convId, int showPage) {
        Intent intent = new Intent(from, UserCommunicationActivity.class);
        intent.putExtra(PARAM_WITH_USER_ID, withUserId);
        intent.putExtra(PARAM_CONV_ID, convId);
        intent.putExtra(PARAM_WITH_USER_NICKNAME, withUserNickname);
        intent.putExtra(PARAM_START_PAGE, showPage);
        from.startActivity(intent);
    }

    public static void createWithUserId(Activity from, String withUserId, String withUserNickname, int showPage) {
        Intent intent = new Intent(from, UserCommunicationActivity.class);
        intent.putExtra(PARAM_WITH_USER_ID, withUserId);
        intent.putExtra(PARAM_WITH_USER_NICKNAME, withUserNickname);
        intent.putExtra(PARAM_START_PAGE, showPage);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);
        ButterKnife.inject(this);

        Intent intent = getIntent();
        mWithUserId = intent.getStringExtra(PARAM_WITH_USER_ID);
        mConversationId = intent.getStringExtra(PARAM_CONV_ID);
        mNickname = intent.getStringExtra(PARAM_WITH_USER_NICKNAME);
        int showPage = intent.getIntExtra(PARAM_START_PAGE, 0);

        mChatFragment = ChatFragment.startChatByUserIdAndConvId(mWithUserId, mConversationId);
        // Long.valueOf parses the with-user id, so the extra must hold a numeric string; null or
        // non-digits throw NumberFormatException here.
        mRentRelationFragment = RentRelationFragment.newInstance(Long.valueOf(mWithUserId));

        Fragment[] fragments = new Fragment[]{mChatFragment, mRentRelationFragment};
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, TITLES));
        // The pager opens on showPage. A value other than 0 or 1 is passed on to the tab strip
        // unchecked.
        mPagerSlidingTabStrip.setViewPager(mViewPager, showPage);

        // A blank nickname leaves the default title. LoadWithUserInfoTask may replace the title
        // once its request succeeds.
        if (StringUtils.isNotBlank(mNickname)) {
            setTitle(mNickname);
        }
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the rent-relation tab reacts. It may show the tips, and it hides the chat
                // keyboard so the keyboard does not stay up over tab 1.
                if (position == 1) {
                    showRentRelationTips();
                    mChatFragment.closeKeyboard();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        new LoadWithUserInfoTask(this).execute();
    }

    /**
     * Looks up the with-user through batchGetUserInfo using the single id and retitles the screen
     * with the first user returned. onPrepare and onFail do nothing, so a failed request keeps the
     * current title.
     */
    private class LoadWithUserInfoTask extends ApiCallAsyncTask<UserApiService, UserInfoListResponse> {

        protected LoadWithUserInfoTask(Context ctx) {
            super(ctx);
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected BasicResponse callApi() throws JSClientException {
            return api.batchGetUserInfo(mWithUserId);
        }

        @Override
        protected void onSuccess(UserInfoListResponse userInfoListResponse) {
            List<UserInfo> userInfoList = userInfoListResponse.getUserList();
            // A null or empty list, or a null first entry, leaves the title unchanged.
            if (userInfoList != null && userInfoList.size() > 0) {
                UserInfo withUserInfo = userInfoList.get(0);
                if (withUserInfo != null) {
                    setTitle(withUserInfo.getNickname());
                }
            }
        }

        @Override
        protected void onFail(int code, String msg) {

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored whatever their request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case WHETHER_PAY_FOR_ORDER_REQUEST:
                    // The Handler is created on the thread running onActivityResult, so
                    // setShowPage(1) runs on that same thread 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShowPage(1);
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the tip is visible, back is consumed, so the tip can be closed only through its
        // positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTipView != null && mTipView.isShow()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the rent-relation tip until the user acknowledges it. The preference key is written
     * only by the positive button, so merely viewing the tip does not suppress it next time.
     */
    public void showRentRelationTips() {
        //已经阅读了借用提示，下次不再显示
        if (!SPUtils.contains(this, "sp_file_name_local_user_info", "sp_key_rent_relation_tips_readed")) {

            // With zero (or fewer) orders the method returns before writing anything, so the tip
            // can still appear once orders exist.
            if (mRentRelationFragment.getTotalOrderCount() <= 0) {
                return;
            }

            if (mTipView == null) {

                // The count label text is fixed when the view is first built; later calls reuse
                // this TipView and do not refresh the count.
                mTipView = new TipView.Builder(mRootView)
                        .layout(R.layout.layout_rent_relation_tips)
                        .customText(R.id.label_rent_relation_count,
                                getString(R.string.rent_relation_count, mRentRelationFragment.getTotalOrderCount()))
                        .positive(R.id.btn_action_i_know, new TipView.ButtonCallBack() {
                            @Override
                            public void onPositive(TipView tipView) {
                                // Writing the key makes the contains() check true, so later
                                // selections of tab 1 skip the tip.
                                SPUtils.put(UserCommunicationActivity.this, "sp_file_name_local_user_info", "sp_key_rent_relation_tips_readed", true);
                                tipView.dismiss();
                                // setStatusBarColor exists only from Lollipop. Here the status bar
                                // goes back to the dark green after the green_with_cover color set
                                // in showRentRelationTips.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = getWindow();
                                    window.setStatusBarColor(getResources().getColor(R.color.js_main_green_dark));
                                }
                            }

                            @Override
                            public void onNegative(TipView tipView) {

                            }
                        })
                        .arrow(R.id.tips_arrow, (ScreenUtils.getScreenWidthAsPx() * 3 / 4) - ScreenUtils.dp2px(12), 0)
                        .build();
            }
            mTipView.show();
            // The status bar takes the covered color while the tip overlays the screen; the
            // positive button restores it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.js_main_green_with_cover));
            }
        }
    }

    /**
     * Lets the hosted fragments rename a tab, for example to show a count; index follows TITLES
     * order.
     */
    public void updateTabText(String text, int index) {
        mPagerSlidingTabStrip.updateTabText(text, index);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    /**
     * Returns the pager's current index, 0 for chat and 1 for rent relation.
     */
    public int getShowPage() {
        return mViewPager.getCurrentItem();
    }

    public void setShowPage(int showPage) {
        mViewPager.setCurrentItem(showPage);
    }
}
