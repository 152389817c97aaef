/*
 * Runs a two-tab search screen: a search action sends the pattern to the item and user search APIs
 * on a background task and hands each result to its tab fragment. The tabs ask for further pages
 * through onQueryMoreItems and onQueryMoreUsers, which share one loading flag so only one page
 * load runs at a time. Scrolls of each list registered with enableTopBarAutoHide feed a signed
 * counter that slides the header away or back; switching tabs or a new search shows it again.
 * Location events received between onStart and onStop go to the item tab.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.BaseFragmentPagerAdapter;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.fragment.SearchItemFragment;
import com.zalbera.isharent.ui.fragment.SearchUserFragment;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.ItemSearchResponse;
import com.zalbera.isharent.vo.SearchUserResponse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "SearchActivity";
    /**
     * Cursor passed for the first page of an item search; later pages use the next cursor returned
     * by the server.
     */
    private static final String INIT_CURSOR = "*";
    /**
     * Number of rows asked for in every item and user request.
     */
    private static final Integer PAGE_SIZE = 10;

    @InjectView(R.id.edit_search)
    EditText mEditSearchPattern;

    @InjectView(R.id.btn_clear)
    ImageButton mBtnClear;

    @InjectView(R.id.vp_search_result)
    ViewPager mVPSearchResult;

    @InjectView(R.id.pager_sliding_tab_search)
    PagerSlidingTabStrip mSlidingTabStrip;

    @InjectView(R.id.layout_search_header_container)
    View mTopView;

    /**
     * Set when a more-items or more-users task starts and cleared in its onPostExecute; while set,
     * further page requests are dropped, not queued. The same flag covers both tabs, and the first
     * search task does not touch it.
     */
    private boolean mLoading = false;//标记当前是否正在加载数据

    /**
     * Pattern of the last submitted search; the more-results tasks read it, so pages always follow
     * the most recent query.
     */
    private String mPattern;
    private SearchItemFragment mItemFragment;
    private SearchUserFragment mUserFragment;

    /** 自动展示或者隐藏ActionBar */
    private boolean mActionBarAutoHideEnabled = false;
    /**
     * Largest scroll step counted per event, and also the size of the upward run needed to show
     * the header; read in pixels from resources by initActionBarAutoHide.
     */
    private int mActionBarAutoHideSensivity = 0;
    /**
     * Scroll position below which the header is always shown.
     */
    private int mActionBarAutoHideMinY = 0;
    /**
     * Running sum of recent scroll steps of one sign; negative values mean scrolling toward the
     * top.
     */
    private int mActionBarAutoHideSignal = 0;
    /**
     * Last requested header state, so an animation starts only when the state changes.
     */
    private boolean mActionBarShown = true;
    /**
     * One listener per list passed to enableTopBarAutoHide, kept so onMainContentResetTop can zero
     * each one's position.
     */
    private List<AutoHideActionBarListener> mListeners = new ArrayList<>();
    private static final int HEADER_HIDE_ANIM_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views must be bound before initView, which uses the pager, tab strip and edit field.
        ButterKnife.inject(this);
        initView();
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
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the last posted location event right away, so the item tab
        // gets a position even if it was posted before this screen started.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @OnClick(R.id.btn_back)
    public void back() {
        finish();
    }
    @OnClick(R.id.btn_clear)
    public void clear() {
        mEditSearchPattern.setText("");
    }

    /**
     * Runs on the main thread; onCreate sets mItemFragment before onStart registers for events, so
     * it is set by the time this runs.
     */
    public void onEventMainThread(LocationEvent event) {
        mItemFragment.setCurrentLocation(event.getLongitude(), event.getLatitude());
    }
    public void onEventMainThread(LocationErrorEvent event) {
        //不做任何处理
    }
    private void initView() {

        // Reuses a fragment the manager already holds under the tag for pager position 0, as after
        // recreation; only when none is found is a new one made. Position 1 below works the same
        // for the user tab.
        mItemFragment = (SearchItemFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_search_result + ":0");
        if (mItemFragment == null) {
            mItemFragment = new SearchItemFragment();
        }
        mUserFragment = (SearchUserFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_search_result + ":1");
        if (mUserFragment == null) {
            mUserFragment = new SearchUserFragment();
        }
        Fragment[] fragments = {mItemFragment, mUserFragment};
        // Tab titles follow the fragment order: items first, users second.
        String[] tabs = {"物品", "用户"};
        mVPSearchResult.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(),
                fragments, tabs));
        mSlidingTabStrip.setViewPager(mVPSearchResult, 0);
        mEditSearchPattern.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly when the field has text, including right
                // after clear() empties it.
                if (s.length() > 0) {
                    mBtnClear.setVisibility(View.VISIBLE);
                } else {
                    mBtnClear.setVisibility(View.GONE);
                }
            }
        });

        mEditSearchPattern.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers the Enter key as well as the soft keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    String pattern = mEditSearchPattern.getText().toString();
                    // A blank pattern sends nothing and leaves the keyboard open, yet the action
                    // is still reported as handled.
                    if (StringUtils.isNotBlank(pattern)) {
                        reQueryData(pattern);
                        KeyBoardUtils.closeKeyboard(mEditSearchPattern, SearchActivity.this);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        mEditSearchPattern.clearFocus();
        mEditSearchPattern.requestFocus();

        //切换标签页的时候自动切换actionbar的状态
        mVPSearchResult.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any tab change brings the header back, whatever the new tab's scroll state.
                autoShowOrHideActionBar(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private void reQueryData(String pattern) {
        // The pattern is stored before the task runs so later page requests use it.
        mPattern = pattern;
        new QueryDataTask().execute(mPattern);
    }

    /**
     * Called by the item tab with the server's next cursor and the number of items it already
     * holds; the count travels as a string because the task takes only String parameters.
     */
    public void onQueryMoreItems(String nextCursor, int currentCount) {
        if (!mLoading) {
            mLoading = true;
            new QueryMoreItemsTask().execute(nextCursor, Integer.toString(currentCount));
        }
    }

    /**
     * The offset for the user search is the number of users already shown.
     */
    public void onQueryMoreUsers(int currentCount) {
        if (!mLoading) {
            mLoading = true;
            new QueryMoreUserTask().execute(currentCount);
        }
    }

    /** 初始化ActionBar */
    public void initActionBarAutoHide() {
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    /**
     * Each list gets its own listener with its own running Y, but all of them feed the one shared
     * signal counter.
     */
    public void enableTopBarAutoHide(RecyclerView recyclerView) {
        initActionBarAutoHide();
        final AutoHideActionBarListener listener = new AutoHideActionBarListener();
        recyclerView.addOnScrollListener(listener);
        mListeners.add(listener);
    }
    private void onMainContentScrolled(int currentY, int deltaY) {

        // Clamps the step to the range from minus to plus the sensitivity.
        if (deltaY > mActionBarAutoHideSensivity) {
            deltaY = mActionBarAutoHideSensivity;
        } else if (deltaY < -mActionBarAutoHideSensivity) {
            deltaY = -mActionBarAutoHideSensivity;
        }

        // With a sensitivity of 20: a step of 35 is clamped to 20 and added to a zero signal,
        // giving 20; a next step of -8 has the opposite sign, so the signal restarts at -8; a
        // further -15 makes it -23, which reaches -20 and shows the header. A zero step or zero
        // signal gives a product of 0 and is simply added.
        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // 如果信号正负交换，则之前的计数器清除，重新计数
            mActionBarAutoHideSignal = deltaY;
        } else {
            mActionBarAutoHideSignal += deltaY;
        }

        // The header shows near the top of the list or after enough upward scrolling; otherwise
        // any scroll event hides it, even a small downward step.
        boolean shouldShow = currentY < mActionBarAutoHideMinY || (mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity);
        autoShowOrHideActionBar(shouldShow);
    }
    protected void autoShowOrHideActionBar(boolean show) {
        if(show == mActionBarShown) {
            return;
        }

        mActionBarShown = show;
        onActionBarAutoShowOrHide(show);
    }
    protected void onActionBarAutoShowOrHide(boolean shown) {
        final View headerView = mTopView;

        if (shown) {
            // Showing slides the header back to its laid-out position and fades it in.
            headerView.animate()
                    .translationY(0).alpha(1)
                    .setDuration(HEADER_HIDE_ANIM_DURATION)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            // Hiding moves it up by its bottom edge, taking it fully above its parent's top, and
            // fades it out.
            headerView.animate()
                    .translationY(-headerView.getBottom()).alpha(0)
                    .setDuration(HEADER_HIDE_ANIM_DURATION)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }
    public void onMainContentResetTop() {
        // Clears the counter and every list's running position, then shows the header; called
        // after a new search fills the tabs.
        mActionBarAutoHideSignal = 0;

        for (AutoHideActionBarListener listener : mListeners) {
            listener.onSrcollTop();
        }
        autoShowOrHideActionBar(true);
    }
    class AutoHideActionBarListener extends RecyclerView.OnScrollListener {

        /**
         * Sum of dy since creation or the last onSrcollTop, used as this list's offset from the
         * top.
         */
        int currentY = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            currentY += dy;
            onMainContentScrolled(currentY, dy);
        }

        public void onSrcollTop() {
            currentY = 0;
        }
    }
    /**
     * Runs the first search for a new pattern: items from the initial cursor and users from offset
     * 0, both in one background run, with a loading dialog shown meanwhile.
     */
    class QueryDataTask extends AsyncTask<String, Integer, ItemSearchResponse> {

        private int code;
        private String error;
        private Dialog loadingDialog;
        private ItemSearchResponse itemSearchResponse;
        private SearchUserResponse userSearchResponse;
        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(SearchActivity.this,
                    getString(R.string.loading_request), true);
        }

        @Override
        protected ItemSearchResponse doInBackground(String... params) {

            ItemSearchResponse response = null;
            try {
                // Both responses are kept in fields because onPostExecute needs the user result
                // too; if the item call throws, the user call never runs.
                itemSearchResponse = ApiServiceManager.getInstance()
                        .getApiService(ItemApiService.class)
                        .searchItem(params[0], INIT_CURSOR, 0, PAGE_SIZE);
                userSearchResponse = ApiServiceManager.getInstance()
                        .getApiService(UserApiService.class)
                        .searchUser(params[0], 0, PAGE_SIZE);
                response = itemSearchResponse;
            } catch (JSClientException e) {
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ItemSearchResponse response) {
            loadingDialog.dismiss();
            // The tab strip becomes visible after the first search, whatever its outcome.
            mSlidingTabStrip.setVisibility(View.VISIBLE);
            // Results reach the fragments only when both calls returned code 200; one failure
            // shows results from neither.
            if (itemSearchResponse != null && userSearchResponse != null
                    && itemSearchResponse.getCode() == 200
                    && userSearchResponse.getCode() == 200) {
                if (itemSearchResponse.getSearchResult() != null) {
                    boolean hasMore = !itemSearchResponse.getSearchResult().isDone();
                    mItemFragment.setSearchItemResult(
                            itemSearchResponse.getSearchResult().getItemList(),
                            itemSearchResponse.getSearchResult().getNextCursorMark(), hasMore);
                }
                mUserFragment.setSearchUserResult(userSearchResponse.getUserList(),
                        userSearchResponse.getTotal());
                onMainContentResetTop();//重置ActionBar显示状态
            } else {
                // Picks the error text: a failed item response first, then a failed user response;
                // if a call threw, the exception text stored in doInBackground stays.
                if (itemSearchResponse != null && itemSearchResponse.getCode() != 200) {
                    error = itemSearchResponse.getError();
                } else if (userSearchResponse != null && userSearchResponse.getCode() != 200) {
                    error = userSearchResponse.getError();
                }
                UiNoticeUtils.notifyErrorInfo(SearchActivity.this, error);
            }
        }
    }

    /**
     * Fetches the next item page from the given cursor and offset; code and error come from the
     * response or, when the call throws, from the exception.
     */
    class QueryMoreItemsTask extends AsyncTask<String, Integer, ItemSearchResponse> {
        private int code;
        private String error;
        @Override
        protected ItemSearchResponse doInBackground(String... params) {

            ItemSearchResponse response = null;
            try {
                response = ApiServiceManager.getInstance()
                        .getApiService(ItemApiService.class)
                        .searchItem(mPattern, params[0], Integer.parseInt(params[1]), PAGE_SIZE);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ItemSearchResponse response) {
            // Cleared before the result is handled, so a failed page does not block later
            // requests.
            mLoading = false;
            if (code == 200) {
                if (response.getSearchResult() != null) {
                    // hasMore is the opposite of the server's done flag and tells the item tab
                    // whether to ask again.
                    boolean hasMore = !response.getSearchResult().isDone();
                    mItemFragment.loadMoreQueryItemResult(response.getSearchResult().getItemList(),
                            response.getSearchResult().getNextCursorMark(), hasMore);
                }
            } else {
                UiNoticeUtils.notifyErrorInfo(SearchActivity.this, error);
            }
        }
    }

    /**
     * Fetches the next user page at the given offset for the current pattern.
     */
    class QueryMoreUserTask extends AsyncTask<Integer, Integer, SearchUserResponse> {

        private int code;
        private String error;
        @Override
        protected SearchUserResponse doInBackground(Integer... params) {

            SearchUserResponse response = null;
            try {
                response = ApiServiceManager.getInstance()
                        .getApiService(UserApiService.class)
                        .searchUser(mPattern, params[0], PAGE_SIZE);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SearchUserResponse response) {
            mLoading = false;
            if (code == 200) {
                // The user tab receives the new rows plus the total count reported by the server.
                mUserFragment.loadMoreQueryUserResult(response.getUserList(), response.getTotal());
            } else {
                UiNoticeUtils.notifyErrorInfo(SearchActivity.this, error);
            }
        }
    }
}
