/*
 * Shows one online activity: a header with its picture, title, description and item count, then
 * the items users published into it, with pull-to-refresh, a replies and share menu, and a cover
 * transition when opened through startWithAnim. onCreate reads the id and launch geometry, and
 * initViews wires the list, starts the enter animation and starts location and data loading.
 * LoadOnlineActivityDetailTask fetches the detail off the main thread and gives the info and item
 * list to the adapter, which maps position 0 to the header and position p to item p-1. EventBus
 * events and activity results then edit that list and the header count in place. finish is routed
 * through an exit animation that calls the real finish when it ends.
 */
package com.zalbera.isharent.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.OnlineActivityInfo;
import com.zalbera.isharent.entity.ThreadInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OnlineActivityApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.ui.widget.SharePopupWindow;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OnlineActivityDetailResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * The action bar alpha, title visibility, right-menu and share methods called below are inherited
 * from the base classes.
 */
public class OnlineDetailActivity extends ShareActivity {

    /**
     * getItemViewType gives HEADER only to position 0; every other position is an item row.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_ONLINE_ACTIVITY_DETAIL_ITEM = 1;

    public static final String PARAM_ONLINE_ACTIVITY_ID = "online_activity_id";
    public static final String PARAM_ONLINE_ACTIVITY_TITLE = "online_activity_title";
    public static final String PARAM_ONLINE_ACTIVITY_CONTENT = "online_activity_content";
    public static final String PARAM_ONLINE_ACTIVITY_IMAGE_CACHE_KEY = "online_activity_image_cache_key";
    /**
     * PARAM_Y and PARAM_HEIGHT describe the strip the user tapped; onCreate subtracts the status
     * bar height from PARAM_Y, and both keys must be present for the animated transition.
     */
    public static final String PARAM_Y = "y";
    public static final String PARAM_HEIGHT = "height";
    /**
     * Distinct codes let onActivityResult tell a published item apart from a return from the reply
     * screen.
     */
    private static final int REQUEST_CODE_PUBLISH_ITEM_FOR_ONLINE_ACTIVITY = 10000;
    private static final int REQUEST_CODE_VIEW_REPLIES = 10001;

    /**
     * Stays null when the activity is started without extras; the loader, the publish intent and
     * the share link all read it.
     */
    private Long mOnlineActivityId;
    /**
     * Height in pixels of the tapped strip, the cover's size at the start of the enter animation
     * and the end of the exit animation.
     */
    private int mInitHeight;
    /**
     * True only when both PARAM_Y and PARAM_HEIGHT were passed; otherwise the enter and exit
     * animations are skipped.
     */
    private boolean mHasEnterAnim;
    private boolean mIsFinishing = false;
    private boolean mIsDataLoading = false;
    /**
     * Top of the tapped strip, measured from below the status bar to match the full-screen bounds
     * used by the animations.
     */
    private int mInitY;
    private String mTitle;
    private String mContent;
    /**
     * Cover downloaded by the loader for share previews; it is null before the first load and
     * after a failed download.
     */
    private Bitmap mOnlineActivityBitmap;

