package com.zalbera.isharent.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.BaseFragmentPagerAdapter;
import com.zalbera.isharent.ui.fragment.OnlineActivityListFragment;
import com.zalbera.isharent.ui.fragment.ScListFragment;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * Lists all past special collections and all online activities, one tab each. Opened from the
 * "previous specials" link on the home screen; it starts on the special collections tab.
 */
public class AllScAndOnlineActivity extends BaseActivity {

    /**
     * Tab order: 0 is special collections, 1 is online activities.
     */
    private static final int PAGE_SC = 0;

    ViewPager mViewPager;
    PagerSlidingTabStrip mPagerSlidingTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sc_and_online);
        setTitle(R.string.title_all_sc_and_online);
        mViewPager = (ViewPager) findViewById(R.id.vp_all_sc_and_online);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts_all_sc_and_online);
        initViews();
    }

    private void initViews() {
        Fragment[] fragments = new Fragment[]{new ScListFragment(), new OnlineActivityListFragment()};
        String[] titles = new String[]{
                getString(R.string.tab_special_collections),
                getString(R.string.tab_online_activities)
        };
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Both lists stay loaded while switching tabs.
        mViewPager.setOffscreenPageLimit(fragments.length - 1);
        mPagerSlidingTabStrip.setViewPager(mViewPager, PAGE_SC);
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
}
