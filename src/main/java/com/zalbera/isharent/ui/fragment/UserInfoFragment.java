/*
 * Shows one user's profile as a header row above a paged list of that user's feeds, with
 * pull-to-refresh. Creating the view restores any cached profile, asks for a location update and
 * starts LoadUserInfoTask; on success that task enables the header and chains into InitFeedsTask,
 * which replaces the list from the first cursor, while scrolling to the end runs LoadMoreFeedsTask
 * to append the next page. The three tasks share mIsDataLoading, so a new request is dropped while
 * one runs. Between onStart and onStop, sticky bus events update or remove single feed rows and
 * refresh the header.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.FeedAdapter;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.ItemRequestChangedEvent;
import com.zalbera.isharent.event.ItemRequestDeletedEvent;
import com.zalbera.isharent.event.LocalUserInfoSyncEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.FeedService;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.activity.BaseActivity;
import com.zalbera.isharent.ui.activity.CreditExplanationActivity;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.MyInterestActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.activity.UserReceivedCommentActivity;
import com.zalbera.isharent.ui.widget.InterestTagContainer;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.CacheUtils;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.zalbera.isharent.vo.UserTimelineResponse;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserInfoFragment extends Fragment {

	private static final String PARAM_USER_ID = "user_id";

	/**
	 * Request code for the interest editor started from the header; onActivityResult acts only on
	 * results carrying this code.
	 */
	private static final int REQUEST_CODE_MODIFY_INTEREST = 20001;

	/**
	 * Page size passed to every timeline request, both first page and later pages.
	 */
	private static final int SIZE_GET_USER_FEEDS_PER_TIME = 20;

	/**
	 * Cursor that asks the server for the first page; restored by pull-to-refresh and by
	 * InitFeedsTask.
	 */
	private static final long DEFAULT_START_CURSOR = 0;

	private LinearLayoutManager mLayoutManager;

	/**
	 * Shared by all three tasks so that only one request runs at a time. It is set when
	 * a task is started and cleared in onPostExecute.
	 */
	private boolean mIsDataLoading;

	private Context mContext;

	private LayoutInflater mInflater;

	private Long mUserId;

	/**
	 * Cursor for the next timeline page; a null next cursor from the server means there are no
	 * more pages, which turns off the adapter's has-more flag.
	 */
	private Long mStartCursor = DEFAULT_START_CURSOR;

	private UserInfoAdapter mUserInfoAdapter;

	/**
	 * Profile shown in the header; filled from cache in initViews and replaced after each
	 * successful detail load, and edited in place by the sync and interest handlers.
	 */
	private UserInfo mUserInfo;

	@InjectView(R.id.srl_user_info)
	SwipeRefreshLayout mSwipeRefreshLayout;

	@InjectView(R.id.rv_user_info)
	RecyclerView mRecyclerView;

	@InjectView(R.id.iv_content_loading)
	ImageView mLoadingAnimView;

	private JSLoadingHelper mLoadingHelper;

	/**
	 * userId must not be null, because it is unboxed for putLong; onCreate reads it back from the
	 * same key.
	 */
	public static UserInfoFragment newInstance(Long userId) {
		UserInfoFragment fragment = new UserInfoFragment();
		Bundle args = new Bundle();
		args.putLong(PARAM_USER_ID, userId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty constructor lets the framework recreate the fragment; the user id then comes back from
	 * the arguments bundle.
	 */
	public UserInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null) {
			// Without arguments mUserId stays null, and it is then used as is in cache keys and
			// requests.
			mUserId = getArguments().getLong(PARAM_USER_ID);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration also delivers events posted while the fragment was stopped; each
		// handler removes its event afterwards so it is not delivered again on the next start.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop stops delivery while stopped; sticky events posted
		// meanwhile wait for the next registerSticky.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View userInfoView = mInflater.inflate(R.layout.fragment_user_info, container, false);
		// Views must be injected before initViews, which uses all three of them.
		ButterKnife.inject(this, userInfoView);
		initViews();
		return userInfoView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the interest editor is handled; its "interest" extra
		// replaces the profile's interest and header row 0 is rebound to show it.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MODIFY_INTEREST) {
			mUserInfo.setInterest(data.getStringExtra("interest"));
			mUserInfoAdapter.notifyItemChanged(0);
		}
	}

	private void initViews() {
		mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh resets the cursor and reloads the profile, which then chains into
				// InitFeedsTask; if any task is still running the reload is dropped by the shared
				// flag.
				mStartCursor = DEFAULT_START_CURSOR;
				LoadUserInfo();
			}
		});

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mUserInfoAdapter = new UserInfoAdapter();
		mUserInfoAdapter.setContext(getActivity());
		mRecyclerView.setAdapter(mUserInfoAdapter);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Paging is checked only once scrolling stops: with 21 items, reaching position 20
				// while the adapter reports more pages starts LoadMoreFeedsTask.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
					int currentItemCount = mUserInfoAdapter.getItemCount();
					if (lastVisibleItem >= currentItemCount - 1 && mUserInfoAdapter.isHasMore()) {
						LoadMoreFeedsData();
					}
				}
			}
		});

		// load user info from cache
		String data = CacheUtils.getInstance(getActivity()).get("cache_user_info" + mUserId);
		// The key "cache_user_info" plus the id matches the one LoadUserInfoTask writes, so a
		// previously stored profile is available before the network answers.
		if (StringUtils.isNotBlank(data)) {
			mUserInfo = GsonUtils.getDefault().fromJson(data, UserDetailResponse.class).getUserInfo();
		}

		// The helper must exist before LoadUserInfo, because LoadUserInfoTask.onPreExecute uses it
		// at once.
		mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);

		// The location result arrives later through LocationEvent or LocationErrorEvent.
		requestLocation();
		LoadUserInfo();
	}

	private void requestLocation() {
		LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
	}

	// region Event Handlers
	public void onEventMainThread(LocationEvent event) {
		// Hands longitude then latitude to the adapter, in that order.
		mUserInfoAdapter.setLocation(event.getLongitude(), event.getLatitude());
	}

	/**
	 * Location errors are ignored, so the adapter keeps whatever location it had.
	 */
	public void onEventMainThread(LocationErrorEvent event) {

	}

	public void onEventMainThread(LocalUserInfoSyncEvent event) {
		// Only the signed-in user's own profile is synced, and only once it has loaded; the sticky
		// event is removed in every case.
		if (isSelf() && mUserInfo != null) {
			mUserInfo.setNickname(event.getNickname());
			mUserInfo.setAvatar(event.getAvatar());
			mUserInfo.setSex(event.getSex());
			mUserInfo.setSignature(event.getSignature());
			mUserInfoAdapter.notifyItemChanged(0);
		}
		EventBus.getDefault().removeStickyEvent(event);
	}

	/* item request changed event */
	public void onEventMainThread(ItemRequestChangedEvent event) {
		// A negative position means no loaded feed holds this item request; otherwise the feed's
		// "itemRequest" content entry and comment count are replaced and only that row is rebound.
		int pos = mUserInfoAdapter.getItemRequestFeedPosition(event.getItemRequest().getId());
		if (pos >= 0) {
			FeedEntity f = mUserInfoAdapter.getFeedByPosition(pos);
			if (f != null) {
				f.getContent().put("itemRequest", event.getItemRequest());
				f.setCommentCount(event.getItemRequest().getCommentCount());
				mRecyclerView.getAdapter().notifyItemChanged(pos);
			}
		}
		EventBus.getDefault().removeStickyEvent(event);
	}

	/* item changed event */
	public void onEventMainThread(ItemChangedEvent event) {
		// Same pattern for items: the matching feed gets the new discussion count and "item"
		// content entry, then its row is rebound.
		int pos = mUserInfoAdapter.getItemFeedPosition(event.getItemInfo().getItemId());
		if (pos >= 0) {
			FeedEntity f = mUserInfoAdapter.getFeedByPosition(pos);
			if (f != null) {
				f.setCommentCount(event.getItemInfo().getTotalDiscussions());
				f.getContent().put("item", event.getItemInfo());
				mRecyclerView.getAdapter().notifyItemChanged(pos);
			}
		}
		EventBus.getDefault().removeStickyEvent(event);
	}

	/* item deleted event */
	public void onEventMainThread(final ItemDeletedEvent event) {
		// 400 ms later the adapter drops the entry and returns its former position. A result of 0
		// or below gets no removal notice.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int position = mUserInfoAdapter.deleteItemFeed(event.getItemId());
				if (position > 0) {
					mRecyclerView.getAdapter().notifyItemRemoved(position);
				}
			}
		}, 400);
		// The sticky event is removed at once, not after the delay, so a restart cannot deliver it
		// again while the removal is pending.
		EventBus.getDefault().removeStickyEvent(event);
	}

	/* item request deleted event */
	public void onEventMainThread(final ItemRequestDeletedEvent event) {
		// Same delayed removal as for items, looked up by item request id instead.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int position = mUserInfoAdapter.deleteItemRequestFeed(event.getItemRequestId());
				if (position > 0) {
					mRecyclerView.getAdapter().notifyItemRemoved(position);
				}
			}
		}, 400);
		EventBus.getDefault().removeStickyEvent(event);
	}

	// endregion

	private void LoadUserInfo() {
		// The flag is set before execute, so a second call made before the task starts is still
		// rejected; onPostExecute clears it.
		if (!mIsDataLoading) {
			mIsDataLoading = true;
			new LoadUserInfoTask().execute();
		}
	}

	private void InitFeedsData() {
		if (!mIsDataLoading) {
			mIsDataLoading = true;
			new InitFeedsTask().execute();
		}
	}

	private void LoadMoreFeedsData() {
		if (!mIsDataLoading) {
			mIsDataLoading = true;
			new LoadMoreFeedsTask().execute();
		}
	}

	/**
	 * Compares this fragment's user id with the signed-in user through UserService.
	 */
	private boolean isSelf() {
		return UserService.getInstance(getActivity()).isSelf(mUserId);
	}

	/**
	 * Fetches the first timeline page and replaces the adapter's feed list with it.
	 */
	private class InitFeedsTask extends AsyncTask<Void, Integer, UserTimelineResponse> {
		private int code;
		private String error;

		@Override
		protected UserTimelineResponse doInBackground(Void... params) {
			// Always starts from the first cursor, whatever value the field held.
			mStartCursor = DEFAULT_START_CURSOR;
			UserTimelineResponse response = null;
			try {
				response = FeedService.getInstance().getTimelineForUser(mUserId, mStartCursor, SIZE_GET_USER_FEEDS_PER_TIME);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				code = e.getCode();
				error = e.getError();
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserTimelineResponse userTimelineResponse) {
			// Clearing the flag first lets the next scroll or refresh start a request even if this
			// one failed.
			mIsDataLoading = false;
			mLoadingHelper.stopLoadingOrRefresh();

			// Any code other than 200 is shown as an error, but only while the fragment is
			// attached, since getActivity is needed for the notice.
			if (code == 200) {
				List<FeedEntity> result = userTimelineResponse.getFeedList();
				if (null != result) {
					// A null list keeps the current entries, but the cursor and has-more flag are
					// still updated below.
					mUserInfoAdapter.setFeedEntities(result);
				}
				mStartCursor = userTimelineResponse.getNextCursor();
				mUserInfoAdapter.setHasMore(mStartCursor != null);
				mUserInfoAdapter.notifyDataSetChanged();
			} else {
				if (isAdded())
					UiNoticeUtils.notifyErrorInfo(getActivity(), error);
			}
		}
	}

	/**
	 * Fetches the page after mStartCursor and appends it to the feeds already shown.
	 */
	private class LoadMoreFeedsTask extends AsyncTask<Void, Integer, UserTimelineResponse> {
		private int code;
		private String error;

		@Override
		protected UserTimelineResponse doInBackground(Void... params) {
			UserTimelineResponse response = null;
			try {
				response = FeedService.getInstance().getTimelineForUser(mUserId, mStartCursor, SIZE_GET_USER_FEEDS_PER_TIME);
				code = response.getCode();
				error = response.getError();
			} catch (JSClientException e) {
				code = e.getCode();
				error = e.getError();
			}
			return response;
		}

		@Override
		protected void onPostExecute(UserTimelineResponse result) {
			mIsDataLoading = false;
			mLoadingHelper.stopLoadingOrRefresh();
			if (code == 200) {
				List<FeedEntity> feedEntities = result.getFeedList();
				if (null != feedEntities) {
					// Entries are added straight into the adapter's own list, so the full notify
					// below is needed for the list to redraw.
					mUserInfoAdapter.getFeedEntities().addAll(feedEntities);
				}
				mStartCursor = result.getNextCursor();
				mUserInfoAdapter.setHasMore(mStartCursor != null);
				mUserInfoAdapter.notifyDataSetChanged();
			} else {
				if (isAdded())
					UiNoticeUtils.notifyErrorInfo(getActivity(), error);
			}
		}
	}

	/**
	 * Loads the profile, caches it and, on success, starts the first feed page.
	 */
	public class LoadUserInfoTask extends AsyncTask<String, Integer, UserDetailResponse> {

		private int code;

		private String error;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the loading animation starts before any
			// network wait.
			mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
		}

		@Override
		protected UserDetailResponse doInBackground(String... params) {
			UserDetailResponse response = null;
			try {
				response = ApiServiceManager.getInstance().getApiService(UserApiService.class).getUserDetail(mUserId);
				code = response.getCode();
				error = response.getError();
				// write to cache
				if (code == 200) {
					// The whole response is stored as JSON under the same key initViews reads, and
					// initViews parses it back as UserDetailResponse.
					CacheUtils.getInstance(getActivity()).set("cache_user_info" + String.valueOf(mUserId), GsonUtils.getDefault().toJson(response));
				}
			} catch (JSClientException e) {
				code = e.getCode();
				error = e.getError();
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserDetailResponse userDetailResponse) {
			// The flag is cleared before InitFeedsData, otherwise the chained call would be
			// dropped by its own guard; the loading indicator stays on until InitFeedsTask stops
			// it.
			mIsDataLoading = false;

			if (code == 200) {
				mUserInfo = userDetailResponse.getUserInfo();

				// The header is enabled only after a successful load, so header binding sees the
				// loaded mUserInfo.
				mUserInfoAdapter.setHasHeaderView(true);
				InitFeedsData();

			} else {
				// On failure no feed task follows, so the indicator is stopped here.
				mLoadingHelper.stopLoadingOrRefresh();
				if (isAdded())
					UiNoticeUtils.notifyErrorInfo(getActivity(), error);
			}
		}
	}

	/**
	 * Feed adapter whose header row is built from the fragment's mUserInfo; as an inner class it
	 * uses the fragment's inflater, list and helpers directly.
	 */
	public class UserInfoAdapter extends FeedAdapter {

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder() {
			// Inflated against the list without attaching, so the header gets the list's layout
			// params.
			View headerView = mInflater.inflate(R.layout.list_item_user_info_header, mRecyclerView, false);
			return new HeaderViewHolder(headerView);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

			// Captured as final for the click listeners below.
			final Activity activity = getActivity();

			// The title is set to the nickname only when hosted by one of these two activities.
			if (activity instanceof MyDetailActivity || activity instanceof UserDetailActivity)
				((BaseActivity) activity).setTitle(mUserInfo.getNickname());

			// set avatar
			Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(mUserInfo.getAvatar()))
					.placeholder(R.drawable.ic_pic_profile)
					.fit()
					.into(headerViewHolder.mAvatarImageView);

			// set sex
			headerViewHolder.mSexImageView.setImageBitmap(null);
			// The icon was cleared just before, so a recycled header shows none when sex is null
			// or any value but 1 or 2.
			Integer sex = mUserInfo.getSex();
			if (sex != null) {
				if (sex == 1) {
					// 1-man 2-woman
					headerViewHolder.mSexImageView.setImageResource(R.drawable.ic_profile_male);
				} else if (sex == 2) {
					headerViewHolder.mSexImageView.setImageResource(R.drawable.ic_profile_female);
				}
			}

			// set credit_score,received comment count
			headerViewHolder.mCreditValueTextView.setText(mUserInfo.getCreditScore().toString());
			// Both counts are converted with toString, so they must be non-null when the header is
			// bound.
			headerViewHolder.mRecommendValueTextView.setText(mUserInfo.getReceivedCommentCount().toString());

			// set signature
			if (StringUtils.isBlank(mUserInfo.getSignature())) {
				// A blank signature hides the whole signature container instead of showing an
				// empty line.
				headerViewHolder.mSignatureContainerView.setVisibility(View.GONE);
			} else {
				headerViewHolder.mSignatureContainerView.setVisibility(View.VISIBLE);
				headerViewHolder.mSignatureTextView.setText(mUserInfo.getSignature());
			}

			// add a onclick listener to the imageview for show the big picture
			headerViewHolder.mAvatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null avatar shows a notice instead of the gallery, worded by whether this
					// is the user's own profile.
					String mImageUrl = mUserInfo.getAvatar();
					if (mImageUrl != null) {
						GalleryActivity.start(activity, new String[]{mImageUrl}, 0);
					} else {
						// getString needs an attached fragment, hence the check.
						if (isAdded()) {
							String msg;
							if (isSelf()) {
								msg = getString(R.string.error_you_have_not_set_avatar);
							} else {
								msg = getString(R.string.error_this_user_has_not_set_avatar);
							}
							UiNoticeUtils.notifyErrorInfo(activity, msg);
						}
					}
				}
			});

			// set interest
			String[] interest = TagUtils.parseTagToArray(mUserInfo.getInterest());
			// Tag container width is screen width minus the interest row's side padding: a 1080 px
			// screen with 32 px on each side gives 1016 px.
			headerViewHolder.mItcUserInfo.getLayoutParams().width = ScreenUtils.getScreenWidthAsPx() -
					headerViewHolder.mLLContainerUserInterest.getPaddingLeft() -
					headerViewHolder.mLLContainerUserInterest.getPaddingRight();
			// On one's own profile the message button is hidden, tags are always set, and the
			// prompt reads "modify" when tags exist or "add" when none; tapping the row opens the
			// editor for a result.
			if (isSelf()) {
				headerViewHolder.mSendDirectMessageButton.setVisibility(View.GONE);
				headerViewHolder.mItcUserInfo.setInterestTag(interest);

				if (interest != null && interest.length > 0) {
					headerViewHolder.mTvTapToModify.setText(R.string.label_tap_to_modify);
				} else {
					headerViewHolder.mTvTapToModify.setText(R.string.label_tap_to_add);
				}
				headerViewHolder.mTvTapToModify.setVisibility(View.VISIBLE);

				headerViewHolder.mLLContainerUserInterest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MyInterestActivity.class);
						intent.putExtra("interest", mUserInfo.getInterest());
						startActivityForResult(intent, REQUEST_CODE_MODIFY_INTEREST);
					}
				});
			} else {
				// On another user's profile the message button opens a conversation when logged in
				// and the login screen otherwise; the interest row is shown only when there are
				// tags.
				headerViewHolder.mSendDirectMessageButton.setVisibility(View.VISIBLE);
				headerViewHolder.mSendDirectMessageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserService.getInstance(mContext).isLogin()) {
							UserCommunicationActivity.createWithUserId(activity, mUserInfo.getUserId().toString(), mUserInfo.getNickname(), 0);
						} else {
							//if the user is not login
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);
						}
					}
				});

				if (interest != null && interest.length > 0) {
					headerViewHolder.mItcUserInfo.setInterestTag(interest);
					headerViewHolder.mLLContainerUserInterest.setVisibility(View.VISIBLE);
				} else {
					headerViewHolder.mLLContainerUserInterest.setVisibility(View.GONE);
				}

				headerViewHolder.mTvTapToModify.setVisibility(View.GONE);
			}

			// attributes onclick
			headerViewHolder.mCreditContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CreditExplanationActivity.class);
					startActivity(intent);
				}
			});

			headerViewHolder.mRecommendContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, UserReceivedCommentActivity.class);
					// Passes this profile's user id to the received-comment screen under
					// "user_id".
					intent.putExtra("user_id", mUserInfo.getUserId());
					startActivity(intent);
				}
			});
		}

		/**
		 * Holds the header row's views, filled by ButterKnife from the layout ids below when the
		 * holder is built.
		 */
		public class HeaderViewHolder extends RecyclerView.ViewHolder {

			@InjectView(R.id.riv_user_avatar)
			ImageView mAvatarImageView;
			@InjectView(R.id.iv_sex)
			ImageView mSexImageView;
			@InjectView(R.id.rl_container_credit)
			View mCreditContainerView;
			@InjectView(R.id.tv_credit_value)
			TextView mCreditValueTextView;
			@InjectView(R.id.rl_container_recommend)
			View mRecommendContainerView;
			@InjectView(R.id.tv_recommend_value)
			TextView mRecommendValueTextView;
			@InjectView(R.id.btn_send_direct_message)
			Button mSendDirectMessageButton;
			@InjectView(R.id.ll_container_signature)
			View mSignatureContainerView;
			@InjectView(R.id.tv_signature)
			TextView mSignatureTextView;
			@InjectView(R.id.ll_container_user_interest)
			View mLLContainerUserInterest;
			@InjectView(R.id.itc_user_info)
			InterestTagContainer mItcUserInfo;
			@InjectView(R.id.tv_tap_to_modify)
			TextView mTvTapToModify;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				ButterKnife.inject(this, itemView);
			}
		}
	}
}
