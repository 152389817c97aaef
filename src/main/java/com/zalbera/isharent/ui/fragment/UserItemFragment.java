/*
 * Shows one user's items as a paged list. Creating the view binds it, asks for a location fix and
 * loads the first page of up to 20 items. Scrolling to the end while more items remain loads the
 * next page, starting at the count already loaded. The two load tasks share mIsDataLoading, so
 * only one fetch runs at a time, and each one updates the adapter's total and has-more flag and
 * then pushes the item count to the host activity's tab. Between onStart and onStop the fragment
 * takes item change, item deletion and location events from EventBus, and an item added on the
 * publish screen is inserted at the top.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.UserItemAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.floatingactionbutton.AddFloatingActionButton;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OwnerItemsResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserItemFragment extends Fragment {

	/**
	 * Filled by ButterKnife.inject in onCreateView and null until then, so any code that touches
	 * these views must run after the view is created.
	 */
	@InjectView(R.id.rv_user_items)
	RecyclerView mRecyclerView;
	@InjectView(R.id.fab_add)
	AddFloatingActionButton mAddFloatingActionButton;

	/**
	 * The first page always starts at offset 0, and each request asks for at most 20 items.
	 */
	private static final int DEFAULT_START_POSITION = 0;
	private static final int SIZE_GET_ITEM_PER_TIME = 20;

	/**
	 * Lets onActivityResult recognise a result that comes back from the publish screen.
	 */
	private static final int REQUEST_CODE_IF_ITEM_ADDED = 10000;
	private static final int REQUEST_CODE_IF_ITEM_CHANGED = 10001;

	/**
	 * Bundle key written by newInstance and read in onCreate.
	 */
	private static final String PARAM_USER_ID = "user_id";

	private static final String TAG = "UserItemFragment";

	/**
	 * Stays null when the fragment has no arguments, and isSelf is then false.
	 */
	private Long mUserId;
	/**
	 * Offset sent with each request: 0 for the first page, and the adapter's data count for later
	 * pages.
	 */
	private int mStartPosition = DEFAULT_START_POSITION;
	private LinearLayoutManager mLayoutManager;
	private JSLoadingHelper mLoadingHelper;
	/**
	 * Set by initData() and loadMoreData() and cleared only in onPostExecute, so neither starts a
	 * new task while one is running.
	 */
	private boolean mIsDataLoading = false;

	/**
	 * Created together with the fragment, not in onCreateView, so the adapter holds the items, the
	 * total count and the has-more flag for as long as the fragment object lives.
	 */
	private UserItemAdapter mUserItemAdapter = new UserItemAdapter();

	/**
	 * The new item comes back through onActivityResult under REQUEST_CODE_IF_ITEM_ADDED.
	 */
	@OnClick(R.id.fab_add)
	public void onAddBtnClick() {
		Intent intent = new Intent(getActivity(), PublishItemActivity.class);
		startActivityForResult(intent, REQUEST_CODE_IF_ITEM_ADDED);
	}

	/**
	 * userId must not be null, because putLong unboxes it.
	 */
	public static UserItemFragment newInstance(Long userId) {
		UserItemFragment fragment = new UserItemFragment();
		Bundle args = new Bundle();
		args.putLong(PARAM_USER_ID, userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUserId = getArguments().getLong(PARAM_USER_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_item, container, false);
		// Must run before initView, which uses the injected views.
		ButterKnife.inject(this, v);
		initView(v);
		return v;
	}

	private void initView(View v) {
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The adapter is told whether the person viewing owns the list.
		mUserItemAdapter.setIsSelf(isSelf());
		mUserItemAdapter.setOnItemClickListener(new OnItemClickListener());
		mUserItemAdapter.setNothingText(getString(R.string.label_no_item));
		mRecyclerView.setAdapter(mUserItemAdapter);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads the next page when scrolling stops with the last visible position at or
				// past the adapter's final position. For example, with 21 positions a last visible
				// position of 20 passes the check, as long as the adapter still reports more
				// items.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& mUserItemAdapter != null) {
					// 获取最后一个可视的item位置
					// 获取总的的item数量
					int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
					int currentItemCount = mUserItemAdapter.getItemCount();
					// A non-null list means a page has already been set, so this call appends to
					// it.
					if (lastVisibleItem >= currentItemCount - 1 && mUserItemAdapter.isHasMore())
						if (mUserItemAdapter.getItems() != null) loadMoreData();
				}

			}
		});

		if (isSelf()) {
			mAddFloatingActionButton.setVisibility(View.VISIBLE);
		} else {
			mAddFloatingActionButton.setVisibility(View.GONE);
		}

		mLoadingHelper = new JSLoadingHelper(v);
		// The location request and the first load run each time the view is created.
		requestLocation();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration also delivers the last posted sticky event of each handled type, so
		// a location fix posted before onStart still reaches the adapter.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results from the add request are handled, and the new item is read from
		// the "item_info" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_IF_ITEM_ADDED:
					ItemInfo addItemInfo = (ItemInfo) data.getExtras().getSerializable("item_info");
					if (addItemInfo != null) {
						addUserItem(addItemInfo);
					}
					break;
			}
		}
	}

	/**
	 * 判断要展示的用户信息是否是当前登录的用户
	 */
	private boolean isSelf() {
		UserInfo localUserInfo = UserService.getInstance(getActivity()).getLocalUserInfo();
		// The ids are compared with equals because both are boxed Long values.
		return mUserId != null && localUserInfo != null && mUserId.equals(localUserInfo.getUserId());
	}

	/**
	 * 界面信息更新事件
	 */
	public void onEventMainThread(ItemChangedEvent event) {
		// A negative position means the item is not in this list, so the event is ignored.
		int position = mUserItemAdapter.getPositionByItemId(event.getItemInfo().getItemId());
		if (position >= 0) {
			mUserItemAdapter.setItemInfoAt(position, event.getItemInfo());
			mRecyclerView.getAdapter().notifyItemChanged(position);
		}
	}

	/**
	 * 物品删除事件
	 */
	public void onEventMainThread(ItemDeletedEvent event) {
		int position = mUserItemAdapter.getPositionByItemId(event.getItemId());
		if (position >= 0) {
			mUserItemAdapter.removeItemInfoAt(position);
			mUserItemAdapter.notifyItemRemoved(position);
			// When one adapter position remains after a removal, position 0 is rebound so that row
			// redraws.
			if (mUserItemAdapter.getItemCount() == 1) {
				mUserItemAdapter.notifyItemChanged(0);
			}

			// The total is lowered locally instead of being fetched again, and the tab text then
			// shows the new count.
			mUserItemAdapter.setTotalItemCount(mUserItemAdapter.getTotalItemCount() - 1);
			updateItemCount();
		}
	}

	/**
	 * 定位成功事件
	 */
	public void onEventMainThread(LocationEvent event) {
		double lon = event.getLongitude();
		double lat = event.getLatitude();
		// The adapter takes longitude first and latitude second.
		mUserItemAdapter.setCurrentLocation(lon, lat);

	}

	/**
	 * 定位失败事件
	 */
	public void onEventMainThread(LocationErrorEvent event) {
	}

	private void requestLocation() {
		// 立刻进行一次定位
		LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
	}

	/**
	 * 刷新数据
	 */
	private void initData() {
		// A call made while a load is already running is dropped, not queued.
		if (!mIsDataLoading) {
			mIsDataLoading = true;
			new InitOwnerItemsTask().execute();
		}

	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		if (!mIsDataLoading) {
			mIsDataLoading = true;
			new LoadMoreOwnerItemsTask().execute();
		}
	}

	class OnItemClickListener implements UserItemAdapter.OnItemClickListener {
		@Override
		public void onItemClick(final ItemInfo itemInfo, final Bitmap firstImageBitmap,
				final int viewLeft, final int viewTop, final int viewWidth, final int viewHeight) {
			// The tapped view's bounds and its first image are passed so the detail screen can
			// animate from that view.
			ItemDetailActivity.startWithAnim(getActivity(), itemInfo.getItemId(), itemInfo.getTitle(),
					itemInfo.getDeposit(), itemInfo.getGallery(), firstImageBitmap, viewLeft, viewTop, viewWidth,
					viewHeight, 0, false);

		}
	}

	/**
	 * 加载更多数据任务
	 */
	private class LoadMoreOwnerItemsTask extends AsyncTask<Void, Void, OwnerItemsResponse> {

		private int code;
		private String error = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
		}

		@Override
		protected OwnerItemsResponse doInBackground(Void... params) {
			// The next page starts after the items already loaded: with 20 items loaded, the
			// request starts at offset 20.
			mStartPosition = mUserItemAdapter.getDataCount();
			OwnerItemsResponse ownerItems = null;
			try {
				ownerItems = ApiServiceManager.getInstance().getApiService(ItemApiService.class)
						.getOwnerItems(mUserId, mStartPosition,
								SIZE_GET_ITEM_PER_TIME);
				code = ownerItems.getCode();
				error = ownerItems.getError();
			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}

			return ownerItems;
		}

		@Override
		protected void onPostExecute(OwnerItemsResponse ownerItemsResponse) {
			// The flag is cleared before the result is checked, so a failed load does not block
			// later loads.
			mIsDataLoading = false;
			mLoadingHelper.stopLoadingOrRefresh();

			// Only code 200 counts as success. On any other code the error is shown only while the
			// fragment is attached, because getActivity is needed to show it.
			if (code == 200) {
				if (ownerItemsResponse.getItemInfoList() != null) {
					mUserItemAdapter.getItems().addAll(ownerItemsResponse.getItemInfoList());
				}
				mUserItemAdapter.setTotalItemCount(ownerItemsResponse.getTotal());
				// More items remain while the loaded count is below the total. For example, 40 of
				// 45 gives true, and after the next page 45 of 45 gives false, which stops the
				// scroll listener from loading.
				mUserItemAdapter.setHasMore(mUserItemAdapter.getDataCount() < mUserItemAdapter
						.getTotalItemCount());
				mUserItemAdapter.notifyDataSetChanged();

				updateItemCount();
			} else {
				if (isAdded()) {
					UiNoticeUtils.notifyErrorInfo(getActivity(), error);
				}
			}
		}
	}

	/**
	 * 初始化物品展示
	 */
	private class InitOwnerItemsTask extends AsyncTask<Void, Void, OwnerItemsResponse> {

		private int code;
		private String error = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
		}

		@Override
		protected OwnerItemsResponse doInBackground(Void... params) {
			// A refresh always restarts from offset 0.
			mStartPosition = DEFAULT_START_POSITION;
			OwnerItemsResponse ownerItems = null;
			try {
				ownerItems = ApiServiceManager.getInstance().getApiService(ItemApiService.class)
						.getOwnerItems(mUserId, mStartPosition, SIZE_GET_ITEM_PER_TIME);

				code = ownerItems.getCode();
				error = ownerItems.getError();

			} catch (JSClientException e) {
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}

			return ownerItems;
		}

		@Override
		protected void onPostExecute(OwnerItemsResponse ownerItemsResponse) {
			mIsDataLoading = false;
			mLoadingHelper.stopLoadingOrRefresh();

			if (code == 200) {

				// Replaces the whole list instead of appending to it.
				mUserItemAdapter.setItems(ownerItemsResponse.getItemInfoList());
				mUserItemAdapter.setTotalItemCount(ownerItemsResponse.getTotal());
				mUserItemAdapter.setHasMore(mUserItemAdapter.getDataCount() < mUserItemAdapter
						.getTotalItemCount());
				mUserItemAdapter.notifyDataSetChanged();

				updateItemCount();
			} else {
				if (isAdded()) {
					UiNoticeUtils.notifyErrorInfo(getActivity(), error);
				}
			}
		}
	}

	/**
	 * 添加物品
	 */
	private void addUserItem(ItemInfo addItemInfo) {
		// The list can still be null if no page has loaded yet, so an empty one is created first.
		if (mUserItemAdapter.getItems() == null) {
			mUserItemAdapter.setItems(new ArrayList<ItemInfo>());
		}
		// The new item goes to the top and the total goes up by one, so the has-more check keeps
		// comparing against the right count.
		mUserItemAdapter.getItems().add(0, addItemInfo);
		mUserItemAdapter.setTotalItemCount(mUserItemAdapter.getTotalItemCount() + 1);
		mUserItemAdapter.notifyItemInserted(0);

		updateItemCount();
	}

	/**
	 * 更新物品数量
	 */
	private void updateItemCount() {
		// getActivity is null once the fragment is detached. Only the two detail activities
		// receive the count, and it is written to tab index 1.
		Activity activity = getActivity();
		if (activity != null) {
			if (activity instanceof MyDetailActivity) {
				((MyDetailActivity) activity).updateTabText(getString(R.string.item_count,
						mUserItemAdapter.getTotalItemCount()), 1);
			} else if (activity instanceof UserDetailActivity) {
				((UserDetailActivity) activity).updateTabText(getString(R.string.item_count,
						mUserItemAdapter.getTotalItemCount()), 1);
			}
		}
	}

}
