/*
 * Shows the logged-in user's own detail screen as four pager tabs under a sliding tab strip: info,
 * items, collections and addresses. The edit button sits in the title bar inherited from
 * BaseActivity. onCreate binds the views, reads the optional start page from the intent and builds
 * the pager; show is the entry point that passes that page. When the edit screen returns
 * RESULT_OK, the title is refreshed from the stored user info.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.fragment.MyAddressFragment;
import com.zalbera.isharent.ui.fragment.MyCollectionFragment;
import com.zalbera.isharent.ui.fragment.UserInfoFragment;
import com.zalbera.isharent.ui.fragment.UserItemFragment;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyDetailActivity extends BaseActivity {

    /**
     * Tab titles by position. The length also sets the offscreen limit, so it must match the four
     * fragments added in initViews.
     */
    private static final String[] TITLES = new String[]{"资料", "物品", "收藏", "地址"};
    private static final int REQUEST_CODE_EDIT_DATA = 10001;

    @InjectView(R.id.pager_sliding_tab_my_detail) PagerSlidingTabStrip mPagerSlidingTabStrip;
    @InjectView(R.id.vp_my_detail) ViewPager mViewPager;

    /**
     * Index of the tab selected first; it stays 0 unless the intent carries PARAM_DEFAULT_PAGE.
     */
    private Integer mDefaultPage = 0;

    public static final String PARAM_DEFAULT_PAGE = "default_page";

    /**
     * A null defaultPage adds no extra, so the screen opens on tab 0; show(ctx, 1) opens the items
     * tab at index 1.
     */
    public static void show(Context from, Integer defaultPage) {
        Intent intent = new Intent(from, MyDetailActivity.class);
        if (defaultPage != null) {
            intent.putExtra(PARAM_DEFAULT_PAGE, defaultPage);
        }
        from.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        ButterKnife.inject(this);

        Bundle extras = this.getIntent().getExtras();
        // The key check keeps the default at 0 when the extra is absent.
        if (extras != null) {
            if (extras.containsKey(PARAM_DEFAULT_PAGE)) {
                mDefaultPage = extras.getInt(PARAM_DEFAULT_PAGE);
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the edit-data request refreshes the title, and it reads the stored user info
            // rather than the result intent.
            if (requestCode == REQUEST_CODE_EDIT_DATA) {
                UserInfo userInfo = UserService.getInstance(this).getLocalUserInfo();
                setTitle(userInfo.getNickname());
            }
        }
    }

    private void initViews() {
        // The local user's nickname becomes the title, and their user id is passed to the first
        // two tabs.
        UserInfo localUserInfo = UserService.getInstance(this).getLocalUserInfo();
        setTitle(localUserInfo.getNickname());
        int[] menuResources = new int[]{R.drawable.btn_common_edit};
        setRightMenuImageResources(menuResources);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View v, int which) {
                // which is the index into menuResources, so case 0 is the single edit button.
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(MyDetailActivity.this, EditDataActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_DATA);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserInfoFragment.newInstance(localUserInfo.getUserId()));
        fragments.add(UserItemFragment.newInstance(localUserInfo.getUserId()));
        fragments.add(new MyCollectionFragment());
        fragments.add(new MyAddressFragment());
        mViewPager.setAdapter(new MessageTabAdapter(getSupportFragmentManager(), fragments));
        // A limit of length minus one, 3 for four tabs, keeps every tab alive whichever one is
        // selected.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        // The strip attaches to the pager and selects mDefaultPage.
        mPagerSlidingTabStrip.setViewPager(mViewPager, mDefaultPage);
    }

    public void updateTabText(String tabText, int position) {
        // Changes the label of the tab at position after the strip has been built.
        mPagerSlidingTabStrip.updateTabText(tabText, position);
    }

    /**
     * A static nested class, since it needs only the fragment list and the static TITLES array.
     */
    public static class MessageTabAdapter extends FragmentPagerAdapter {

        List<Fragment> mTabFragments;

        public MessageTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mTabFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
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
}
