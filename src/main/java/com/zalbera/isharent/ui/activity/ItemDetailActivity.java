/*
 * Shows one rental item: a gallery header, three tab pages, a discussion input bar, a bottom
 * rent/watch bar and top-bar actions that differ for the owner. The static starters pack
 * preliminary data into extras, and the animated ones also park a cover bitmap in a memory cache
 * along with its on-screen bounds. onCreate fills the views from this data and may play an enlarge
 * animation. Each onResume asks ItemService for the item, which arrives as an ItemLoadedEvent
 * while the activity is registered between onStart and onStop. finish runs a reverse animation,
 * and AsyncTasks update the screen when they get code 200.
 */
package com.zalbera.isharent.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.BasePagerAdapter;
import com.zalbera.isharent.adapter.SimplePopupMenuAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.HideItemDiscussionEvent;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemLoadErrorEvent;
import com.zalbera.isharent.event.ItemLoadedEvent;
import com.zalbera.isharent.event.ShowItemDiscussionEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.FavoriteApiService;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.ui.fragment.ItemIntroduceFragment;
import com.zalbera.isharent.ui.fragment.RentRuleFragment;
import com.zalbera.isharent.ui.fragment.RentStoryFragment;
import com.zalbera.isharent.ui.widget.JSClickableSpan;
import com.zalbera.isharent.ui.widget.JSCommentEditText;
import com.zalbera.isharent.ui.widget.JSPopupMenu;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.zalbera.isharent.ui.widget.SharePopupWindow;
import com.zalbera.isharent.ui.widget.TipView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailActivity extends ShareActivity {
    /**
     * Extras keys read in onCreate. The three starters differ in which keys they set. ARG_ITEM_ID
     * is also reused in the result set by updateCollectionStatus and in the intent sent to
     * RentIntentionActivity.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_ITEM_GALLERY = "item_gallery";
    public static final String ARG_X = "x";
    public static final String ARG_Y = "y";
    public static final String ARG_WIDTH = "width";
    public static final String ARG_HEIGHT = "height";
    public static final String ARG_ITEM_TITLE = "item_title";
    public static final String ARG_ITEM_DEPOSIT = "item_deposit";
    public static final String ARG_IMAGE_CACHE_KEY = "image_cache_key";
    public static final String ARG_SHOW_PAGE = "show_page";
    public static final String ARG_HIDE_TOP = "hide_top";
    public static final String ARG_SCROLL_TO_DISCUSSION_BOTTOM = "scroll_to_discussion_bottom";

    private final static String TAG = "ItemDetailActivity";
    /**
     * Passed to the item editor from the owner's more menu. onActivityResult reacts only to this
     * code together with RESULT_OK.
     */
    private final static int REQUEST_CODE_EDIT_ITEM = 20001;
    /**
     * The injected fields below are assigned by ItemDetailActivity$$ViewInjector during
     * ButterKnife.inject in onCreate, so they are null before that call. They must not be private,
     * because that class writes them directly.
     */
    @InjectView(R.id.root_item_detail)
    RelativeLayout mRootView;
    @InjectView(R.id.vp_item_gallery)
    ViewPager mPagerItemGallery;
    @InjectView(R.id.item_header_container)
    View mHeaderContainerView;
    @InjectView(R.id.vp_item_detail)
    ViewPager mPagerItemDetail;
    @InjectView(R.id.psts_item_detail_pager_indicator)
    PagerSlidingTabStrip mPagerSlidingTabStrip;
    @InjectView(R.id.view_vp_cover)
    View mViewPagerCoverView;
    @InjectView(R.id.layout_item_detail_scroll)
    JSScrollLayout mItemDetailScrollLayout;
    @InjectView(R.id.rl_container_item_contents)
    View mContentsContainerView;
    @InjectView(R.id.tv_item_title)
    TextView mTextTitle;
    @InjectView(R.id.text_item_gallery_indicator)
    TextView mTextGalleryIndicator;
    @InjectView(R.id.text_item_deposit_value)
    TextView mTextDeposit;
    @InjectView(R.id.view_anim)
    View mAnimView;
    @InjectView(R.id.view_mask)
    View mMaskView;
    @InjectView(R.id.view_content)
    View mContentView;
    @InjectView(R.id.imageview_item_cover_init)
    ImageView mImageViewInitItemCover;
    @InjectView(R.id.item_detail_discussion_edit_container)
    View mDiscussionEditView;
    @InjectView(R.id.edit_item_detail_discussion_contents)
    JSCommentEditText mDiscussionContentsEditText;
    @InjectView(R.id.btn_item_detail_discussion_send)
    ImageButton mSendDiscussionImageButton;

    @InjectView(R.id.layout_item_quick_rent_tip)
    View mViewQuickRentTips;
    @InjectView(R.id.rent_tip_is_not_rented_container)
    View mRentTipIsNotRentedContainerView;
    @InjectView(R.id.btn_rent)
    Button mRentButton;
    @InjectView(R.id.rent_tip_is_rented_container)
    View mRentTipIsRentedContainerView;
    @InjectView(R.id.text_rent_status)
    TextView mRentStatusTextView;

    @InjectView(R.id.btn_watch)
    Button mWatchButton;
    @InjectView(R.id.text_watch_status)
    TextView mWatchStatusTextView;

    /**
     * Read from extras as a primitive long, so a missing key gives 0. The load handler compares it
     * with the loaded item's id, and every task sends it to the server.
     */
    private Long mItemId;
    /**
     * Null until the first matching ItemLoadedEvent. That is why isOwner, enableRentTip,
     * showDepositTips and hideAddDiscussionEdit check it before use.
     */
    private ItemInfo mItem;
    /**
     * Gallery pages in adapter order. setupShareMenu takes the first page's drawable when no
     * cached cover exists.
     */
    private List<View> mItemImageViews;
    /**
     * Set by the first finish call, so repeated back presses or the delayed 404 close cannot start
     * the exit animation twice.
     */
    private boolean mIsFinishing = false;
    /**
     * Set by a 404 load error. showContentView reads it and closes the screen one second after
     * revealing the content.
     */
    private boolean mIsItemNotFound = false;
    /**
     * Limits the keyboard-height adjustment in onWindowFocusChanged to the first focus gain.
     */
    private boolean mIsViewReady = false;


    /**
     * Bounds of the tapped cover on the launching screen, with the status bar height taken off y
     * in onCreate. Both animations move the cover between these bounds and a screen-width square
     * at the top left.
     */
    private int mInitX;
    private int mInitY;
    private int mInitWidth;
    private int mInitHeight;
    /**
     * Preliminary values from extras. The load handler overwrites them with the server's values.
     */
    private String[] mGallery;
    private String mTitle;
    private Double mDeposit;
    /**
     * Set by each ItemLoadedEvent. The watch tasks also flip mIsWatching, and mIsLending lets the
     * owner see the bottom bar.
     */
    private boolean mIsWatching;
    private boolean mIsLending;


    /**
     * Cover taken out of the memory cache in onCreate. It is the image of both animations, the
     * placeholder of the first gallery page and the first choice of share image. It is dropped in
     * onDestroy.
     */
    private Bitmap mInitItemCoverBitmap;
    /**
     * Share image chosen each time setupShareMenu runs. The share callbacks read it only when
     * tapped.
     */
    private Bitmap mFirstImageBitmap;


    /**
     * True only when onCreate found the cached bitmap and a nonzero x and width. It gates both
     * animations and the content fade. DeleteItemTask clears it so deleting closes without the
     * reverse animation.
     */
    private boolean mNeedEnterExitAnim = false;
    /**
     * User being replied to, set by ShowItemDiscussionEvent. It changes the input hint and
     * prefixes sent text, and only a resetting hide clears it.
     */
    private String mToUserName;

    //for dialog
    private MaterialDialog mProgressDialog;
    /**
     * Deposit tip overlay, built on first need and reused. While it is shown, onKeyDown swallows
     * the back key.
     */
    private TipView mTipView;
    private JSPopupMenu mMorePopupMenu;

    /**
     * Tab opened first, whether to start with the header collapsed, and whether the intro tab
     * jumps to its discussion. All come from extras with defaults 0, false and false.
     */
    private int mInitShowPage = 0;
    private boolean mInitHideTop = false;
    private boolean mIsToSeeDiscussion;

    /**
     * A logged-in user goes to RentIntentionActivity with this item's id. Anyone else is sent to
     * LoginActivity, and nothing is kept to resume the rent after login.
     */
    @OnClick(R.id.btn_rent)
    public void onRentClick() {
        if (UserService.getInstance(this).isLogin()) {
            Intent intent = new Intent(this, RentIntentionActivity.class);
            intent.putExtra(ARG_ITEM_ID, mItemId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * The deposit value and the tip icon beside it open the same explanation dialog.
     */
    @OnClick(R.id.text_item_deposit_value)
    public void onDepositValueClick() {
        showDepositExplanationDialog();
    }

    @OnClick(R.id.img_deposit_tip)
    public void onDepositTipClick() {
        showDepositExplanationDialog();
    }

    /**
     * Does nothing. Attaching the listener still makes the bar clickable, so taps on its empty
     * area stop at the bar.
     */
    @OnClick(R.id.layout_item_quick_rent_tip)
    public void onQuickRentClick() {

    }

    /**
     * The one-time explanation dialog and the watch request start together; the request does not
     * wait for the dialog. Without a login, LoginActivity opens instead.
     */
    @OnClick(R.id.btn_watch)
    public void onWatchClick() {
        if (UserService.getInstance(this).isLogin()) {
            showWatchItemTips();
            new WatchItemTask().execute();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Rejects blank input with an error message. With a reply target set, the localized reply_who
     * prefix is put before the typed words. The text goes to ItemService, and this method neither
     * clears the field nor hides the bar.
     */
    @OnClick(R.id.btn_item_detail_discussion_send)
    public void onSendDiscussionClick() {
        String contents = mDiscussionContentsEditText.getText().toString();
        if (StringUtils.isNotBlank(contents)) {
            if (mToUserName != null) {
                contents = getString(R.string.reply_who, mToUserName) + contents;
            }
            ItemService.getInstance().notifyAddDiscussion(contents);
        } else {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_please_input_comment_contents));
        }
    }

    /**
     * A tap on the cover over the pager closes the input bar but keeps the draft text and the
     * reply target.
     */
    @OnClick(R.id.view_vp_cover)
    public void onViewPagerCoverViewClick() {
        hideAddDiscussionEdit(false);
    }


    /**
     * The bitmap does not travel in the intent. It is stored under a key built from the item id
     * (item 42 gives cache_item_cover_42), and onCreate removes it again. Window and intent
     * animations are turned off so that only this activity's own enlarge animation is seen.
     */
    public static void startWithAnim(Activity from, Long itemId, String title, double deposit, List<String> gallery, Bitmap imageCoverBitmap, int x, int y, int width, int height, int showPage, boolean hideTop) {
        String imageCoverCacheKey = "cache_item_cover_" + itemId;
        BitmapUtils.getInstance(from).saveToMemory(imageCoverCacheKey, imageCoverBitmap);
        // Copied into an array because the extra is stored as String[], keeping the gallery order.
        String[] galleryArray = new String[gallery.size()];
        for (int i = 0; i < gallery.size(); i++) {
            galleryArray[i] = gallery.get(i);
        }
        Intent intent = new Intent(from, ItemDetailActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_ITEM_TITLE, title);
        intent.putExtra(ARG_ITEM_DEPOSIT, deposit);
        intent.putExtra(ARG_ITEM_GALLERY, galleryArray);
        intent.putExtra(ARG_X, x);
        intent.putExtra(ARG_Y, y);
        intent.putExtra(ARG_WIDTH, width);
        intent.putExtra(ARG_HEIGHT, height);
        intent.putExtra(ARG_IMAGE_CACHE_KEY, imageCoverCacheKey);
        intent.putExtra(ARG_SHOW_PAGE, showPage);
        intent.putExtra(ARG_HIDE_TOP, hideTop);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        from.getWindow().setWindowAnimations(0);
        from.startActivity(intent);
    }

    /**
     * Same as startWithAnim but launched from a fragment. The result set by updateCollectionStatus
     * therefore goes back to that fragment with requestCode.
     */
    public static void startForResultWithAnim(Fragment from, Long itemId, String title, double deposit, List<String> gallery, Bitmap imageCoverBitmap, int x, int y, int width, int height, int showPage, boolean hideTop, int requestCode) {
        String imageCoverCacheKey = "cache_item_cover_" + itemId;
        BitmapUtils.getInstance(from.getActivity()).saveToMemory(imageCoverCacheKey, imageCoverBitmap);
        String[] galleryArray = new String[gallery.size()];
        for (int i = 0; i < gallery.size(); i++) {
            galleryArray[i] = gallery.get(i);
        }
        Intent intent = new Intent(from.getActivity(), ItemDetailActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_ITEM_TITLE, title);
        intent.putExtra(ARG_ITEM_DEPOSIT, deposit);
        intent.putExtra(ARG_ITEM_GALLERY, galleryArray);
        intent.putExtra(ARG_X, x);
        intent.putExtra(ARG_Y, y);
        intent.putExtra(ARG_WIDTH, width);
        intent.putExtra(ARG_HEIGHT, height);
        intent.putExtra(ARG_IMAGE_CACHE_KEY, imageCoverCacheKey);
        intent.putExtra(ARG_SHOW_PAGE, showPage);
        intent.putExtra(ARG_HIDE_TOP, hideTop);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        from.getActivity().getWindow().setWindowAnimations(0);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Plain launch with no bitmap key or bounds, so mNeedEnterExitAnim stays false and the screen
     * opens and closes without the cover animation. It is the only starter that sets the
     * discussion flag.
     */
    public static void start(Activity from, Long itemId, String title, double deposit, List<String> gallery, int showPage, boolean hideTop, boolean isToSeeDiscussion) {
        String[] galleryArray = new String[gallery.size()];
        for (int i = 0; i < gallery.size(); i++) {
            galleryArray[i] = gallery.get(i);
        }
        Intent intent = new Intent(from, ItemDetailActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_ITEM_TITLE, title);
        intent.putExtra(ARG_ITEM_DEPOSIT, deposit);
        intent.putExtra(ARG_ITEM_GALLERY, galleryArray);
        intent.putExtra(ARG_SHOW_PAGE, showPage);
        intent.putExtra(ARG_HIDE_TOP, hideTop);
        intent.putExtra(ARG_SCROLL_TO_DISCUSSION_BOTTOM, isToSeeDiscussion);
        from.startActivity(intent);
    }

    /**
     * The order matters. Views must be injected before initView touches them, extras must be read
     * before initView fills the views, and startEnterAnim needs the bounds and bitmap read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mItemId = bundle.getLong(ARG_ITEM_ID);
            mGallery = bundle.getStringArray(ARG_ITEM_GALLERY);
            mInitX = bundle.getInt(ARG_X);
            // The status bar height is subtracted before y is used as the cover's top margin and
            // animation start.
            mInitY = bundle.getInt(ARG_Y) - ScreenUtils.getStatusBarHeight();
            mInitWidth = bundle.getInt(ARG_WIDTH);
            mInitHeight = bundle.getInt(ARG_HEIGHT);
            mTitle = bundle.getString(ARG_ITEM_TITLE);
            // getDouble returns 0.0 for a missing key, so mDeposit is not null once extras exist.
            mDeposit = bundle.getDouble(ARG_ITEM_DEPOSIT);

            if (bundle.containsKey(ARG_IMAGE_CACHE_KEY)) {
                // Fetching also removes the bitmap from the cache, so a recreated activity finds
                // nothing and skips both animations.
                mInitItemCoverBitmap = BitmapUtils.getInstance(this).getAndRemoveFromMemory(bundle.getString(ARG_IMAGE_CACHE_KEY));
                // Needs the bitmap plus nonzero x and width. For example, a cover at x 0 on the
                // left edge also turns the animation off, while y and height are not checked.
                mNeedEnterExitAnim = (mInitItemCoverBitmap == null || mInitX == 0 || mInitWidth == 0) ? false : true;
            }
            mInitShowPage = bundle.getInt(ARG_SHOW_PAGE, 0);
            mInitHideTop = bundle.getBoolean(ARG_HIDE_TOP, false);
            mIsToSeeDiscussion = bundle.getBoolean(ARG_SCROLL_TO_DISCUSSION_BOTTOM, false);
        }
        initView();
        startEnterAnim();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this activity only between onStart and onStop. onResume requests the item
        // again each time regardless.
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
        // Reloads on every resume, so changes made on screens opened from here show up on return.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        mInitItemCoverBitmap = null;
        super.onDestroy();
    }

    /**
     * Runs on the main thread, and the id check ignores results for other items. Server values
     * replace the preliminary ones and the gallery gets a new adapter. Only after mItem is set are
     * the menus, bottom bar and deposit tip set up, since they read it.
     */
    public void onEventMainThread(ItemLoadedEvent event) {
        if (mItemId.equals(event.getItem().getItemId())) {
            mItem = event.getItem();
            mIsWatching = event.isWatching();
            mIsLending = event.isLending();

            mDeposit = mItem.getDeposit();
            setupItemDeposit();

            mTitle = mItem.getTitle();
            setupItemTitle();

            // Sized to the list so toArray fills this array instead of returning a new one.
            mGallery = new String[mItem.getGallery().size()];
            mItem.getGallery().toArray(mGallery);
            setupItemGallery();

            enableTopMenus();
            enableRentTip();
            showDepositTips();
        }
    }

    /**
     * Only code 404 is handled. Other error codes leave the screen unchanged.
     */
    public void onEventMainThread(ItemLoadErrorEvent event) {
        if (event.getCode() == 404) {
            UiNoticeUtils.notifyErrorInfo(this, event.getError());
            mIsItemNotFound = true;
            // If the content is already showing, the screen closes after one second. Otherwise
            // showContentView sees mIsItemNotFound and schedules the same close when it reveals
            // the content.
            if (mContentView.getVisibility() == View.VISIBLE) {
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ItemDetailActivity.this.finish();
                    }
                }, 1000l);
            }
        }
    }

    /**
     * Plain onEvent handlers run on the posting thread, unlike the onEventMainThread handlers
     * above.
     */
    public void onEvent(ShowItemDiscussionEvent event) {
        mToUserName = event.getToUserName();
        showAddDiscussionEdit();
    }

    /**
     * needReset from the event decides whether the draft and reply target are cleared.
     */
    public void onEvent(HideItemDiscussionEvent event) {
        hideAddDiscussionEdit(event.isNeedReset());
    }

    private void refreshData() {
        requestData();
    }

    private void requestData() {
        ItemService.getInstance().getItemDetail(mItemId);
    }

    /**
     * Handles only a successful edit started from the more menu. The edited item from the result's
     * item_info extra is re-posted as an ItemChangedEvent, and the next onResume reloads the item
     * as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_ITEM:
                    ItemChangedEvent itemChangedEvent = new ItemChangedEvent();
                    itemChangedEvent.setItemInfo((ItemInfo) data.getExtras().getSerializable("item_info"));
                    EventBus.getDefault().post(itemChangedEvent);
                    break;
            }
        }
    }

    /**
     * Runs once, on the first focus gain. If the visible frame is shorter than the screen minus
     * the status bar, the gap is taken as the keyboard and the contents container shrinks to the
     * visible height minus the action bar. For example, a 1000 px frame with a 150 px action bar
     * gives 850 px.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mIsViewReady) {
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            if (outRect.height() != ScreenUtils.getScreenHeightAsPxWithoutStatusBar()) {//key board is shown
                mContentsContainerView.getLayoutParams().height = outRect.height() - getActionBarHeight();
                mContentsContainerView.requestLayout();
            }
            mIsViewReady = true;
        }
    }

    /**
     * While the deposit tip is showing, back is consumed, so the tip closes only through its
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mTipView != null && mTipView.isShow()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the views from the preliminary extras before the server data arrives, then builds the
     * tabs and listeners. The header is a square of screen width, the same square the enter
     * animation ends in. The contents container fills the screen below the action bar.
     */
    private void initView() {
        setActionBarBgAlpha(0);
        setTitleVisibility(View.INVISIBLE);
        mHeaderContainerView.getLayoutParams().height = ScreenUtils.getScreenWidthAsPx();
        mContentsContainerView.getLayoutParams().height = ScreenUtils.getScreenHeightAsPxWithoutStatusBar() - getActionBarHeight();
        setupItemTitle();
        setupItemDeposit();
        setupItemGallery();

        // Three fixed tabs. Only the intro tab is told whether to jump to the discussion.
        List<Fragment> itemIntroFragments = new ArrayList<>();
        itemIntroFragments.add(ItemIntroduceFragment.newInstance(mItemId, mIsToSeeDiscussion));
        itemIntroFragments.add(RentRuleFragment.newInstance(mItemId));
        itemIntroFragments.add(RentStoryFragment.newInstance(mItemId));
        List<String> titles = new ArrayList<>();
        titles.add("物品介绍");
        titles.add("借用规则");
        titles.add("借用故事");
        mPagerItemDetail.setAdapter(new ItemIntroTabAdapter(getSupportFragmentManager(), itemIntroFragments, titles));
        // A limit of size minus one (2 here) keeps every tab's fragment alive while the user
        // switches tabs.
        mPagerItemDetail.setOffscreenPageLimit(itemIntroFragments.size() - 1);
        mPagerSlidingTabStrip.setViewPager(mPagerItemDetail, mInitShowPage);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Any swipe between tabs closes the discussion input without losing the draft.
                hideAddDiscussionEdit(false);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The scroll layout is given the gallery as its header and the tab pager as its body. Its
        // scroll and top-visibility callbacks are set below.
        mItemDetailScrollLayout.setHeaderView(mPagerItemGallery);
        mItemDetailScrollLayout.setViewPager(mPagerItemDetail);
        mItemDetailScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideAddDiscussionEdit(false);
                // Returning false lets the scroll layout still handle the touch after the input
                // bar is closed.
                return false;
            }
        });
        mItemDetailScrollLayout.setOnScrollListener(new JSScrollLayout.OnScrollListener() {
            @Override
            public void onScroll(int x, int y) {
                // Parallax effect: the gallery moves at half the scroll distance, so y 200 shifts
                // it by 100 px.
                mPagerItemGallery.setTranslationY((float) (y * 0.5));
            }

            @Override
            public void onTopShowStatusChange(boolean show) {
                if (show) {
                    mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.js_main_white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mItemDetailScrollLayout.setElevation(0);
                        mPagerSlidingTabStrip.setElevation(0);
                        mDiscussionEditView.setElevation(0);
                        mViewQuickRentTips.setElevation(getResources().getDimension(R.dimen.js_card_elevation));
                    }
                    mPagerSlidingTabStrip.setTabBackground(R.drawable.bg_selector_tab_menu_white);
                    mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.js_font_black));
                    mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.js_main_green));
                    mPagerSlidingTabStrip.setUnderlineHeight(1);
                    setActionBarBgAlpha(0);
                } else {
                    mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.js_main_green));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mItemDetailScrollLayout.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
                        mActionBar.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
                        mPagerSlidingTabStrip.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
                        mDiscussionEditView.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
                        mViewQuickRentTips.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation) + getResources().getDimension(R.dimen.js_card_elevation));
                    }
                    mPagerSlidingTabStrip.setTabBackground(R.drawable.bg_selector_tab_menu_green);
                    mPagerSlidingTabStrip.setTextColor(getResources().getColorStateList(R.color.color_selector_text_main_nav_tab));
                    mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.js_main_white));
                    mPagerSlidingTabStrip.setUnderlineHeight(0);
                    setActionBarBgAlpha(1);
                }
            }
        });
        // Enabled by any non-empty text, including whitespace. onSendDiscussionClick rejects blank
        // text separately.
        mSendDiscussionImageButton.setEnabled(false);
        mDiscussionContentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mSendDiscussionImageButton.setEnabled(true);
                } else {
                    mSendDiscussionImageButton.setEnabled(false);
                }
            }
        });
        // Deferred through the view's message queue instead of running inside onCreate.
        if (mInitHideTop) {
            mItemDetailScrollLayout.post(new Runnable() {
                @Override
                public void run() {
                    mItemDetailScrollLayout.hideTop();
                }
            });

        }
    }

    /**
     * Called only from the load handler, so mItem is set here. The owner gets share at index 0 and
     * more at index 1. Other users get the favourite toggle at 0 and share at 1.
     */
    private void enableTopMenus() {
        if (isOwner()) {
            setRightMenuImageResources(new int[]{R.drawable.btn_common_share, R.drawable.btn_common_more});
            setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
                @Override
                public void onMenuItemSelected(View view, int index) {
                    switch (index) {
                        case 0:
                            hideAddDiscussionEdit(false);
                            setupShareMenu();
                            break;
                        case 1:
                            initMorePopupMenu();
                            mMorePopupMenu.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, ScreenUtils.getStatusBarHeight() + ScreenUtils.dp2px(5));
                            break;
                    }
                }
            });
        } else {
            // The first icon reflects the current favourite flag.
            int[] menuResources = new int[]{mItem.isFavorite() ? R.drawable.btn_common_collected : R.drawable.btn_common_collect, R.drawable.btn_common_share};
            setRightMenuImageResources(menuResources);
            setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
                @Override
                public void onMenuItemSelected(View view, int index) {
                    switch (index) {
                        case 0:
                            if (UserService.getInstance(ItemDetailActivity.this).isLogin()) {
                                // The icon flips at once. The task is chosen from the unchanged
                                // flag, which the task updates only on success, and the button
                                // stays unclickable until the task finishes.
                                updateCollectionStatus(!mItem.isFavorite());
                                if (mItem.isFavorite()) {
                                    new CancelCollectionTask(view).execute();
                                } else {
                                    new AddCollectionTask(view).execute();
                                }
                                view.setClickable(false);
                            } else {
                                Intent intent = new Intent(ItemDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case 1:
                            setupShareMenu();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a new popup on each tap. Positions follow the item_operation string array: 0 opens
     * the editor for a result and 1 asks before deleting. The popup closes after any choice.
     */
    private void initMorePopupMenu() {
        mMorePopupMenu = new JSPopupMenu(this);
        String[] menus = getResources().getStringArray(R.array.item_operation);
        SimplePopupMenuAdapter simplePopupMenuAdapter = new SimplePopupMenuAdapter();
        simplePopupMenuAdapter.setMenus(menus);
        mMorePopupMenu.setAdapter(simplePopupMenuAdapter);
        mMorePopupMenu.setOnMenuSelectedListener(new JSPopupMenu.OnMenuSelectedListener() {
            private final static int MENU_EDIT_ITEM = 0;
            private final static int MENU_DELETE_ITEM = 1;

            @Override
            public void onMenuSelected(int which) {
                switch (which) {
                    case MENU_EDIT_ITEM:
                        PublishItemActivity.editItemForResult(ItemDetailActivity.this, mItem, REQUEST_CODE_EDIT_ITEM);
                        break;
                    case MENU_DELETE_ITEM:
                        showDeleteItemDialog();
                        break;
                }
                mMorePopupMenu.dismiss();
            }
        });
    }

    /**
     * False before the item loads or when there is no local user.
     */
    private boolean isOwner() {
        UserInfo localUserInfo = UserService.getInstance(this).getLocalUserInfo();
        return mItem != null && localUserInfo != null && mItem.getUserId().equals(localUserInfo.getUserId());
    }

    /**
     * Called only after the renter id was found to be non-null, which the equals call needs.
     */
    private boolean isRenter() {
        UserInfo localUserInfo = UserService.getInstance(this).getLocalUserInfo();
        return mItem != null && localUserInfo != null && mItem.getRenterId().equals(localUserInfo.getUserId());
    }

    /**
     * Shows the bottom bar to non-owners, and to the owner only while lending. A non-owner sees
     * the rent button when the renter id is null or 0. Otherwise the renter gets a link to chat
     * with the owner, and anyone else sees the rented-out label and the watch state. A lending
     * owner gets a link to chat with the renter. When the bar shows, the contents get bottom
     * padding equal to the bar height.
     */
    private void enableRentTip() {
        // Hidden first, so an owner who is not lending ends up with no bar after a reload.
        mViewQuickRentTips.setVisibility(View.GONE);
        if (mItem != null) {
            if (!isOwner() || mIsLending) {
                mViewQuickRentTips.setVisibility(View.VISIBLE);
                mRentTipIsNotRentedContainerView.setVisibility(View.GONE);
                mRentTipIsRentedContainerView.setVisibility(View.GONE);
                if (!isOwner()) {
                    if (mItem.getRenterId() == null || mItem.getRenterId() == 0) {
                        mRentTipIsNotRentedContainerView.setVisibility(View.VISIBLE);
                        mRentButton.setVisibility(View.VISIBLE);
                    } else {
                        mRentTipIsRentedContainerView.setVisibility(View.VISIBLE);
                        if (isRenter()) {
                            mRentStatusTextView.setMovementMethod(new LinkMovementMethod());
                            mRentStatusTextView.setText(buildRentingString(getString(R.string.borrowing_and_view_detail), mItem.getUserId()));
                            mRentStatusTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));
                        } else {
                            mRentStatusTextView.setText(R.string.label_is_rented_out);
                            updateWatchTip();
                        }
                    }
                } else {
                    mRentTipIsRentedContainerView.setVisibility(View.VISIBLE);
                    mRentStatusTextView.setMovementMethod(new LinkMovementMethod());
                    mRentStatusTextView.setText(buildRentingString(getString(R.string.lending_and_view_detail), mItem.getRenterId()));
                    mRentStatusTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));
                }
                mContentsContainerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.js_bottom_bar_height));
            }
        }

    }

    /**
     * Characters 4 to 7 (end index 8 is exclusive) of the given text become a link that opens a
     * chat with withUserId. The string resource therefore needs at least 8 characters.
     */
    private SpannableString buildRentingString(String string, final Long withUserId) {
        SpannableString rentingString = new SpannableString(string);
        JSClickableSpan clickableSpan = new JSClickableSpan(this, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                UserCommunicationActivity.createWithUserId(ItemDetailActivity.this, withUserId.toString(), null, 1);
            }
        };
        rentingString.setSpan(clickableSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return rentingString;
    }

    /**
     * Characters 8 and 9 of the watch status text become a link that sends the unwatch request.
     */
    private SpannableString buildWatchStatusString() {
        SpannableString watchStatusString = new SpannableString(getString(R.string.have_added_notice_and_cancel));
        JSClickableSpan clickableSpan = new JSClickableSpan(this, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                new UnWatchItemTask().execute();
            }
        };
        watchStatusString.setSpan(clickableSpan, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return watchStatusString;
    }

    /**
     * Prepares the share callbacks, then dims the screen and status bar behind the share popup;
     * the dismiss listener undoes both. The share image is the cached cover if there is one, else
     * the first gallery page's current drawable, else the placeholder.
     */
    private void setupShareMenu() {
        onShareClicked();
        final String url = "http://www.rental.example/share/item/detail.do?item_id=" + mItemId;
        final String title = getString(R.string.suggest_zalbera_item) + mTitle;
        final String text = getString(R.string.suggest_zalbera_item) + mTitle + "..." + url;
        mFirstImageBitmap = mInitItemCoverBitmap != null ? mInitItemCoverBitmap : (mItemImageViews != null ? BitmapUtils.drawableToBitmap(((ImageView) mItemImageViews.get(0)).getDrawable()) : null);
        if (mFirstImageBitmap == null) {
            mFirstImageBitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_pic_ph));
        }

        setOnShareMenuClickListener(new SharePopupWindow.OnShareMenuClickListener() {
            @Override
            public void onShareViaWeChat() {
                // mItem is non-null here because the share menu is set up only after the item has
                // loaded.
                shareViaWeChat(url, title, mItem.getDescription(), mFirstImageBitmap);
            }

            @Override
            public void onShareViaWeFriends() {
                shareViaWeFriends(url, title, mItem.getDescription(), mFirstImageBitmap);
            }

            @Override
            public void onShareViaSinaWeibo() {
                shareViaSinaWeibo(text, mFirstImageBitmap);
            }

            @Override
            public void onCopyLink() {
                copyLink(url);
            }

            @Override
            public void onShareViaMore() {
                shareViaMore(text);
            }
        });
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.setBackgroundColor(getResources().getColor(R.color.js_main_black_opacity_80));

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_with_cover));
        }
        setOnPopupDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMaskView.setBackgroundColor(getResources().getColor(R.color.js_main_white));
                mMaskView.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_dark));
                }
            }
        });
    }

    /**
     * Blank titles are skipped, so the earlier text stays.
     */
    private void setupItemTitle() {
        if (StringUtils.isNotBlank(mTitle)) {
            mTextTitle.setText(mTitle);
        }
    }

    /**
     * Builds one screen-width square image view per gallery URL and puts them in a new adapter. A
     * null or empty gallery changes nothing and keeps the old adapter. The first page uses the
     * cached cover as placeholder, so it matches the animated cover.
     */
    private void setupItemGallery() {
        if (mGallery != null && mGallery.length > 0) {
            // The indicator starts at 1/N, e.g. 1/4, and the page listener below updates it to (i
            // + 1)/N.
            mTextGalleryIndicator.setText("1/" + mGallery.length);
            mItemImageViews = new ArrayList<>();
            for (int i = 0; i < mGallery.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidthAsPx()));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mInitItemCoverBitmap != null && i == 0) {
                    Picasso.with(this).load(ImageHelper.getItemCoverThumb(mGallery[i])).placeholder(new BitmapDrawable(mInitItemCoverBitmap)).into(imageView);
                } else {
                    Picasso.with(this).load(ImageHelper.getItemCoverThumb(mGallery[i])).placeholder(R.drawable.ic_pic_ph).into(imageView);
                }
                mItemImageViews.add(imageView);
            }
            BasePagerAdapter galleryAdapter = new BasePagerAdapter(mItemImageViews);
            // A page tap closes the input bar and opens GalleryActivity at that position with the
            // whole gallery.
            galleryAdapter.setOnPageClickListener(new BasePagerAdapter.OnPageClickListener() {
                @Override
                public void onPageClick(int position) {
                    hideAddDiscussionEdit(false);
                    GalleryActivity.start(ItemDetailActivity.this, mGallery, position);
                }
            });
            mPagerItemGallery.setAdapter(galleryAdapter);
            mPagerItemGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (mGallery != null && mGallery.length > 0) {
                        mTextGalleryIndicator.setText((i + 1) + "/" + mGallery.length);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    /**
     * Shown in whole units, because longValue drops the fraction: 99.9 shows as 99.
     */
    private void setupItemDeposit() {
        if (mDeposit != null) {
            mTextDeposit.setText(getString(R.string.how_much_yuan, mDeposit.longValue()));
        }
    }

    /**
     * Places the cover at the source bounds and grows it to the top-left screen-width square over
     * 300 ms. Scrolling stays off until the content fade ends. Without the animation, the content
     * shows at once.
     */
    private void startEnterAnim() {
        if (mNeedEnterExitAnim) {
            mItemDetailScrollLayout.setSupportScroll(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mInitWidth, mInitHeight);
            layoutParams.topMargin = mInitY;
            layoutParams.leftMargin = mInitX;
            mImageViewInitItemCover.setLayoutParams(layoutParams);
            mImageViewInitItemCover.setImageBitmap(mInitItemCoverBitmap);
            mImageViewInitItemCover.setScaleType(ImageView.ScaleType.FIT_XY);

            Rect startBounds = new Rect(mInitX, mInitY, mInitX + mInitWidth, mInitY + mInitHeight);
            Rect finalBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenWidthAsPx());

            // Scale factors are rounded up to two decimals so the cover never ends smaller than
            // the header. A 350 px cover on a 1080 px screen gives 3.0857, which becomes 3.09.
            float endScaleX = (float) Math.ceil((double) finalBounds.width() / startBounds.width() * 100d) / 100f;
            float endScaleY = (float) Math.ceil((double) finalBounds.height() / startBounds.height() * 100d) / 100f;

            // With the pivot at the top left, scaling grows right and down from the animated X and
            // Y.
            mImageViewInitItemCover.setPivotX(0);
            mImageViewInitItemCover.setPivotY(0);

            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.SCALE_X, 1f, endScaleX))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.SCALE_Y, 1f, endScaleY));
            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    showContentView();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    showContentView();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        } else {
            showContentView();
        }

    }

    /**
     * Reverse of the enter animation. The content is hidden, and the cover starts as the full
     * square, shrinks back to the source bounds and then fades out. super.finish runs when the set
     * ends or is cancelled, or at once when there is no animation.
     */
    private void startExitAnim() {
        if (mNeedEnterExitAnim) {
            mItemDetailScrollLayout.setSupportScroll(false);
            mContentView.setVisibility(View.GONE);
            mAnimView.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenWidthAsPx());
            mImageViewInitItemCover.setLayoutParams(layoutParams);
            mImageViewInitItemCover.setImageBitmap(mInitItemCoverBitmap);
            mImageViewInitItemCover.setScaleType(ImageView.ScaleType.FIT_XY);

            Rect startBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenWidthAsPx());
            Rect finalBounds = new Rect(mInitX, mInitY, mInitX + mInitWidth, mInitY + mInitHeight);

            // No rounding here. For example, 350 over 1080 gives about 0.324.
            float endScaleX = (float) finalBounds.width() / startBounds.width();
            float endScaleY = (float) finalBounds.height() / startBounds.height();

            mImageViewInitItemCover.setPivotX(0);
            mImageViewInitItemCover.setPivotY(0);

            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.SCALE_X, 1f, endScaleX))
                    .with(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.SCALE_Y, 1f, endScaleY))
                    .before(ObjectAnimator.ofFloat(mImageViewInitItemCover, View.ALPHA, 1f, 0f).setDuration(200));
            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // super.finish bypasses this class's finish, which would do nothing now that
                    // mIsFinishing is set.
                    ItemDetailActivity.super.finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    ItemDetailActivity.super.finish();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            set.start();
        } else {
            super.finish();
        }
    }

    /**
     * Every close passes through here, including back and the delayed 404 close, and only the
     * first call acts.
     */
    @Override
    public void finish() {
        if (!mIsFinishing) {
            mIsFinishing = true;
            startExitAnim();
        }
    }

    /**
     * Reveals the content and hides the mask and animation layers. With the animation, the
     * contents fade in over 400 ms and scrolling comes back on end or cancel. The deposit tip is
     * tried when the fade ends, or at once when there is no animation.
     */
    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mMaskView.setVisibility(View.GONE);
        mAnimView.setVisibility(View.GONE);

        if (mIsItemNotFound) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ItemDetailActivity.this.finish();
                }
            }, 1000l);
        }

        if (mNeedEnterExitAnim) {
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mContentsContainerView, "alpha", 0f, 1f));
            set.setDuration(400);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mItemDetailScrollLayout.setSupportScroll(true);
                    showDepositTips();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    mItemDetailScrollLayout.setSupportScroll(true);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            mContentsContainerView.setAlpha(1f);
            showDepositTips();
        }
    }

    /**
     * Runs from both the load handler and showContentView, so the tip appears when the later of
     * the two happens. It needs a loaded item, visible content, a viewer who is not the owner and
     * no stored readed flag. Its button stores that flag, so once acknowledged the tip never shows
     * again.
     */
    public void showDepositTips() {
        if (mItem != null && mContentView.getVisibility() == View.VISIBLE &&
                !isOwner() &&
                !SPUtils.contains(this, "sp_file_name_local_user_info", "sp_key_deposit_tips_readed")) {
            // Built once. The deposit amount in its text is fixed at build time.
            if (mTipView == null) {
                mTipView = new TipView.Builder(mRootView).layout(R.layout.layout_tips_deposit).customText(R.id.text_item_deposit, getString(R.string.how_much_yuan, mDeposit.longValue())).positive(R.id.btn_action_i_know, new TipView.ButtonCallBack() {
                    @Override
                    public void onPositive(TipView tipView) {
                        SPUtils.put(ItemDetailActivity.this, "sp_file_name_local_user_info", "sp_key_deposit_tips_readed", true);
                        tipView.dismiss();
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_dark));
                        }
                    }

                    @Override
                    public void onNegative(TipView tipView) {

                    }
                }).build();

            }
            // The status bar is darkened to match the overlay. The positive button restores the
            // usual color.
            mTipView.show();
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.js_main_green_with_cover));
            }
        }
    }

    /**
     * Shown on each watch tap until the user confirms once. The flag then saved in preferences
     * suppresses it.
     */
    public void showWatchItemTips() {
        if (!SPUtils.contains(this, "sp_file_name_local_user_info", "sp_key_watch_item_tips_readed")) {
            new MaterialDialog.Builder(this)
                    .title(R.string.receive_notice_when_item_available)
                    .content(R.string.after_add_available_notice_you_will_receive_notice_when_item_is_available_next_time)
                    .positiveText(R.string.action_ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            SPUtils.put(ItemDetailActivity.this, "sp_file_name_local_user_info", "sp_key_watch_item_tips_readed", true);
                        }
                    }).show();
        }
    }

    /**
     * Shows the cover over the pager to catch outside taps and swaps the bottom bar for the input
     * bar. The hint comes from the reply target, and the keyboard opens 200 ms after focus is
     * requested. Both the key listener and the edit text's own back callback close the bar without
     * a reset.
     */
    public void showAddDiscussionEdit() {
        mViewPagerCoverView.setVisibility(View.VISIBLE);
        mViewQuickRentTips.setVisibility(View.GONE);
        mDiscussionEditView.setVisibility(View.VISIBLE);
        mDiscussionContentsEditText.requestFocus();
        if (mToUserName != null && StringUtils.isNotBlank(mToUserName)) {
            mDiscussionContentsEditText.setHint(getString(R.string.reply_who, mToUserName));
        } else {
            mDiscussionContentsEditText.setHint(getString(R.string.add_comment));
        }
        mDiscussionContentsEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.openKeyboard(mDiscussionContentsEditText, ItemDetailActivity.this);
            }
        }, 200);

        mDiscussionContentsEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (i == KeyEvent.KEYCODE_BACK) {
                    hideAddDiscussionEdit(false);
                    result = true;
                }
                return result;
            }
        });
        mDiscussionContentsEditText.setOnBackClickListener(new JSCommentEditText.OnBackClickListener() {
            @Override
            public void onBackClick() {
                hideAddDiscussionEdit(false);
            }
        });
    }

    /**
     * Does nothing unless the input bar is visible. needReset clears the reply target and the
     * text; otherwise the draft stays. The bottom bar comes back under the same rule enableRentTip
     * uses.
     */
    public void hideAddDiscussionEdit(boolean needReset) {
        if (mDiscussionEditView.getVisibility() == View.VISIBLE) {
            mViewPagerCoverView.setVisibility(View.GONE);
            KeyBoardUtils.closeKeyboard(mDiscussionContentsEditText, this);
            if (needReset) {
                mToUserName = null;
                mDiscussionContentsEditText.setText("");
            }
            mDiscussionContentsEditText.clearFocus();
            if (mItem != null && (!isOwner() || mIsLending)) {
                mViewQuickRentTips.setVisibility(View.VISIBLE);
            }
            mDiscussionEditView.setVisibility(View.GONE);
        }
    }

    public ItemInfo getItem() {
        return mItem;
    }

    public void setItem(ItemInfo item) {
        this.mItem = item;
    }

    private void showDepositExplanationDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.question_why_deposit_exists)
                .content(R.string.explanation_deposit)
                .build()
                .show();
    }

    private void showDeleteItemDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.question_delete_item)
                .positiveText(R.string.action_delete)
                .negativeText(R.string.action_wrongly_tap)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        new DeleteItemTask().execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }

    /**
     * Reuses an existing indeterminate dialog by changing its text. Otherwise it builds one that
     * cannot be cancelled.
     */
    private void showProgressDialog(String contents) {
        if (mProgressDialog != null && mProgressDialog.isIndeterminateProgress()) {
            mProgressDialog.setContent(contents);
        } else {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(contents)
                    .progress(true, 0)
                    .build();
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each task below stores the code and error in doInBackground, from a normal response or from
     * JSClientException. onPostExecute acts only on code 200 and shows the error text otherwise.
     */
    private class UnWatchItemTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;

        @Override
        protected BasicResponse doInBackground(Void... params) {
            ItemApiService itemApiService = ApiServiceManager.getInstance().getApiService(ItemApiService.class);
            BasicResponse response;
            try {
                response = itemApiService.unWatchItem(mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse publishItemResponse) {
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(ItemDetailActivity.this, getString(R.string.have_canceled_watching));
                mIsWatching = false;
                // Swaps the status link back to the watch button.
                updateWatchTip();
            } else {
                UiNoticeUtils.notifyErrorInfo(ItemDetailActivity.this, error);
            }
        }
    }

    private class WatchItemTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;

        @Override
        protected BasicResponse doInBackground(Void... params) {
            ItemApiService itemApiService = ApiServiceManager.getInstance().getApiService(ItemApiService.class);
            BasicResponse response;
            try {
                response = itemApiService.watchItem(mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse publishItemResponse) {
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(ItemDetailActivity.this, getString(R.string.watch_succeed));
                mIsWatching = true;
                updateWatchTip();
            } else {
                UiNoticeUtils.notifyErrorInfo(ItemDetailActivity.this, error);
            }
        }
    }

    /**
     * Runs after the icon was already shown as not collected. The menu button is clickable again
     * either way, and a failure restores the icon from the unchanged flag.
     */
    private class CancelCollectionTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;
        private View mMenuView;

        private CancelCollectionTask(View menuView) {
            mMenuView = menuView;
        }

        @Override
        protected BasicResponse doInBackground(Void... params) {
            FavoriteApiService favoriteApiService = ApiServiceManager.getInstance().getApiService(FavoriteApiService.class);
            BasicResponse response;
            try {
                response = favoriteApiService.removeFavorite(mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse publishItemResponse) {
            mMenuView.setClickable(true);
            if (code == 200) {
                mItem.setFavorite(false);
                UiNoticeUtils.notifySuccessInfo(ItemDetailActivity.this, getString(R.string.uncollected));
            } else {
                updateCollectionStatus(mItem.isFavorite());
                UiNoticeUtils.notifyErrorInfo(ItemDetailActivity.this, error);
            }
        }
    }

    /**
     * Mirror of CancelCollectionTask. Success sets the flag to true, and failure restores the icon
     * from the unchanged flag.
     */
    private class AddCollectionTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;
        private View mMenuView;

        private AddCollectionTask(View menuView) {
            mMenuView = menuView;
        }

        @Override
        protected BasicResponse doInBackground(Void... params) {
            FavoriteApiService favoriteApiService = ApiServiceManager.getInstance().getApiService(FavoriteApiService.class);
            BasicResponse response;
            try {
                response = favoriteApiService.addFavorite(mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse publishItemResponse) {
            mMenuView.setClickable(true);
            if (code == 200) {
                mItem.setFavorite(true);
                UiNoticeUtils.notifySuccessInfo(ItemDetailActivity.this, getString(R.string.collected));
            } else {
                updateCollectionStatus(mItem.isFavorite());
                UiNoticeUtils.notifyErrorInfo(ItemDetailActivity.this, error);
            }
        }
    }

    /**
     * Shows a non-cancellable progress dialog while deleting. On success it clears
     * mNeedEnterExitAnim before finish, so the screen closes without the reverse animation.
     */
    private class DeleteItemTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.deleting));
        }

        @Override
        protected BasicResponse doInBackground(Void... params) {
            BasicResponse response;
            try {
                response = ItemService.getInstance().deleteItem(ItemDetailActivity.this, mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse publishItemResponse) {
            dismissProgressDialog();
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(ItemDetailActivity.this, getString(R.string.deleted));
                mNeedEnterExitAnim = false;
                finish();
            } else {
                UiNoticeUtils.notifyErrorInfo(ItemDetailActivity.this, error);
            }
        }
    }

    /**
     * Sets the favourite icon and the activity result. A caller that started this screen for a
     * result gets the item id and the is_collected state last shown, because the revert after a
     * failed task calls this again.
     */
    private void updateCollectionStatus(boolean isCollected) {
        if (isCollected) {
            setRightMenuImageResourceAt(R.drawable.btn_common_collected, 0);
        } else {
            setRightMenuImageResourceAt(R.drawable.btn_common_collect, 0);
        }
        Intent data = new Intent();
        data.putExtra(ARG_ITEM_ID, mItemId);
        data.putExtra("is_collected", isCollected);
        setResult(RESULT_OK, data);
    }

    /**
     * Afterwards exactly one of the watch button and the cancel link is visible.
     */
    private void updateWatchTip() {
        mWatchButton.setVisibility(View.GONE);
        mWatchStatusTextView.setVisibility(View.GONE);
        if (mIsWatching) {
            mWatchStatusTextView.setMovementMethod(new LinkMovementMethod());
            mWatchStatusTextView.setText(buildWatchStatusString());
            mWatchStatusTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));
            mWatchStatusTextView.setVisibility(View.VISIBLE);
        } else {
            mWatchButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the title of the tab at position on the strip.
     */
    public void updateTabText(String tabText, int position) {
        mPagerSlidingTabStrip.updateTabText(tabText, position);
    }

    /**
     * Serves the prebuilt fragments in list order. The titles list needs at least as many entries
     * as there are fragments.
     */
    public static class ItemIntroTabAdapter extends FragmentPagerAdapter {
        List<Fragment> mTabFragments;
        List<String> mTitles;

        public ItemIntroTabAdapter(FragmentManager fm, List<Fragment> tabFragments, List<String> titles) {
            super(fm);
            mTabFragments = tabFragments;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance instead of creating one. The pager asks for it only
            // when no fragment exists yet for that position.
            return mTabFragments.get(i);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