    @InjectView(R.id.srl_online_activity_detail)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.rv_online_activity_detail)
    RecyclerView mRecyclerView;
    @InjectView(R.id.view_anim)
    View mAnimView;
    @InjectView(R.id.view_content)
    View mContentView;
    @InjectView(R.id.view_contents_container)
    View mContentsContainerView;
    @InjectView(R.id.view_init_cover)
    View mInitCoverView;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Created in initViews before the first load, since the task's onPreExecute and onPostExecute
     * call it.
     */
    private JSLoadingHelper mLoadingHelper;

    private LinearLayoutManager mLayoutManager;
    private OnlineActivityDetailAdapter mOnlineActivityDetailAdapter;
    /**
     * Last alpha applied to the action bar background, kept so onScrolled only updates the bar
     * when the value changes.
     */
    private float mActionBarAlpha = 0.0f;
    /**
     * Discussion thread from the last successful load; while it is null the comment menu shows an
     * error instead of opening replies.
     */
    private ThreadInfo mThreadInfo;

    @OnClick(R.id.fab_add)
    public void onAddBtnClick() {
        // A logged-in user goes to publishing with this activity's id and the result returns to
        // onActivityResult; anyone else is sent to login with no result expected, so after logging
        // in they must tap again.
        if (UserService.getInstance(this).isLogin()) {
            Intent intent = new Intent(this, PublishItemActivity.class);
            intent.putExtra(PARAM_ONLINE_ACTIVITY_ID, mOnlineActivityId);
            startActivityForResult(intent, REQUEST_CODE_PUBLISH_ITEM_FOR_ONLINE_ACTIVITY);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    public static void startWithAnim(Activity from, Long onlineActivityId,
                                     int initY, int initHeight) {
        // The caller supplies the tapped view's y and height so the cover can grow out of that
        // strip.
        Intent intent = new Intent(from, OnlineDetailActivity.class);
        intent.putExtra(PARAM_ONLINE_ACTIVITY_ID, onlineActivityId);
        intent.putExtra(PARAM_Y, initY);
        intent.putExtra(PARAM_HEIGHT, initHeight);
        // Both the flag and the caller's zero window animations turn off the system transition, so
        // the cover animation in startEnterAnim is the only visible one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        from.getWindow().setWindowAnimations(0);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_detail);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its default: id null and no enter animation.
        if (bundle != null) {
            mOnlineActivityId = bundle.getLong(PARAM_ONLINE_ACTIVITY_ID);
            // Example: a y of 500 with a 75 px status bar gives 425, in the same frame as the
            // bounds that startEnterAnim builds from the screen height without the status bar.
            mInitY = bundle.getInt(PARAM_Y) - ScreenUtils.getStatusBarHeight();
            mInitHeight = bundle.getInt(PARAM_HEIGHT);
            // getInt returns 0 for a missing key, so the keys' presence is checked on its own to
            // decide whether to animate.
            mHasEnterAnim = bundle.containsKey(PARAM_Y) && bundle.containsKey(PARAM_HEIGHT);
        }

        // Runs after the extras are read because initViews starts the enter animation, which uses
        // mInitY and mInitHeight.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the list and badge as they were.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PUBLISH_ITEM_FOR_ONLINE_ACTIVITY) {
                // The publish screen returns the new item under "item_info"; a null item means
                // nothing is inserted.
                ItemInfo addItemInfo = (ItemInfo) data.getExtras().getSerializable("item_info");
                if (addItemInfo != null) {
                    // Scrolls so that adapter position 1, where the new item goes, sits just under
                    // the action bar.
                    mLayoutManager.scrollToPositionWithOffset(1, getActionBarHeight());
                    addOnlineActivityItem(addItemInfo);
                }
            }else if(requestCode == REQUEST_CODE_VIEW_REPLIES){
                //更新回复数
                int replyCount = data.getIntExtra("reply_count",0);
                // The reply screen returns its current count; 0, which is also the default when
                // the extra is missing, hides the menu text.
                updateReplyCount(replyCount);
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

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; handlers named onEventMainThread
        // are called on the main thread by EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Stores the new coordinates and rebinds every row, since each item's distance text depends on
     * them.
     */
    public void onEventMainThread(LocationEvent event) {
        if (mOnlineActivityDetailAdapter != null) {
            mOnlineActivityDetailAdapter.setCurrentLocation(event.getLongitude(), event.getLatitude());
            mOnlineActivityDetailAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(LocationErrorEvent event) {
        //ignore
    }

    public void onEventMainThread(ItemChangedEvent event) {
        // getPositionByItemId returns -1 when the item is absent, and position 0 is the header, so
        // only a matching item row is replaced.
        int position = mOnlineActivityDetailAdapter.getPositionByItemId(event.getItemInfo().getItemId());
        if(position > 0) {
            mOnlineActivityDetailAdapter.setItemInfoAt(position, event.getItemInfo());
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            adapter.notifyItemChanged(position);
        }
    }

    public void onEventMainThread(ItemDeletedEvent event) {
        // Same lookup as above; unknown ids and the header position are ignored.
        int position = mOnlineActivityDetailAdapter.getPositionByItemId(event.getItemId());
        if(position > 0) {
            mOnlineActivityDetailAdapter.removeItemInfoAt(position);
            mOnlineActivityDetailAdapter.notifyItemRemoved(position);
            final int itemCount = mOnlineActivityDetailAdapter.mOnlineActivityInfo.getItemCount();
            // The header count is lowered so that getItemCount, which is derived from it, matches
            // the shorter list. Example: with 5 items, deleting position 3 removes list index 2,
            // the count becomes 4 and there are 5 rows; the header then rebinds.
            mOnlineActivityDetailAdapter.mOnlineActivityInfo.setItemCount(itemCount - 1);
            mOnlineActivityDetailAdapter.notifyItemChanged(0);
        }
    }

    private void initViews() {
        // The bar starts transparent with no title so the header image shows through it;
        // onScrolled fades it in.
        setActionBarBgAlpha(0);
        setTitleVisibility(View.INVISIBLE);

        //设置SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The location arrives later as a LocationEvent while loadData runs, so rows may
                // first show an unknown distance.
                LocationService.getInstance().asyncRequestLocationUpdate(OnlineDetailActivity.this);
                loadData();
            }
        });

        //设置RecyclerView
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mOnlineActivityDetailAdapter = new OnlineActivityDetailAdapter();
        mRecyclerView.setAdapter(mOnlineActivityDetailAdapter);
        // Ties the action bar's opacity to how far the header has scrolled under it.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // Position 0 visible means child 0 is the header, so its measured height and
                // bottom give the scroll distance.
                if (firstVisibleItem == 0) {
                    // Example: header 600 px and bar 100 px give a maximum of 500; with the header
                    // bottom at 350 the scrolled height is 250 and alpha is 0.5, and at bottom 100
                    // it is 500, giving alpha 1 and a visible title.
                    int maxHeaderScrollHeight = mLayoutManager.getChildAt(0).getMeasuredHeight() - getActionBarHeight();
                    int hasScrolledHeight = mLayoutManager.getChildAt(0).getMeasuredHeight() - mLayoutManager.getChildAt(0).getBottom();
                    float actionBarAlpha = (float) hasScrolledHeight / (float) maxHeaderScrollHeight;
                    // Clamped to 0..1 because the header bottom can go above the bar's edge or be
                    // pulled down past its rest position.
                    actionBarAlpha = Math.min(1.0f, Math.max(actionBarAlpha, 0.0f));
                    // Equal alpha skips the update, so the title's visibility changes only
                    // together with the alpha.
                    if (actionBarAlpha != mActionBarAlpha) {
                        mActionBarAlpha = actionBarAlpha;
                        setActionBarBgAlpha(mActionBarAlpha);

                        if (hasScrolledHeight >= maxHeaderScrollHeight) {
                            setTitleVisibility(View.VISIBLE);
                        } else {
                            setTitleVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Header scrolled off screen: the bar is fully opaque and shows the title.
                    mActionBarAlpha = 1.0f;
                    setActionBarBgAlpha(mActionBarAlpha);
                    setTitleVisibility(View.VISIBLE);
                }
            }
        });

        // The enter animation starts before any data arrives; the content fades in when it ends,
        // whether or not loading has finished.
        startEnterAnim();
        //初始化SwipeRefreshLayout的loadingHelper
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
        requestLocation();
        // The first load; the result fills the adapter, and until then getItemCount is 0 and the
        // list is empty.
        loadData();
    }

    private void enableTopMenu(){
        // Called after each successful load, so the menu appears only once the title, content and
        // thread are known; index 0 opens replies and index 1 shares.
        setRightMenuImageResources(new int[]{R.drawable.btn_common_comment,R.drawable.btn_common_share});
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View view, int selectedPosition) {
                switch (selectedPosition){
                    case 0:
                        // The thread id is needed to open replies, and it is only known after a
                        // successful load.
                        if(mThreadInfo != null){
                            //跳转到回复界面
                            Intent replyIntent = new Intent(OnlineDetailActivity.this,ReplyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("thread_id", mThreadInfo.getThreadId());
                            bundle.putString("thread_type", "onlineActivity");
                            replyIntent.putExtras(bundle);
                            // Started for a result so onActivityResult can refresh the reply count
                            // on the menu.
                            startActivityForResult(replyIntent, REQUEST_CODE_VIEW_REPLIES);
                        }else{
                            UiNoticeUtils.notifyErrorInfo(OnlineDetailActivity.this,getString(R.string.error_online_activity_info_has_not_been_loaded));
                        }
                        break;
                    case 1:
                        onShareClicked();
                        // url, title and text are built when the share item is tapped, from the id
                        // and mTitle of the last load; mContent and the bitmap are read when a
                        // share target is chosen.
                        final String url = "http://www.rental-share.example/share/online_activity/detail.do?id=" + mOnlineActivityId;
                        final String title = getString(R.string.suggest_zalbera_activity) + mTitle;
                        final String text = getString(R.string.suggest_at_zalbera_activity) + mTitle + "..." + url;
                        setOnShareMenuClickListener(
                                new SharePopupWindow.OnShareMenuClickListener() {
                                    @Override
                                    public void onShareViaWeChat() {
                                        shareViaWeChat(url, title, mContent, mOnlineActivityBitmap);
                                    }

                                    @Override
                                    public void onShareViaWeFriends() {
                                        shareViaWeFriends(url, title, mContent, mOnlineActivityBitmap);
                                    }

                                    @Override
                                    public void onShareViaSinaWeibo() {
                                        shareViaSinaWeibo(text, mOnlineActivityBitmap);
                                    }

                                    @Override
                                    public void onCopyLink() {
                                        copyLink(url);
                                    }

                                    @Override
                                    public void onShareViaMore() {
                                        shareViaMore(text);
                                    }
                                }
                        );

                        // While the share popup is open, mAnimView dims the screen and the cover
                        // is hidden; the dismiss listener restores both and hides mAnimView again.
                        mAnimView.setVisibility(View.VISIBLE);
                        mAnimView.setBackgroundColor(getResources().getColor(R.color.js_main_black_opacity_80));
                        mInitCoverView.setVisibility(View.INVISIBLE);
                        setOnPopupDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mInitCoverView.setVisibility(View.VISIBLE);
                                mAnimView.setBackgroundColor(getResources().getColor(R.color.js_background_full_transparent));
                                mAnimView.setVisibility(View.GONE);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void requestLocation() {
        //提前请求位置
        LocationService.getInstance().asyncRequestLocationUpdate(this);
    }

    /**
     * Skips a second load while one is in flight. The flag is set in loadData and cleared in
     * onPostExecute.
     */
    private void loadData() {
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadOnlineActivityDetailTask().execute();
        }
    }

    private void addOnlineActivityItem(ItemInfo addItemInfo) {
        // A non-zero item count means the info has loaded; before that there is no header count to
        // raise and no list to insert into.
        if (mOnlineActivityDetailAdapter.getItemCount() > 0 && mOnlineActivityDetailAdapter.mItemList != null) {
            // List index 0 is adapter position 1, just below the header. Example: a count of 3
            // becomes 4, so rows go from 4 to 5.
            mOnlineActivityDetailAdapter.mItemList.add(0, addItemInfo);
            mOnlineActivityDetailAdapter.mOnlineActivityInfo.setItemCount(mOnlineActivityDetailAdapter.mOnlineActivityInfo.getItemCount() + 1);
            mOnlineActivityDetailAdapter.notifyItemInserted(1);
            // Rebinds the header so its item-count text shows the new total.
            mOnlineActivityDetailAdapter.notifyItemChanged(0);
        }
    }


    /*  ------------------  Anim Methods Start  ----------------------  */
    private void startEnterAnim() {
        // The cover starts over the tapped strip and is stretched down from its top edge while
        // moving to y 0, so it grows to fill the screen below the status bar. Example: initY 425,
        // height 300 and a screen height of 1800 give endScale 6 and a move from 425 to 0 over 400
        // ms.
        if (mHasEnterAnim) {
            // 对页面控件进行重新布局，初始置于点击位置
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidthAsPx(), mInitHeight);
            layoutParams.topMargin = mInitY;
            mInitCoverView.setLayoutParams(layoutParams);

            Rect startBounds = new Rect(0, mInitY, ScreenUtils.getScreenWidthAsPx(), mInitY + mInitHeight);
            Rect finalBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());

            float endScale = finalBounds.height() / (float) startBounds.height();

            // With the pivot at the top-left, scaling grows the view downward from its top edge
            // instead of around its centre, so the Y animation alone sets where the top edge is.
            mInitCoverView.setPivotX(0);
            mInitCoverView.setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(mInitCoverView, View.SCALE_Y, (float) 1, endScale))
                    .with(ObjectAnimator.ofFloat(mInitCoverView, View.Y, startBounds.top, finalBounds.top));
            set.setDuration(400);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showContentView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    showContentView();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            // Without launch geometry the content is shown at once.
            showContentView();
        }
    }

    private void startExitAnim() {
        // Reverses the enter animation. The content is hidden, the cover is set back to full
        // screen, then shrunk and moved back to the tapped strip, then faded out, and the real
        // finish runs after that.
        if (mHasEnterAnim) {
            mContentView.setVisibility(View.GONE);
            mAnimView.setVisibility(View.VISIBLE);
            // 对页面控件进行重新布局，铺满全屏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());
            mInitCoverView.setLayoutParams(layoutParams);

            Rect startBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());
            Rect finalBounds = new Rect(0, mInitY, 0, mInitY + mInitHeight);

            // Example: an initial height of 300 and a screen height of 1800 give an end scale of
            // about 0.167.
            float endScale = finalBounds.height() / (float) startBounds.height();

            mInitCoverView.setPivotX(0);
            mInitCoverView.setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(mInitCoverView, View.SCALE_Y, (float) 1, endScale))
                    .with(ObjectAnimator.ofFloat(mInitCoverView, View.Y, startBounds.top, finalBounds.top))
                    .before(ObjectAnimator.ofFloat(mInitCoverView, View.ALPHA, (float) 1, 0).setDuration(200));
            // The set's duration applies to every child, so scale and move take 200 ms and the
            // fade another 200 ms.
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // super.finish bypasses the override, which would see mIsFinishing already set
                    // and do nothing.
                    OnlineDetailActivity.super.finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    OnlineDetailActivity.super.finish();
                    OnlineDetailActivity.super.finish();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            // No animation: the activity closes directly, again bypassing the override.
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Every finish call, including the default back handling, goes through the exit animation
        // first.
        if (!mIsFinishing) {
            mIsFinishing = true; //防止finish()被多次调用时重复执行退出动画
            startExitAnim();
        }
    }

    private void showContentView() {
        // The content replaces the animation layer, then the list container fades from 0 to 1 over
        // 400 ms.
        mContentView.setVisibility(View.VISIBLE);
        mAnimView.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(mContentsContainerView, "alpha", 0, 1));
        set.setDuration(400);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /*  ------------------  Anim Methods End  ----------------------  */

    private class LoadOnlineActivityDetailTask extends AsyncTask<Void, Void, OnlineActivityDetailResponse> {
        /**
         * Set from the detail reply or the JSClientException. A failed cover download keeps the
         * reply and its code; only the share picture is then missing.
         */
        private int code;
        /**
         * Message from the reply or the exception; onPostExecute shows it whenever code is not
         * 200.
         */
        private String error = null;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request; stopLoadingOrRefresh in onPostExecute
            // ends whatever this starts.
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected OnlineActivityDetailResponse doInBackground(Void... voids) {
            OnlineActivityDetailResponse response = null;
            // Everything in this method runs off the main thread, since both the detail request
            // and Picasso's get block.
            OnlineActivityApiService service = ApiServiceManager.getInstance().getApiService(OnlineActivityApiService.class);
            try {
                response = service.getOnlineActivityDetail(mOnlineActivityId);
                code = response.getCode();
                error = response.getError();
                // The cover is fetched here so share handlers have a bitmap ready; an IOException
                // from this download is caught below.
                mOnlineActivityBitmap = Picasso.with(OnlineDetailActivity.this).load(ImageHelper.
                        getScHeaderThumb(response.getOnlineActivity().getPicUrl())).get();
            } catch (JSClientException e) {
                e.printStackTrace();
                // The exception's code and message replace any from the reply, and the null
                // response is passed on to onPostExecute.
                code = e.getCode();
                error = e.getError();
                response = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(OnlineActivityDetailResponse onlineActivityDetailResponse) {
            mLoadingHelper.stopLoadingOrRefresh();
            // Cleared before the code check, so a failed load does not block later refreshes.
            mIsDataLoading = false;
            // On success the title and content are kept for sharing, the menu is enabled, and the
            // adapter gets the new info and list and is fully rebound, which replaces any local
            // inserts or removals.
            if(code == 200){
                OnlineActivityInfo onlineActivityInfo = onlineActivityDetailResponse.getOnlineActivity();
                mTitle = onlineActivityInfo.getTitle();
                mContent = onlineActivityInfo.getContent();
                enableTopMenu();
                mOnlineActivityDetailAdapter.mOnlineActivityInfo = onlineActivityInfo;
                mOnlineActivityDetailAdapter.mItemList = onlineActivityDetailResponse.getItems();
                mOnlineActivityDetailAdapter.notifyDataSetChanged();
                //更新线程信息及回复数
                mThreadInfo = onlineActivityDetailResponse.getThread();
                // Without a thread, the reply count on the menu is left as it was.
                if(mThreadInfo != null){
                    updateReplyCount(mThreadInfo.getReplyCount());
                }
            }else{
                UiNoticeUtils.notifyErrorInfo(OnlineDetailActivity.this,error);
            }
        }
    }

    /**
     * Position 0 is the header and position p is mItemList item p-1; while the info is null there
     * are no rows at all.
     */
    public class OnlineActivityDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Set by the loader, then edited in place by events and publish results along with the
         * info's item count.
         */
        private List<ItemInfo> mItemList;
        private OnlineActivityInfo mOnlineActivityInfo;

        /**
         * Both stay 0 until a LocationEvent arrives; onBindViewHolder treats a 0 coordinate as an
         * unknown location.
         */
        private double mLongitude;
        private double mLatitude;

        public void setCurrentLocation(double longitude, double latitude) {
            this.mLongitude = longitude;
            this.mLatitude = latitude;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Only the two view types exist; any other type leaves the holder null.
            switch (viewType) {
                case ITEM_TYPE_HEADER:
                    View onlineActivityHeaderView = getLayoutInflater().inflate(R.layout.online_activity_detail_header, viewGroup, false);
                    viewHolder = new OnlineActivityHeaderViewHolder(onlineActivityHeaderView);
                    break;
                case ITEM_TYPE_ONLINE_ACTIVITY_DETAIL_ITEM:
                    View onlineActivityItemView = getLayoutInflater().inflate(R.layout.online_activity_detail_item, viewGroup, false);
                    viewHolder = new OnlineActivityItemViewHolder(onlineActivityItemView);
                    break;

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (getItemViewType(position) == ITEM_TYPE_HEADER) {
                OnlineActivityHeaderViewHolder onlineActivityHeaderViewHolder = (OnlineActivityHeaderViewHolder) viewHolder;
                // With null info the header binds nothing, though getItemCount already hides every
                // row then.
                if (mOnlineActivityInfo != null) {
                    Picasso
                            .with(OnlineDetailActivity.this)
                            .load(ImageHelper.getOnlineActivityHeaderThumb(mOnlineActivityInfo.getPicUrl()))
                            .into(onlineActivityHeaderViewHolder.mHeaderImage);
                    onlineActivityHeaderViewHolder.mTitleTextView.setText(mOnlineActivityInfo.getTitle());
                    onlineActivityHeaderViewHolder.mDescriptionTextView.setText(mOnlineActivityInfo.getContent());
                    onlineActivityHeaderViewHolder.mItemCountTextView.setText(String.format(
                            getString(R.string.item_count), mOnlineActivityInfo.getItemCount()));
                }
            } else if (getItemViewType(position) == ITEM_TYPE_ONLINE_ACTIVITY_DETAIL_ITEM) {
                OnlineActivityItemViewHolder onlineActivityItemViewHolder = (OnlineActivityItemViewHolder) viewHolder;

                // position - 1 because the header takes position 0.
                final ItemInfo itemInfo = mItemList.get(position - 1);

                // With no avatar URL, no image request is made for this row.
                if (itemInfo.getOwner().getAvatar() != null) {
                    Picasso
                            .with(OnlineDetailActivity.this)
                            .load(ImageHelper.getUserAvatarThumb(itemInfo.getOwner().getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .fit()
                            .into(onlineActivityItemViewHolder.mUserAvatarImageView);
                }

                onlineActivityItemViewHolder.mUserNickNameTextView.setText(
                        itemInfo.getOwner().getNickname());

                onlineActivityItemViewHolder.mPublishTimeTextView.setText(String.format(getString(R.string.have_published_at),
                        TimeUtils.formatPublishTime(OnlineDetailActivity.this,itemInfo.getCreateTime())));

                onlineActivityItemViewHolder.mItemDescriptionTextView.setText(itemInfo.getDescription());

                Picasso
                        .with(OnlineDetailActivity.this)
                        .load(ImageHelper.getItemCoverThumb(itemInfo.getImageCover()))
                        .placeholder(R.drawable.ic_pic_ph)
                        .fit()
                        .into(onlineActivityItemViewHolder.mItemImageCoverImageView);
                onlineActivityItemViewHolder.mItemTitleTextView.setText(itemInfo.getTitle());
                // longValue drops the fractional part of the deposit, so 99.5 is shown as 99.
                onlineActivityItemViewHolder.mItemDepositTextView.setText(String.format(getString(R.string.how_much_yuan),
                        itemInfo.getDeposit().longValue()));

                // Either coordinate at 0 counts as no location yet, and the row shows the unknown
                // label instead of a distance.
                if (mLongitude != 0.0d && mLatitude != 0.0d) {
                    onlineActivityItemViewHolder.mItemDistanceTextView.setText(DistanceUtils.
                            getDistanceString(itemInfo.getLongitude(), itemInfo.getLatitude(),
                                    mLongitude, mLatitude));
                } else {
                    onlineActivityItemViewHolder.mItemDistanceTextView.setText(R.string.label_unknown);
                }

                onlineActivityItemViewHolder.mItemDiscussionCountTextView.setText(getString(R.string.comment_count,
                        itemInfo.getTotalDiscussions()));
                // Tapping the discussion count opens item detail directly, with no transition.
                onlineActivityItemViewHolder.mItemDiscussionCountTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemDetailActivity.start(OnlineDetailActivity.this, itemInfo.getItemId(), itemInfo.getTitle(),
                                itemInfo.getDeposit(), itemInfo.getGallery(), 0, true, true);
                    }
                });

                // The cover view is captured here so the row's click listener can read its
                // drawable, position and size when tapped.
                final SelectableRoundedImageView imageView = onlineActivityItemViewHolder.mItemImageCoverImageView;
                // 开启cache
                imageView.setDrawingCacheEnabled(true);
                // 高质量绘图缓存
                imageView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The row tap passes the cover bitmap with its window position and size, so item
                // detail can animate from where the cover sits.
                onlineActivityItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(imageView.getOriginalDrawable());
                        int[] cor = new int[2];
                        imageView.getLocationInWindow(cor);
                        ItemDetailActivity.startWithAnim(
                                OnlineDetailActivity.this,
                                itemInfo.getItemId(),
                                itemInfo.getTitle(), itemInfo.getDeposit(),
                                itemInfo.getGallery(),
                                bitmap,
                                cor[0], cor[1],
                                imageView.getWidth(), imageView.getHeight(),
                                0, false);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts one header plus the info's item count, not mItemList's size. Example: an item
            // count of 5 gives 6 rows.
            return mOnlineActivityInfo == null ? 0 : getDataCount() + 1;
        }

        public int getDataCount() {
            return mOnlineActivityInfo == null
                    ? 0 : mOnlineActivityInfo.getItemCount();
        }

        public int getPositionByItemId(Long itemId) {
            int position = -1;
            // Linear search that returns the adapter position (index + 1), or -1 if no item
            // matches. Example: a match at index 2 returns 3.
            for(int i = 0; i < getDataCount(); i++) {
                if(itemId.equals(mItemList.get(i).getItemId())) {
                    position = i + 1;
                    break;
                }
            }
            return position;
        }

        public void setItemInfoAt(int position, ItemInfo itemInfo) {
            // Takes an adapter position; subtracting 1 skips the header.
            mItemList.set(position - 1, itemInfo);
        }

        public void removeItemInfoAt(int position) {
            // Adapter position again; the caller updates the item count and notifies the list
            // separately.
            mItemList.remove(position - 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ONLINE_ACTIVITY_DETAIL_ITEM;
        }

        public class OnlineActivityHeaderViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.img_online_activity_detail_header_image)
            ImageView mHeaderImage;
            @InjectView(R.id.text_online_activity_detail_title)
            TextView mTitleTextView;
            @InjectView(R.id.text_online_activity_detail_description)
            TextView mDescriptionTextView;
            @InjectView(R.id.text_online_activity_detail_item_count)
            TextView mItemCountTextView;

            public OnlineActivityHeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
                // The header image's height follows the screen width. Example: a 1080 px wide
                // screen gives (int) 506.25 = 506 px.
                mHeaderImage.getLayoutParams().height = (int) (ScreenUtils.getScreenWidthAsPx() * 0.46875f);
            }
        }

        public class OnlineActivityItemViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.img_online_activity_detail_item_user_avatar)
            ImageView mUserAvatarImageView;
            @InjectView(R.id.text_online_activity_detail_item_user_nickname)
            TextView mUserNickNameTextView;
            @InjectView(R.id.text_online_activity_detail_item_publish_time)
            TextView mPublishTimeTextView;
            @InjectView(R.id.text_online_activity_detail_item_description)
            TextView mItemDescriptionTextView;
            @InjectView(R.id.sriv_item_basic_image_cover)
            SelectableRoundedImageView mItemImageCoverImageView;
            @InjectView(R.id.tv_item_basic_title)
            TextView mItemTitleTextView;
            @InjectView(R.id.tv_item_basic_deposit_value)
            TextView mItemDepositTextView;
            @InjectView(R.id.tv_item_basic_distance_value)
            TextView mItemDistanceTextView;
            @InjectView(R.id.text_online_activity_detail_item_discussion_count)
            TextView mItemDiscussionCountTextView;

            public OnlineActivityItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }

    /**
     * 更新回复数
     * @param replyCount
     */
    private void updateReplyCount(int replyCount){
        // A count above 0 is shown as text on right-menu item 0, the comment button; 0 or less
        // hides that text.
        if(replyCount > 0){
            setRightMenuTextAt(String.valueOf(replyCount),0);
        }else{
            hideRightMenuTextAt(0);
        }
    }
}
