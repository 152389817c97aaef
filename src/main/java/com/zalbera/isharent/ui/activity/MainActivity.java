/*
 * Hosts the main screen: a three-tab ViewPager of HomeFragment, FeedFragment and MessageFragment
 * driven by a nav bar, a floating publish menu with a dimming mask, and a user popup menu.
 * onCreate sets the layout, binds views through ButterKnife, may open a request-detail screen,
 * builds the tabs and starts an update check. Between onStart and onStop the activity is
 * registered on EventBus: sync events refresh the avatar and the badge on tab index 2, and
 * new-message events ask for another sync. Publish screens report back through onActivityResult,
 * which moves to the feed tab and hands the new entry to FeedFragment.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.event.IMNewMessageEvent;
import com.zalbera.isharent.event.LocalUserInfoSyncEvent;
import com.zalbera.isharent.event.UserUnreadMessageEvent;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.fragment.FeedFragment;
import com.zalbera.isharent.ui.fragment.HomeFragment;
import com.zalbera.isharent.ui.fragment.MessageFragment;
import com.zalbera.isharent.ui.widget.MainNavBar;
import com.zalbera.isharent.ui.widget.UserMenuPopupWindow;
import com.zalbera.isharent.ui.widget.floatingactionbutton.FloatingActionsMenu;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements UserMenuPopupWindow.OnMenuClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Page titles by tab position, read by DashboardTabAdapter.getPageTitle, so there must be at
     * least one entry for each of the three fragments added in initView.
     */
    private static final String[] TITLES = new String[]{"借东西", "看动态", "关系"};

    /**
     * Tab icon drawables in the same order as TITLES and the fragments; initView passes them to
     * the nav bar as a list.
     */
    private static final Integer[] TITLE_ICONS = new Integer[]{
            R.drawable.ic_selector_tab1_icon,
            R.drawable.ic_selector_tab2_icon,
            R.drawable.ic_selector_tab3_icon};

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to pick which
     * extra to read from the result.
     */
    public static final int REQUEST_ADD_WANT_RENT = 1003;
    public static final int REQUEST_ADD_ITEM = 1004;
    public static final String PARAM_ITEM_ID = "item_id";
    /**
     * When onCreate finds this extra, it forwards the long value to RequestBorrowDetailActivity.
     */
    public static final String PARAM_ITEM_REQUEST_ID = "item_request_id";

    /**
     * These fields are package-visible rather than private because the injector in the same
     * package assigns them directly.
     */
    @InjectView(R.id.nav_main_title) MainNavBar mMainNavBar;
    @InjectView(R.id.vp_dashboard) ViewPager mViewPager;
    @InjectView(R.id.actions_menu) FloatingActionsMenu mFloatingActionsMenu;
    @InjectView(R.id.fab_mask) View mFABMask;

    /**
     * Filled in initView from the fragment manager or newly created; mFeedFragment also receives
     * publish results.
     */
    private HomeFragment mHomeFragment;
    private FeedFragment mFeedFragment;
    private MessageFragment mMessageFragment;

    /**
     * Replaced by a new window on each avatar click; the menu callbacks dismiss whichever window
     * was created last.
     */
    private UserMenuPopupWindow mUserPopupWindow;
    private Long mItemRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);

        Bundle extras = this.getIntent().getExtras();
        // The key check keeps an absent extra from being read as 0. The detail screen starts on
        // top while this activity still builds its own views, so going back from it returns to the
        // dashboard.
        if (extras != null && extras.containsKey(PARAM_ITEM_REQUEST_ID)) {
            Intent intent = new Intent(this, RequestBorrowDetailActivity.class);
            intent.putExtra(RequestBorrowDetailActivity.PARAM_ITEM_REQUEST_ID, extras.getLong(PARAM_ITEM_REQUEST_ID));
            startActivity(intent);
        }
        // Must run after ButterKnife.inject, since initView uses the bound pager, nav bar, menu
        // and mask.
        initView();
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Asks UserService to resync user info and notices each time the screen returns to the
        // foreground.
        UserService.getInstance(this).syncUserInfoAndNewNotice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the last posted event of each subscribed type at once,
        // so avatar and badge catch up on a sync that was posted while the activity was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart, so no events reach a stopped activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread, so the nav bar can be updated directly with the avatar thumbnail
     * from the synced info.
     */
    public void onEventMainThread(LocalUserInfoSyncEvent event) {
        mMainNavBar.setUserImage(ImageHelper.getUserAvatarThumb(event.getAvatar()));
    }

    public void onEventMainThread(UserUnreadMessageEvent event) {
        // Any unread notice, order or chat message puts a badge on tab index 2, the
        // MessageFragment tab. For example, counts 0, 3, 0 add the badge, and only 0, 0, 0 removes
        // it.
        if (event.getUnreadNoticeCount() > 0 || event.getUnreadOrderCount() > 0 || event.getUnreadChatMessageCount() > 0) {
            mMainNavBar.addBadgeToTab(2);
        } else {
            mMainNavBar.removeBadgeFromTab(2);
        }
    }

    /**
     * Runs on the posting thread and touches no views; it only starts another sync.
     */
    public void onEvent(IMNewMessageEvent event) {
        UserService.getInstance(this).syncUserInfoAndNewNotice();
    }

    @OnClick(R.id.action_pub_item)
    public void publishItemClicked() {
        // Publishing needs a logged-in user. Otherwise the login screen opens with plain
        // startActivity, so no result comes back here.
        if (UserService.getInstance(this).isLogin()) {
            Intent intent = new Intent(this, PublishItemActivity.class);
            startActivityForResult(intent, REQUEST_ADD_ITEM);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.action_pub_need)
    public void publishRequestClicked() {
        // Same login gate as publishItemClicked, but it opens the request screen with
        // REQUEST_ADD_WANT_RENT.
        if (UserService.getInstance(this).isLogin()) {
            Intent addWantRentIntent = new Intent(this, PubItemRequestActivity.class);
            startActivityForResult(addWantRentIntent, REQUEST_ADD_WANT_RENT);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled publish leaves the menu and the current tab as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_ITEM: {
                    // Collapses the publish menu. If the home tab (0) is showing, it switches to
                    // the feed tab (1) so the new entry is visible; otherwise the current tab
                    // stays.
                    closeFloatingActionMenu();
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(1);
                    }

                    // The published entry and its city arrive under the extras feed_item and
                    // feed_city.
                    FeedEntity itemFeed = (FeedEntity) data.getSerializableExtra("feed_item");
                    String itemFeedCity = data.getStringExtra("feed_city");
                    mFeedFragment.onNewItemPublished(itemFeed, itemFeedCity);
                    break;
                }

                case REQUEST_ADD_WANT_RENT: {
                    closeFloatingActionMenu();
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(1);
                    }

                    // Same flow as REQUEST_ADD_ITEM, but the entry is read from feed_itemRequest
                    // and goes to onNewItemRequestPublished.
                    FeedEntity itemRequestFeed = (FeedEntity) data.getSerializableExtra("feed_itemRequest");
                    String itemRequestFeedCity = data.getStringExtra("feed_city");
                    mFeedFragment.onNewItemRequestPublished(itemRequestFeed, itemRequestFeedCity);

                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * After a recreate, the fragment manager restores the pager's fragments under their tags, and
     * FragmentPagerAdapter reuses those instead of calling getItem. Looking them up here keeps the
     * fields and the adapter list on the same instances. With fresh instances, mFeedFragment would
     * point at a fragment the pager never shows.
     */
    private void initView() {
        List<Fragment> tabFragments = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        mHomeFragment = (HomeFragment) fm.findFragmentByTag(pagerFragmentTag(0));
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        mFeedFragment = (FeedFragment) fm.findFragmentByTag(pagerFragmentTag(1));
        if (mFeedFragment == null) {
            mFeedFragment = new FeedFragment();
        }
        mMessageFragment = (MessageFragment) fm.findFragmentByTag(pagerFragmentTag(2));
        if (mMessageFragment == null) {
            mMessageFragment = new MessageFragment();
        }

        tabFragments.add(mHomeFragment);
        tabFragments.add(mFeedFragment);
        tabFragments.add(mMessageFragment);

        DashboardTabAdapter tabAdapter = new DashboardTabAdapter(getSupportFragmentManager(), tabFragments);
        mViewPager.setAdapter(tabAdapter);
        // With three tabs, an offscreen limit of 2 keeps every tab alive whichever one is
        // selected.
        mViewPager.setOffscreenPageLimit(2);
        mMainNavBar.setTabIcons(Arrays.asList(TITLE_ICONS));
        mMainNavBar.setViewPager(mViewPager);
        // The adapter doubles as the page listener, which hides the publish menu on tab 2.
        mMainNavBar.setOnPageChangeListener(tabAdapter);

        // Logged-in users get their stored avatar thumbnail, others the default profile drawable;
        // later sync events replace it.
        if (UserService.getInstance(this).isLogin()) {
            mMainNavBar.setUserImage(ImageHelper.getUserAvatarThumb(UserService.getInstance(this).getLocalUserInfo().getAvatar()));
        } else {
            mMainNavBar.setUserImage(R.drawable.ic_pic_profile);
        }
        mMainNavBar.setOnUserContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh popup on each click. It is given the user only when logged in,
                // and this activity receives its item clicks.
                mUserPopupWindow = new UserMenuPopupWindow(MainActivity.this);
                if (UserService.getInstance(MainActivity.this).isLogin()) {
                    mUserPopupWindow.setLoginUser(UserService.getInstance(MainActivity.this).getLocalUserInfo());
                }
                mUserPopupWindow.setOnMenuClickListener(MainActivity.this);
                // Anchored top-right on the decor view and pushed down by the status bar height
                // plus 5dp, so it opens just below the status bar.
                mUserPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, getStatusBarHeight() + ScreenUtils.dp2px(5));
                mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });
        mMainNavBar.setOnSearchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearch();
            }
        });
        // The mask follows the menu's own expand and collapse callbacks. Any path that collapses
        // the menu (mask tap, back key, publish result) therefore also hides the mask.
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                showFloatingActionMask();
            }

            @Override
            public void onMenuCollapsed() {
                hideFloatingActionMask();
            }
        });
        // Tapping the dimmed area collapses the menu, which in turn hides the mask.
        mFABMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
            }
        });

    }

    /**
     * Tag that FragmentPagerAdapter gives the fragment it adds for a position, so fragments
     * restored by the fragment manager are reused.
     */
    private String pagerFragmentTag(int position) {
        // For example, a pager id of 100 and position 2 give "android:switcher:100:2"; mViewPager
        // must already be bound.
        return "android:switcher:" + mViewPager.getId() + ":" + position;
    }

    private void showFloatingActionMask() {
        mFABMask.setVisibility(View.VISIBLE);
        // The status bar color can only be set from API 21; on older versions only the mask
        // changes.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_with_cover));
        }
    }

    private void hideFloatingActionMask() {
        mFABMask.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_dark));
        }
    }

    /**
     * Both helpers check the current state first, so a call that finds the menu already in the
     * target state does nothing.
     */
    public void showFloatingActionMenu() {
        if (!mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.expand();
        }
    }

    public void closeFloatingActionMenu() {
        if (mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.collapse();
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void checkUpdate() {
        // Turns on the update agent's automatic prompt and registers a listener that shows the
        // dialog for status 0. update then starts the check for this activity.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    /**
     * An inner, non-static class so that onPageSelected can reach mFloatingActionsMenu. It is both
     * the pager's fragment source and the nav bar's page listener.
     */
    public class DashboardTabAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        List<Fragment> mTabFragments;

        public DashboardTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mTabFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prepared instance. FragmentPagerAdapter calls this only when no fragment
            // exists yet under that position's tag.
            return mTabFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The publish menu is hidden on tab index 2 and shown on tabs 0 and 1.
            if (position == 2) {
                mFloatingActionsMenu.setVisibility(View.GONE);
            } else {
                mFloatingActionsMenu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means the
        // resource was not found, and the method then returns 0 pixels.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an open publish menu. Otherwise moveTaskToBack(false) sends the
        // task to the background instead of finishing, but only when this activity is the task
        // root. Both branches return true, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFloatingActionsMenu.isExpanded()) {
                mFloatingActionsMenu.collapse();
            } else {
                moveTaskToBack(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickUserInfoPanel() {
        Intent intent;
        // Opens the user's own detail screen when logged in, else the login screen, then closes
        // the popup.
        if (UserService.getInstance(this).isLogin()) {
            intent = new Intent(this, MyDetailActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        mUserPopupWindow.dismiss();
    }

    @Override
    public void onClickUserItem() {
        // Opens MyDetailActivity on page index 1 instead of its first page.
        MyDetailActivity.show(this, 1);
        mUserPopupWindow.dismiss();
    }

    @Override
    public void onClickUserSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        mUserPopupWindow.dismiss();
    }

    /**
     * Called from the nav bar's search button listener set in initView.
     */
    public void onClickSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

}
