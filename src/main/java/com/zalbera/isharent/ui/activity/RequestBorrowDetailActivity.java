package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.SimplePopupMenuAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.ActivateReplyEditEvent;
import com.zalbera.isharent.event.DeactivateReplyEditEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemRequestService;
import com.zalbera.isharent.service.ItemService;
import com.zalbera.isharent.service.ReplyService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.fragment.AvailableFragment;
import com.zalbera.isharent.ui.fragment.ReplyFragment;
import com.zalbera.isharent.ui.widget.JSCommentEditText;
import com.zalbera.isharent.ui.widget.JSPopupMenu;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;
import com.zalbera.isharent.ui.widget.SharePopupWindow;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;
import com.zalbera.isharent.vo.OwnerItemsResponse;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RequestBorrowDetailActivity extends ShareActivity {
	/**
	 * Tab titles in pager order: index 0 is the reply page and index 1 the available-items page.
	 * FeedDetailTabAdapter reads them by position, and their count sets the offscreen page limit.
	 */
	private static final String[] TITLES = new String[] { "评论", "可借" };

	@InjectView(R.id.view_request_borrow_detail_content)
	View mContentView;

	@InjectView(R.id.layout_request_borrow_detail_scroll)
	JSScrollLayout mJSScrollLayout;

	@InjectView(R.id.request_borrow_detail_header_container)
	View mHeaderContainerView;

	@InjectView(R.id.img_request_borrow_detail_header_user_avatar)
	RoundedImageView mHeaderAvatarImageView;

	@InjectView(R.id.text_request_borrow_detail_header_user_nickname)
	TextView mHeaderNickNameTextView;

	@InjectView(R.id.text_request_borrow_detail_header_publish_time)
	TextView mHeaderPublishTimeTextView;

	@InjectView(R.id.text_request_borrow_detail_header_item_name)
	TextView mHeaderItemNameTextView;

	@InjectView(R.id.text_request_borrow_detail_header_item_description)
	TextView mHeaderItemDescriptionTextView;

	@InjectView(R.id.text_request_borrow_detail_header_time_period)
	TextView mHeaderTimePeriodTextView;

	@InjectView(R.id.text_request_borrow_detail_header_location)
	TextView mHeaderLocationTextView;

	@InjectView(R.id.request_borrow_detail_contents_container)
	View mContentsContainerView;

	@InjectView(R.id.psts_request_borrow_detail_pager_indicator)
	PagerSlidingTabStrip mPagerSlidingTabStrip;

	@InjectView(R.id.vp_request_borrow_detail)
	ViewPager mViewPager;

	@InjectView(R.id.view_vp_cover)
	View mViewPagerCoverView;

	@InjectView(R.id.reply_container)
	View mReplyContainerView;

	@InjectView(R.id.request_borrow_detail_i_have_container)
	View mIHaveContainerView;

	@InjectView(R.id.edit_reply_contents)
	JSCommentEditText mReplyContentsEditText;

	@InjectView(R.id.img_btn_reply_send)
	ImageButton mSendImageButton;

	/**
	 * One dialog shared by the load and delete tasks. showProgressDialog builds a new one only
	 * when none exists or the current one is not indeterminate.
	 */
	private MaterialDialog mProgressDialog;

	private AvailableFragment mAvailableFragment;
	private ReplyFragment mReplyFragment;
	private JSPopupMenu mMorePopupMenu;

	/**
	 * Row 0 of this adapter is always the add-new-item entry, so row n stands for mItemList entry
	 * n-1.
	 */
	private MaterialSimpleListAdapter mMyItemsAdapter;

	/**
	 * Extra holding the whole ItemRequest; when present, its id and thread id seed mItemRequestId
	 * and mThreadId.
	 */
	public static final String PARAM_ITEM_REQUEST = "item_request";

	private ItemRequest mItemRequest;
	private List<ItemInfo> mItemList;

	/**
	 * When present, this extra overrides the id taken from the ItemRequest.
	 */
	public static final String PARAM_ITEM_REQUEST_ID = "item_request_id";
	private Long mItemRequestId;

	public static final String PARAM_THREAD_ID = "thread_id";
	private Long mThreadId;

	public static final String PARAM_SHOW_PAGE = "show_page";
	/**
	 * Page to open on, 0 for replies and 1 for available items. It also decides which bottom bar
	 * shows first.
	 */
	private int mStartShowPage = 0;

	public static final String PARAM_HIDE_TOP = "hide_top";
	/**
	 * When true, initViews makes the action bar fully opaque and collapses the header once layout
	 * has run.
	 */
	private boolean mHideTop = false;

	/**
	 * Login state as last seen. onResume compares it with the current state, so the bottom bar is
	 * only refreshed after a change.
	 */
	private boolean mIsLogin = false;

	/**
	 * Set on the first window focus, once the content height has been checked, so that correction
	 * runs only once.
	 */
	private boolean mIsViewReady = false;

	/**
	 * Nickname of the user being replied to, set by ActivateReplyEditEvent. While non-null, sent
	 * text gets a reply prefix. Only a resetting deactivate clears it.
	 */
	private String mToUserName;

	/**
	 * Passes only the ItemRequest object, so onCreate takes both ids from it. The object is read
	 * back with getSerializable.
	 */
	public static void start(Activity from, ItemRequest itemRequest, int showPage, boolean hideTop) {
		Intent intent = new Intent(from, RequestBorrowDetailActivity.class);

		intent.putExtra(PARAM_ITEM_REQUEST, itemRequest);

		intent.putExtra(PARAM_SHOW_PAGE, showPage);
		intent.putExtra(PARAM_HIDE_TOP, hideTop);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_request_borrow);
		ButterKnife.inject(this);

		// The id extras are read after the ItemRequest, so explicit PARAM_ITEM_REQUEST_ID and
		// PARAM_THREAD_ID values win over the object's own. With no extras at all, both ids stay
		// null and the page defaults to 0.
		Bundle args = getIntent().getExtras();
		if (args != null) {
			mItemRequest = (ItemRequest) args.getSerializable(PARAM_ITEM_REQUEST);
			if (mItemRequest != null) {
				mItemRequestId = mItemRequest.getId();
				mThreadId = mItemRequest.getThreadId();
			}
			if (args.containsKey(PARAM_ITEM_REQUEST_ID)) {
				mItemRequestId = args.getLong(PARAM_ITEM_REQUEST_ID);
			}
			if (args.containsKey(PARAM_THREAD_ID)) {
				mThreadId = args.getLong(PARAM_THREAD_ID);
			}
			mStartShowPage = args.getInt(PARAM_SHOW_PAGE, 0);
			mHideTop = args.getBoolean(PARAM_HIDE_TOP, false);
		}

		mIsLogin = UserService.getInstance(this).isLogin();

		// initViews uses mThreadId, mItemRequestId, mStartShowPage and mHideTop, so it must run
		// after the extras are read.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so reply-edit events posted while the
		// activity is stopped do not reach it.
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
		if (isLogin != mIsLogin) {
			updateBottomMenus();
			mIsLogin = isLogin;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first focus is when the visible display frame can be measured. If its height differs
		// from the screen height without the status bar, the container is resized to the visible
		// height minus the action bar. For example, a visible height of 1700 px with a 150 px
		// action bar gives 1550 instead of the first guess.
		if (hasFocus && !mIsViewReady) {
			Rect outRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			if (outRect.height() != ScreenUtils.getScreenHeightAsPxWithoutStatusBar()) {
				mContentsContainerView.getLayoutParams().height = outRect.height() - getActionBarHeight();
				mContentsContainerView.requestLayout();
			}
			mIsViewReady = true;
		}
	}

	private void initViews() {
		// First guess at the container height: the screen height without the status bar, minus the
		// action bar. onWindowFocusChanged may correct it later.
		mContentsContainerView.getLayoutParams().height = ScreenUtils.getScreenHeightAsPxWithoutStatusBar() - getActionBarHeight();
		// 初始化两个Fragment
		List<Fragment> fragments = new ArrayList<>();
		// FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
		// id>:<position>". After recreation the fragment manager already holds these, so they are
		// reused and new ones are made only when absent.
		mReplyFragment = (ReplyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_request_borrow_detail + ":0");
		if (mReplyFragment == null) {
			mReplyFragment = ReplyFragment.newInstance(mThreadId);
		}
		mAvailableFragment = (AvailableFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_request_borrow_detail + ":1");
		if (mAvailableFragment == null) {
			// At this point mItemRequest is set only if the intent carried it, so the flag may be
			// false until onItemRequestLoaded updates it.
			mAvailableFragment = AvailableFragment.newInstance(mItemRequestId, isItemRequestLoadedAndNotOwner());
		}
		fragments.add(mReplyFragment);
		fragments.add(mAvailableFragment);

		mViewPager.setAdapter(new FeedDetailTabAdapter(getSupportFragmentManager(), fragments));
		// With two titles the limit is 1, so both pages stay alive at once.
		mViewPager.setOffscreenPageLimit(TITLES.length - 1);
		mPagerSlidingTabStrip.setViewPager(mViewPager, mStartShowPage);

		if (mStartShowPage == 0) {
			mReplyContainerView.setVisibility(View.VISIBLE);
			mIHaveContainerView.setVisibility(View.GONE);
		} else {
			mReplyContainerView.setVisibility(View.GONE);
			if (isItemRequestLoadedAndNotOwner()) {
				mIHaveContainerView.setVisibility(View.VISIBLE);
			} else {
				mIHaveContainerView.setVisibility(View.GONE);
			}
		}
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any swipe between pages closes the reply editor but keeps its text.
				deactivateAddReplyEdit(false);
			}

			@Override public void onPageSelected(int position) {
				if (position == 0) {
					mReplyContainerView.setVisibility(View.VISIBLE);
					mIHaveContainerView.setVisibility(View.GONE);
				} else if (position == 1) {
					mReplyContainerView.setVisibility(View.GONE);
					if (isItemRequestLoadedAndNotOwner()) {
						mIHaveContainerView.setVisibility(View.VISIBLE);
					} else {
						mIHaveContainerView.setVisibility(View.GONE);
					}
				}
			}

			@Override public void onPageScrollStateChanged(int state) {}
		});

		if (mItemRequest != null) {
			bindItemRequestInfo();
		}

		mJSScrollLayout.setHeaderView(mHeaderContainerView);
		mJSScrollLayout.setViewPager(mViewPager);
		mJSScrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still goes through the layout's normal handling; the
				// editor closes on any touch.
				deactivateAddReplyEdit(false);
				return false;
			}
		});
		mJSScrollLayout.setOnScrollListener(new JSScrollLayout.OnScrollListener() {
			@Override public void onScroll(int l, int t) {
				deactivateAddReplyEdit(false);
			}

			// show true styles the tab strip white with zero elevation. false styles it green with
			// the action-bar elevation. Elevation calls are limited to Lollipop and later, where
			// setElevation exists.
			@Override public void onTopShowStatusChange(boolean show) {
				if (show) {
					mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.js_main_white));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mJSScrollLayout.setElevation(0);
						mPagerSlidingTabStrip.setElevation(0);
						mReplyContainerView.setElevation(0);
						mIHaveContainerView.setElevation(0);
					}
					mPagerSlidingTabStrip.setTabBackground(R.drawable.bg_selector_tab_menu_white);
					mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.js_font_black));
					mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.js_main_green));
					mPagerSlidingTabStrip.setUnderlineHeight(1);
				} else {
					mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.js_main_green));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mJSScrollLayout.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
						mActionBar.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
						mPagerSlidingTabStrip.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
						mReplyContainerView.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
						mIHaveContainerView.setElevation(getResources().getDimension(R.dimen.js_actionbar_elevation));
					}
					mPagerSlidingTabStrip.setTabBackground(R.drawable.bg_selector_tab_menu_green);
					mPagerSlidingTabStrip.setTextColor(getResources().getColorStateList(R.color.color_selector_text_main_nav_tab));
					mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.js_main_white));
					mPagerSlidingTabStrip.setUnderlineHeight(0);
				}
			}
		});
		// hideTop is posted so it runs after the current layout pass rather than inside onCreate.
		if (mHideTop) {
			setActionBarBgAlpha(1f);
			mJSScrollLayout.post(new Runnable() {
				@Override public void run() {
					mJSScrollLayout.hideTop();
				}
			});
		}

		mReplyContentsEditText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

			// Send is enabled for any non-empty text, even spaces only. onSendClick then rejects
			// blank text with an error notice.
			@Override public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mSendImageButton.setEnabled(true);
				} else {
					mSendImageButton.setEnabled(false);
				}
			}
		});
		// While the editor has focus, the cover over the pager is shown, so a tap on the pages
		// hits the cover and closes the editor.
		mReplyContentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mViewPagerCoverView.setVisibility(View.VISIBLE);
				} else {
					mViewPagerCoverView.setVisibility(View.GONE);
				}
			}
		});
		// Back from the editor closes it but keeps the typed text.
		mReplyContentsEditText.setOnBackClickListener(new JSCommentEditText.OnBackClickListener() {
			@Override public void onBackClick() {
				deactivateAddReplyEdit(false);
			}
		});

		// Runs even when the intent carried an ItemRequest, reloading it by mItemRequestId.
		new LoadItemRequestDetailTask().execute();
	}

	private boolean isOwner() {
		// False while no request is known, so owner-only menus treat an unknown request as not
		// owned.
		return mItemRequest != null && UserService.getInstance(this).isSelf(mItemRequest.getUserId());
	}

	@OnClick(R.id.request_borrow_detail_header_location_container)
	public void onLocationClick() {
		// The location, coordinates and avatar all come from the request, so before it is known
		// the tap does nothing.
		if (mItemRequest == null) {
			return;
		}
		LocationInfoActivity.start(this,
				mItemRequest.getLocation(),
				mItemRequest.getLongitude(),
				mItemRequest.getLatitude(),
				mItemRequest.getUser().getAvatar());
	}

	@OnClick(R.id.img_btn_reply_send)
	public void onSendClick() {
		// Users who are not logged in are sent to LoginActivity; onResume later notices the
		// change.
		if (UserService.getInstance(this).isLogin()) {
			String contents = mReplyContentsEditText.getText().toString();
			if (StringUtils.isNotBlank(contents)) {
				// The reply_who prefix is added only when a target user is set. ReplyService
				// receives the text, and the editor is not cleared here.
				if (mToUserName != null) {
					contents = getString(R.string.reply_who, mToUserName) + contents;
				}
				ReplyService.getInstance().notifyAddReply(contents);
			} else {
				UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_please_input_comment_contents));
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private boolean isItemRequestLoadedAndNotOwner() {
		// True only once a request is known and it was not posted by the current user.
		return mItemRequest != null && !isOwner();
	}

	@OnClick(R.id.btn_i_have)
	public void onIHaveClick() {
		if (UserService.getInstance(this).isLogin()) {
			new LoadOwnerItemsTask().execute();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void showProgressDialog(String contents) {
		// An existing indeterminate dialog is reused, and setContent below updates its text either
		// way.
		if (mProgressDialog == null || !mProgressDialog.isIndeterminateProgress()) {
			mProgressDialog = new MaterialDialog.Builder(this).content(contents).progress(true, 0).build();
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setContent(contents);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// --------------------- 事件Handler ---------------------
	public void updateTabText(String tabText, int position) {
		// Changes the label of the tab at position, 0 for replies and 1 for available items.
		mPagerSlidingTabStrip.updateTabText(tabText, position);
	}

	@OnClick(R.id.view_vp_cover)
	public void onViewPagerCoverClick() {
		deactivateAddReplyEdit(false);
	}

	/**
	 * Shows the cover, focuses the editor and sets the hint. The keyboard opens 200 ms later,
	 * after the focus change has been applied.
	 */
	public void activateAddReplyEdit() {
		mViewPagerCoverView.setVisibility(View.VISIBLE);
		mReplyContentsEditText.requestFocus();
		if (mToUserName != null && StringUtils.isNotBlank(mToUserName)) {
			mReplyContentsEditText.setHint(getString(R.string.reply_who, mToUserName));
		} else {
			mReplyContentsEditText.setHint(getString(R.string.add_comment));
		}
		mReplyContentsEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyBoardUtils.openKeyboard(mReplyContentsEditText, RequestBorrowDetailActivity.this);
			}
		}, 200);
	}

	/**
	 * needReset false only hides the cover, closes the keyboard and drops focus, keeping the text
	 * and target user. true also clears the target, empties the text and restores the tap_to_reply
	 * hint.
	 */
	public void deactivateAddReplyEdit(boolean needReset) {
		mViewPagerCoverView.setVisibility(View.GONE);
		if (needReset) {
			mToUserName = null;
			mReplyContentsEditText.setText("");
			mReplyContentsEditText.setHint(getString(R.string.tap_to_reply));
		}
		KeyBoardUtils.closeKeyboard(mReplyContentsEditText, this);
		mReplyContentsEditText.clearFocus();
	}

	// --------------------- Add Reply Begin --------------------- \\
	public void onEvent(ActivateReplyEditEvent event) {
		mToUserName = event.getToUserName();

		activateAddReplyEdit();
	}

	public void onEvent(DeactivateReplyEditEvent event) {
		deactivateAddReplyEdit(event.isNeedReset());
	}
	// --------------------- Add Reply End --------------------- \\

	private void bindItemRequestInfo() {
		// Needs mItemRequest and its user. It is called from initViews only when the intent
		// carried the request, and again after each successful load.
		Picasso.with(this)
				.load(ImageHelper.getUserAvatarThumb(mItemRequest.getUser().getAvatar()))
				.into(mHeaderAvatarImageView);
		// Setting the listener on each bind replaces the previous one.
		mHeaderAvatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deactivateAddReplyEdit(false);

				// The owner's own avatar opens MyDetailActivity; any other user opens
				// UserDetailActivity with that user's id and nickname.
				if (isOwner()) {
					Intent intent = new Intent(RequestBorrowDetailActivity.this, MyDetailActivity.class);
					startActivity(intent);
				} else {
					UserDetailActivity.show(RequestBorrowDetailActivity.this,
							mItemRequest.getUserId(),
							mItemRequest.getUser().getNickname());
				}
			}
		});
		mHeaderNickNameTextView.setText(mItemRequest.getUser().getNickname());
		mHeaderPublishTimeTextView.setText(TimeUtils.formatPublishTime(this, mItemRequest.getCreateTime()));
		mHeaderItemNameTextView.setText(getString(R.string.label_want_to_borrow) + mItemRequest.getTitle());
		mHeaderItemDescriptionTextView.setText(mItemRequest.getStatement());
		mHeaderTimePeriodTextView.setText(getString(R.string.anticipated_rent_duration_how_long, RentTimeHelper.formatRentTime(this, mItemRequest.getDuration())));
		mHeaderLocationTextView.setText(mItemRequest.getLocation());
	}

	private void updateBottomMenus() {
		// Uses the pager's current page, not the start page, so it is correct after swipes.
		if (mViewPager.getCurrentItem() == 0) {
			mReplyContainerView.setVisibility(View.VISIBLE);
			mIHaveContainerView.setVisibility(View.GONE);
		} else {
			mReplyContainerView.setVisibility(View.GONE);
			if (isItemRequestLoadedAndNotOwner()) {
				mIHaveContainerView.setVisibility(View.VISIBLE);
			} else {
				mIHaveContainerView.setVisibility(View.GONE);
			}
		}
	}

	// 如果是自己发布的求借，增加右上角更多按钮
	private void enableTopMenus() {
		// Owners get share at index 0 and more at index 1; other users get only share at 0. The
		// indices follow the order of the image array.
		if (isOwner()) {
			setRightMenuImageResources(new int[] {
					R.drawable.btn_common_share,
					R.drawable.btn_common_more
			});
			setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
				@Override
				public void onMenuItemSelected(View v, int index) {
					switch (index) {
					case 0:
						setupShareMenu();
						break;
					case 1:
						initMorePopupMenu();
						// The menu is rebuilt on each tap and shown at the window's top-right, 5
						// dp below the status bar.
						mMorePopupMenu.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, ScreenUtils.getStatusBarHeight() + ScreenUtils.dp2px(5));
						break;
					}
				}
			});
		} else {
			int[] menuResources = new int[] {
					R.drawable.btn_common_share
			};
			setRightMenuImageResources(menuResources);
			setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
				@Override
				public void onMenuItemSelected(View v, int index) {
					switch (index) {
					case 0:
						setupShareMenu();
						break;
					}
				}
			});
		}
	}

	private void initMorePopupMenu() {
		mMorePopupMenu = new JSPopupMenu(this);
		String[] menus = getResources().getStringArray(R.array.item_request_operation);
		SimplePopupMenuAdapter simplePopupMenuAdapter = new SimplePopupMenuAdapter();
		simplePopupMenuAdapter.setMenus(menus);
		mMorePopupMenu.setAdapter(simplePopupMenuAdapter);
		mMorePopupMenu.setOnMenuSelectedListener(new JSPopupMenu.OnMenuSelectedListener() {
			// Index 0 of item_request_operation is delete. Every selection dismisses the menu.
			private static final int MENU_DELETE_ITEM_REQUEST = 0;

			@Override
			public void onMenuSelected(int index) {
				switch (index) {
				case MENU_DELETE_ITEM_REQUEST:
					showDeleteItemRequestDialog();
					break;
				}
				mMorePopupMenu.dismiss();
			}
		});
	}

	private void showDeleteItemRequestDialog() {
		new MaterialDialog.Builder(this)
				.content(R.string.question_delete_item_request)
				.positiveText(R.string.action_delete)
				.negativeText(R.string.action_wrongly_tap)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// Deletion starts only from the positive button; the negative one just
						// closes the dialog.
						new DeleteItemRequestTask().execute();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				}).show();
	}

	private void setupShareMenu() {
		// The share menu appears only after enableTopMenus runs following a load, so mItemRequest
		// is set here. The link uses mItemRequestId.
		onShareClicked();

		final String url = "http://www.rental.example/share/item_request/detail.do?id=" + mItemRequestId;
		final String title = getString(R.string.who_request_borrow_what, mItemRequest.getUser().getNickname(), mItemRequest.getTitle());
		final String text = getString(R.string.find_at_zalbera_who_request_borrow_what, mItemRequest.getUser().getNickname(), mItemRequest.getTitle()) + "..." + url;
		final Bitmap shareBitmap = BitmapUtils.drawBg4Bitmap(getResources().getColor(R.color.js_main_white), BitmapFactory.decodeResource(getResources(), R.drawable.icon_launch_logo));

		setOnShareMenuClickListener(new SharePopupWindow.OnShareMenuClickListener() {

			@Override
			public void onShareViaWeChat() {
				shareViaWeChat(url, title, mItemRequest.getStatement(), shareBitmap);
			}

			@Override
			public void onShareViaWeFriends() {
				shareViaWeFriends(url, title, mItemRequest.getStatement(), shareBitmap);
			}

			@Override
			public void onShareViaSinaWeibo() {
				// Weibo and "more" get one combined text with the link after "...". The WeChat
				// targets get the link, title, statement and logo bitmap separately.
				shareViaSinaWeibo(text, null);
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
		// Dims the window to 0.6 while the share popup is up; the dismiss listener restores full
		// opacity.
		setWindowAlpha(0.6f);
		setOnPopupDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	private void showChooseItemDialog() {
		new MaterialDialog.Builder(this)
				.title(R.string.choose_available)
				.adapter(mMyItemsAdapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
						// Row 0 starts a new item; row n maps to mItemList index n-1. For example,
						// with 3 items rows run 0 to 3, and row 3 picks mItemList.get(2).
						if (index == 0) {
							ItemService.getInstance().notifyNewItemForRequest();
						} else if (index <= mItemList.size()) {
							final ItemInfo selectedItem = mItemList.get(index - 1);
							new MaterialDialog.Builder(RequestBorrowDetailActivity.this)
									.title(R.string.question_choose_this_item)
									.content(selectedItem.getTitle())
									.positiveText(R.string.action_confirm)
									.negativeText(R.string.action_cancel)
									.callback(new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog dialog) {
											super.onPositive(dialog);
											// The chosen item gets the local user as its owner
											// before ItemService passes it on.
											selectedItem.setOwner(UserService.getInstance(RequestBorrowDetailActivity.this).getLocalUserInfo());
											ItemService.getInstance().notifySelectedItemForRequest(selectedItem);
										}

										@Override
										public void onNegative(MaterialDialog dialog) {
											super.onNegative(dialog);
										}
									}).show();
						}
						// The list dialog closes for every row, and any confirmation dialog stays
						// open on its own.
						dialog.dismiss();
					}
				}).show();
	}

	private void bindMyItems() {
		// The adapter is reused across taps and cleared each time, so rows do not pile up.
		if (mMyItemsAdapter == null) {
			mMyItemsAdapter = new MaterialSimpleListAdapter(this);
		} else {
			mMyItemsAdapter.clear();
		}

		mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(this)
				.content(R.string.add_new_item)
				.build());

		// A null list leaves only the add-new-item row.
		if (mItemList != null) {
			for (int i = 0; i < mItemList.size(); i++) {
				mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(this)
								.content(mItemList.get(i).getTitle())
								.build()
				);
			}
		}
	}

	/**
	 * Returns the fragment instances it was given rather than creating them, and takes titles from
	 * TITLES by position. The list must therefore not be longer than TITLES.
	 */
	public static class FeedDetailTabAdapter extends FragmentPagerAdapter {
		List<Fragment> mTabFragments;

		public FeedDetailTabAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mTabFragments = fragments;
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

	/**
	 * code and error are set in doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the UI thread. Code 200 sets RESULT_OK and finishes; any other code shows the
	 * error text from the response or the exception.
	 */
	private class DeleteItemRequestTask extends AsyncTask<Void, Void, BasicResponse> {

		private int code;
		private String error;

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.deleting));
		}

		@Override
		protected BasicResponse doInBackground(Void... params) {
			BasicResponse response = null;
			try {
				response = ItemRequestService.getInstance().deleteItemRequest(mItemRequestId);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}

		@Override
		protected void onPostExecute(BasicResponse response) {
			dismissProgressDialog();

			if (code == 200) {
				UiNoticeUtils.notifySuccessInfo(RequestBorrowDetailActivity.this, getString(R.string.delete_succeed));
				setResult(RESULT_OK);
				finish();
			} else {
				UiNoticeUtils.notifyErrorInfo(RequestBorrowDetailActivity.this, error);
			}
		}
	}

	/**
	 * No progress dialog is shown. On code 200 the new request replaces mItemRequest, so the owner
	 * check in the calls that follow uses the loaded data.
	 */
	private class LoadItemRequestDetailTask extends AsyncTask<Void, Void, ItemRequestDetailResponse> {
		private int code;
		private String error;

		@Override
		protected ItemRequestDetailResponse doInBackground(Void... voids) {
			ItemRequestDetailResponse response = null;
			try {
				response = ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class).getItemRequestDetail(mItemRequestId);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ItemRequestDetailResponse response) {
			if (code == 200) {
				mItemRequest = response.getItemRequest();
				bindItemRequestInfo();
				enableTopMenus();
				updateBottomMenus();

				// The fragments are told only after mItemRequest is replaced, so each receives the
				// loaded request or owner flag.
				mReplyFragment.onItemRequestLoaded(mItemRequest);
				mAvailableFragment.onItemRequestLoaded(isItemRequestLoadedAndNotOwner());
			} else {
				UiNoticeUtils.notifyErrorInfo(RequestBorrowDetailActivity.this, error);
			}
		}
	}

	private class LoadOwnerItemsTask extends AsyncTask<Void, Void, OwnerItemsResponse> {
		private int code;
		private String error = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.loading_item_list));
		}

		@Override
		protected OwnerItemsResponse doInBackground(Void... voids) {
			OwnerItemsResponse response = null;
			try {
				// First fetches the user's detail to learn the item count, then asks for the
				// owner's items with 0 and that count, so the request size follows how many items
				// the user has.
				UserInfo userInfo = UserService.getInstance(RequestBorrowDetailActivity.this).getLocalUserInfo();
				Long userId = userInfo.getUserId();
				UserDetailResponse userDetailResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).getUserDetail(userId);

				response = ApiServiceManager.getInstance().getApiService(ItemApiService.class).getOwnerItems(userId, 0, userDetailResponse.getUserInfo().getItemCount());
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}

		@Override
		protected void onPostExecute(OwnerItemsResponse response) {
			dismissProgressDialog();

			if (code == 200) {
				// Stores the list before bindMyItems, which builds the rows from it, and before
				// the dialog that maps rows back to it.
				mItemList = response.getItemInfoList();
				bindMyItems();
				showChooseItemDialog();
			} else {
				UiNoticeUtils.notifyErrorInfo(RequestBorrowDetailActivity.this, error);
			}
		}
	}
}
