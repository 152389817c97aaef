/*
 * Shows one user's profile in two tabs: index 0 is a UserInfoFragment and index 1 is a
 * UserItemFragment, both built for the same user id. The static show methods pack the id, nickname
 * and an optional start page into the intent. onCreate reads them back and calls initViews, which
 * sets the title, fills the pager and opens the chosen tab. Both tab titles come from TITLES by
 * position.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.fragment.UserInfoFragment;
import com.zalbera.isharent.ui.fragment.UserItemFragment;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity {

    private static final String PARAM_USER_ID = "user_id";
    private static final String PARAM_USER_NICKNAME = "user_nickname";
    private static final String PARAM_DEFAULT_PAGE = "default_page";

    private static final String[] TITLES = {"资料", "物品"};

    /**
     * With no page argument, onCreate opens tab 0.
     */
    public static void show(Context context, Long userId, String userName) {
        show(context, userId, userName, null);
    }

    public static void show(Context context, Long userId, String userNickName, Integer page) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        // A null userId reads back from the Bundle as 0 through getLong.
        intent.putExtra(PARAM_USER_ID, userId);
        intent.putExtra(PARAM_USER_NICKNAME, userNickName);
        // The key is added only when a page is given, so onCreate can tell it apart from an
        // explicit 0.
        if (page != null) {
            intent.putExtra(PARAM_DEFAULT_PAGE, page);
        }
        context.startActivity(intent);
    }

    private Long mUserId;

    private String mUserNickName;

    /**
     * Stays 0 when the intent has no extras at all; in that case mUserId also stays null.
     */
    private Integer mDefaultPage = 0;

    @InjectView(R.id.pager_sliding_tab_user_detail)
    PagerSlidingTabStrip mPagerSlidingTabStrip;

    @InjectView(R.id.vp_user_detail)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        ButterKnife.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getLong(PARAM_USER_ID);
            mUserNickName = bundle.getString(PARAM_USER_NICKNAME);
            // Without this key, getInt would also return 0, but the explicit branch resets a value
            // left over from a previous read.
            if (bundle.containsKey(PARAM_DEFAULT_PAGE)) {
                mDefaultPage = bundle.getInt(PARAM_DEFAULT_PAGE);
            } else {
                mDefaultPage = 0;
            }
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
        setTitle(mUserNickName);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(UserInfoFragment.newInstance(mUserId));
        fragmentList.add(UserItemFragment.newInstance(mUserId));
        mViewPager.setAdapter(new UserDetailTabAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of TITLES.length - 1, here 1, keeps the pages beside the current one in memory,
        // so with two tabs both fragments stay alive.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        mPagerSlidingTabStrip.setViewPager(mViewPager, mDefaultPage);
    }

    /**
     * Serves the fragments in list order and takes titles from TITLES by the same position. The
     * list and TITLES must therefore have the same length, or getPageTitle throws for the extra
     * index.
     */
    public static class UserDetailTabAdapter extends FragmentPagerAdapter {

        List<Fragment> mTabFragments;

        public UserDetailTabAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.mTabFragments = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return mTabFragments.get(i);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Lets a tab fragment replace a tab's label; index 0 is the profile tab and 1 the items tab.
     */
    public void updateTabText(String text, int index) {
        mPagerSlidingTabStrip.updateTabText(text, index);
    }
}
