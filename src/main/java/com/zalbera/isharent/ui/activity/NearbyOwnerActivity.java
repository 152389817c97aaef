/*
 * Shows a pull-to-refresh list of owners near the user's current location, paging results from the
 * item API with a server cursor. Location requests go through LocationService, and the result
 * comes back on the EventBus as a LocationEvent or a LocationErrorEvent. The first LocationEvent
 * received in the INIT or REFRESH state starts InitNearbyOwnerTask. Scrolling to the footer row
 * starts LoadMoreNearbyOwnerTask, which appends the next page using the cursor that the previous
 * task stored. mIsDataLoading lets only one task run at a time, and each task writes the adapter's
 * list and done flag before notifying the RecyclerView's adapter.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.NearbyOwnerInfo;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.NearbyOwnerResponse;
import com.zalbera.isharent.vo.UserQueryResult;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NearbyOwnerActivity extends BaseActivity {

    // 前往获取用户当前地理位置
    private static final int LOCATION_STATUS_INIT = 0;
    // 刷新当前地理位置
    private static final int LOCATION_STATUS_REFRESH = 1;
    // 获取到用户地理位置
    private static final int LOCATION_STATUS_FINISH = 2;

    /**
     * Page size sent with every nearby-owner request, both for the first page and for later pages.
     */
    private static final int SIZE_GET_NEARBY_OWNER_PER_TIME = 20;
    /**
     * Starting cursor. InitNearbyOwnerTask resets mCursorMark to it, so a refresh always begins
     * again from the first page.
     */
    private static final String DEFAULT_CURSOR_MARK = "*";
    /**
     * At most four thumbnails per row, which matches the four columns and three 8dp gaps used when
     * mImageSize is computed.
     */
    private static final int MAX_DISPLAY_ITEM_COUNT = 4;

    @InjectView(R.id.srl_nearby_owner_list)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.rv_nearby_owner_list)
    RecyclerView mRecyclerView;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    @InjectView(R.id.layout_error_get_location)
    View mLocationErrorView;

    /**
     * Retries the location request with the loading animation forced on; refreshCurrentLocation
     * also hides this error view.
     */
    @OnClick(R.id.layout_error_get_location)
    public void onLocationErrorClick() {
        refreshCurrentLocation(true);
    }

    private LinearLayoutManager mLayoutManager;
    private NearbyOwnerAdapter mNearbyOwnerAdapter;
    /**
     * Wraps mNearbyOwnerAdapter and is the adapter actually set on the RecyclerView, so the tasks'
     * notifyDataSetChanged calls go to it.
     */
    private AnimationAdapter mAnimationAdapter;

    private JSLoadingHelper mLoadingHelper;

    /**
     * Last received location. It is the center of the query and also the reference point for each
     * row's distance text.
     */
    private double mLongitude;
    private double mLatitude;


    // 是否正在加载数据
    private boolean mIsDataLoading;
    // 服务器端游标
    private String mCursorMark = DEFAULT_CURSOR_MARK;
    /**
     * Only INIT and REFRESH accept a LocationEvent. After the first event the state becomes
     * FINISH, so later events, including sticky ones delivered on re-registration, do not reload
     * the list until a refresh sets REFRESH again.
     */
    private int mLocationStatus = LOCATION_STATUS_INIT;

    // 附近人展示的图片大小
    private int mImageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_owner);
        ButterKnife.inject(this);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers any sticky event already posted for the subscribed types.
        // Unregistering in onStop means location events are handled only while the activity is
        // started.
        EventBus.getDefault().registerSticky(this);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        setTitle(R.string.title_activity_nearby_owner);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        // A pull-down re-requests the location without forcing the animation; the list itself
        // reloads only after the new LocationEvent arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCurrentLocation(false);
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mNearbyOwnerAdapter = new NearbyOwnerAdapter();
        mAnimationAdapter = new AnimationAdapter(mNearbyOwnerAdapter);
        mAnimationAdapter.setAnimationResourceId(R.anim.rv_nearby_owner_slidein_anim);
        mAnimationAdapter.setInterpolator(new DecelerateInterpolator());
        mRecyclerView.setAdapter(mAnimationAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops. Example: with 20 owners and more
                // pages, getItemCount is 21, and the footer at position 20 becoming visible
                // satisfies lastVisibleItem >= 20, so the next page loads. Once mIsDone is true
                // the check is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mNearbyOwnerAdapter != null) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mNearbyOwnerAdapter.getItemCount();
                    if (lastVisibleItem >= currentItemCount - 1
                            && mNearbyOwnerAdapter.getDataCount() > 0 && !mNearbyOwnerAdapter.mIsDone) {
                        loadMoreData();
                    }
                }
            }
        });

        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);

        // The location is requested last because initCurrentLocation uses mLoadingHelper, which
        // must already exist.
        initCurrentLocation();
    }

    private void initCurrentLocation() {
        mLocationStatus = LOCATION_STATUS_INIT;
        mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        LocationService.getInstance().asyncRequestLocationUpdate(this);
    }

    private void refreshCurrentLocation(boolean forceShowLoadingAnimation) {
        mLocationStatus = LOCATION_STATUS_REFRESH;
        mLoadingHelper.checkAndShowLoadingAnimationAtBeginning(forceShowLoadingAnimation);
        mLocationErrorView.setVisibility(View.GONE);
        LocationService.getInstance().asyncRequestLocationUpdate(this);
    }

    private void initData() {
        // The flag is set here and cleared only in the tasks' onPostExecute, so a refresh that
        // arrives during a load is dropped instead of starting a second task.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            mAnimationAdapter.setStartPosition(-1);
            new InitNearbyOwnerTask().execute();
        }
    }

    private void loadMoreData() {
        // Same guard as initData, so repeated scroll-idle callbacks at the footer start only one
        // page request at a time.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadMoreNearbyOwnerTask().execute();
        }
    }

    /**
     * onEventMainThread methods are called by EventBus on the main thread. The coordinates are
     * stored before initData so the task reads the new ones.
     */
    public void onEventMainThread(LocationEvent event) {
        switch (mLocationStatus) {
            case LOCATION_STATUS_INIT:
            case LOCATION_STATUS_REFRESH:
                mLongitude = event.getLongitude();
                mLatitude = event.getLatitude();
                initData();
                // Set after initData, so further location events are ignored until the next
                // refresh.
                mLocationStatus = LOCATION_STATUS_FINISH;
                break;
        }
    }

    /**
     * After the 2000 ms delay, the runnable stops the loading or refresh indicator and shows the
     * error view; refreshCurrentLocation hides it again.
     */
    public void onEventMainThread(LocationErrorEvent event) {
        // 2秒后再展示错误页面
        mLocationErrorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingHelper.stopLoadingOrRefresh();
                mLocationErrorView.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    /**
     * 获取附近人
     */
    private class InitNearbyOwnerTask extends AsyncTask<Void, Void, NearbyOwnerResponse> {

        /**
         * Status code taken from the response, or from the JSClientException when the request
         * throws; onPostExecute treats 200 as success.
         */
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected NearbyOwnerResponse doInBackground(Void... params) {
            // Resetting the cursor here means this task always fetches the first page, whether it
            // was started at launch or by a refresh.
            mCursorMark = DEFAULT_CURSOR_MARK;
            NearbyOwnerResponse response = null;
            try {
                response = ApiServiceManager.getInstance().getApiService(ItemApiService.class)
                        .getNearbyOwners(mLongitude, mLatitude, mCursorMark, SIZE_GET_NEARBY_OWNER_PER_TIME);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            // When the request throws, the response is null, and onPostExecute relies on the code
            // and error that the catch block set from the exception.
            return response;
        }

        @Override
        protected void onPostExecute(NearbyOwnerResponse nearbyOwnerResponse) {
            mIsDataLoading = false;
            mLoadingHelper.stopLoadingOrRefresh();
            if (code == 200) {
                UserQueryResult searchResult = nearbyOwnerResponse.getSearchResult();
                // Replaces the whole list, so a refresh drops any pages loaded earlier; mIsDone
                // and the next cursor come from the same result.
                mNearbyOwnerAdapter.mOwnerList = searchResult.getOwnerList();
                mNearbyOwnerAdapter.mIsDone = searchResult.getDone();
                // getAdapter returns mAnimationAdapter, the wrapper set in initViews.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The stored cursor is the one LoadMoreNearbyOwnerTask sends next.
                mCursorMark = searchResult.getNextCursorMark();
            } else {
                UiNoticeUtils.notifyErrorInfo(NearbyOwnerActivity.this, error);
            }
            // Stops the pull-to-refresh spinner whether or not the load succeeded.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 加载更多附近人
     */
    private class LoadMoreNearbyOwnerTask extends
            AsyncTask<Void, Void, NearbyOwnerResponse> {

        /**
         * Same code and error handling as InitNearbyOwnerTask.
         */
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected NearbyOwnerResponse doInBackground(Void... params) {
            // Unlike the first-page task, this one does not reset the cursor, so the request
            // continues from the cursor stored by the last successful load.
            NearbyOwnerResponse response = null;
            try {
                response = ApiServiceManager.getInstance()
                        .getApiService(ItemApiService.class).getNearbyOwners(
                                mLongitude, mLatitude,
                                mCursorMark,
                                SIZE_GET_NEARBY_OWNER_PER_TIME);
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
        protected void onPostExecute(NearbyOwnerResponse nearbyOwnerResponse) {
            mIsDataLoading = false;
            mLoadingHelper.stopLoadingOrRefresh();
            if (code == 200) {
                UserQueryResult searchResult = nearbyOwnerResponse.getSearchResult();
                // Appends to the existing list. The list is non-null here because the scroll
                // listener starts this task only when getDataCount() > 0.
                mNearbyOwnerAdapter.mOwnerList.addAll(searchResult.getOwnerList());
                mNearbyOwnerAdapter.mIsDone = searchResult.getDone();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The cursor moves forward only on success, so after a failure the next scroll
                // requests the same page again.
                mCursorMark = searchResult.getNextCursorMark();
            } else {
                UiNoticeUtils.notifyErrorInfo(NearbyOwnerActivity.this, error);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Holds the owner rows plus an optional footer row; both tasks write mOwnerList and mIsDone
     * directly.
     */
    public class NearbyOwnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_NEARBY_OWNER_ITEM = 0;
        private static final int VIEW_TYPE_FOOTER = 1;

        private List<NearbyOwnerInfo> mOwnerList;
        /**
         * False while more pages may exist. It decides whether the footer row exists and whether
         * the footer shows loading or nothing-more.
         */
        private boolean mIsDone = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_NEARBY_OWNER_ITEM:
                    View nearbyOwnerItemView = getLayoutInflater().inflate(
                            R.layout.nearby_owner_list_item, parent, false);
                    holder = new NearbyOwnerViewHolder(nearbyOwnerItemView);
                    break;

                case VIEW_TYPE_FOOTER:
                    View footerView = getLayoutInflater().inflate(
                            R.layout.list_item_nearby_owner_footer, parent, false);
                    holder = new FooterViewHolder(footerView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_NEARBY_OWNER_ITEM:
                    NearbyOwnerViewHolder viewHolder = (NearbyOwnerViewHolder) holder;
                    // The position is used directly as the list index, because the footer, when
                    // present, is always the last position.
                    final NearbyOwnerInfo nearbyOwnerInfo = mOwnerList.get(position);

                    // 设置用户头像
                    Picasso.with(NearbyOwnerActivity.this)
                            .load(ImageHelper.getItemCoverThumb(nearbyOwnerInfo.getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .fit()
                            .into(viewHolder.mRivUserAvatar);

                    // 设置性别
                    viewHolder.mIvSex.setImageBitmap(null);
                    // The icon was cleared just above because holders are recycled. Sex 1 shows
                    // the male icon and 2 the female icon; null or any other value leaves it
                    // empty.
                    Integer sex = nearbyOwnerInfo.getSex();
                    if (sex != null) {
                        if (sex == 1) {
                            viewHolder.mIvSex.setImageResource(R.drawable.ic_profile_male);
                        } else if(sex == 2) {
                            viewHolder.mIvSex.setImageResource(R.drawable.ic_profile_female);
                        }
                    }

                    // 设置用户昵称
                    viewHolder.mUserNicknameTextView.setText(nearbyOwnerInfo.getNickname());

                    // 设置用户物品条目和收到评论
                    viewHolder.mTvUserItemCountAndReceivedCommentCount.
                            setText(getString(R.string.nearby_owner_item_count_and_received_comment_count,
                                    nearbyOwnerInfo.getItemCount(), nearbyOwnerInfo.getReceivedCommentCount()));

                    // 设置附近人距离
                    viewHolder.mTvUserDistance.setText(DistanceUtils.getDistanceString(
                            nearbyOwnerInfo.getLongitude(), nearbyOwnerInfo.getLatitude(),
                            mLongitude, mLatitude));

                    // 设置物品展示gridview
                    List<ItemInfo> itemList = nearbyOwnerInfo.getItemList();
                    // Example: 6 items are cut to the first 4, while 3 items stay as 3.
                    if (itemList.size() > MAX_DISPLAY_ITEM_COUNT) {
                        itemList = itemList.subList(0, MAX_DISPLAY_ITEM_COUNT);
                    }
                    int itemCount = itemList.size();
                    viewHolder.mGalleryGridView.setNumColumns(itemCount);
                    // The width fits the thumbnails plus 8dp gaps between them. Example:
                    // mImageSize 244 px, 8dp = 24 px and 3 items give 244*3 + 24*2 = 780 px.
                    viewHolder.mGalleryGridView.getLayoutParams().width = mImageSize * itemCount + ScreenUtils.dp2px(8) * (itemCount - 1);
                    viewHolder.mGalleryGridView.setAdapter(new NearbyOwnerGalleryAdapter(itemList));

                    // A new listener is set on every bind so that it captures this row's owner.
                    // The current user's own entry opens MyDetailActivity; other owners open
                    // UserDetailActivity with their id and nickname.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserService.getInstance(NearbyOwnerActivity.this).isSelf(nearbyOwnerInfo.getUserId())) {
                                Intent intent = new Intent(NearbyOwnerActivity.this, MyDetailActivity.class);
                                startActivity(intent);
                            } else {
                                UserDetailActivity.show(NearbyOwnerActivity.this,
                                        nearbyOwnerInfo.getUserId(), nearbyOwnerInfo.getNickname());
                            }
                        }
                    });

                    // Tapping a thumbnail opens the same detail screens as the row does, with an
                    // extra argument of 1.
                    viewHolder.mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (UserService.getInstance(NearbyOwnerActivity.this).isSelf(nearbyOwnerInfo.getUserId())) {
                                MyDetailActivity.show(NearbyOwnerActivity.this, 1);
                            } else {
                                UserDetailActivity.show(NearbyOwnerActivity.this, nearbyOwnerInfo.getUserId(),
                                        nearbyOwnerInfo.getNickname(), 1);
                            }
                        }
                    });
                    break;

                case VIEW_TYPE_FOOTER:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    // Both views are hidden first so that a recycled footer shows exactly one of
                    // them: loading while more pages may come, nothing-more once done.
                    footerViewHolder.mLoadingView.setVisibility(View.GONE);
                    footerViewHolder.mNothingView.setVisibility(View.GONE);
                    if (!mIsDone) {
                        footerViewHolder.mLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        footerViewHolder.mNothingView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Before any load there is no list and mIsDone is false, which gives 0 rows.
            if (mOwnerList == null && !mIsDone) {
                return 0;
            }
            int ownerCount = getDataCount();
            int size = ownerCount;
            // Example: 20 owners and not done gives 21, the extra row being the loading footer. 20
            // owners and done gives 20, with no footer. Done with 0 owners gives 1, a footer
            // showing nothing-more.
            if (mIsDone && ownerCount != 0) {
                size = ownerCount;
            } else {
                size = ownerCount + 1;
            }
            return size;
        }

        public int getDataCount() {
            return mOwnerList != null ? mOwnerList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // Must agree with getItemCount. When done with data there is no footer, so every
            // position is an owner row; otherwise only the last position is the footer.
            if (mIsDone && getDataCount() != 0) {
                viewType = VIEW_TYPE_NEARBY_OWNER_ITEM;
            } else {
                viewType = position == getItemCount() - 1
                        ? VIEW_TYPE_FOOTER : VIEW_TYPE_NEARBY_OWNER_ITEM;
            }
            return viewType;
        }

        public class NearbyOwnerViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.riv_user_avatar)
            RoundedImageView mRivUserAvatar;

            @InjectView(R.id.iv_sex)
            ImageView mIvSex;

            @InjectView(R.id.text_nearby_owner_item_user_nickname)
            TextView mUserNicknameTextView;

            @InjectView(R.id.tv_user_item_count_and_received_comment_count)
            TextView mTvUserItemCountAndReceivedCommentCount;

            @InjectView(R.id.tv_user_distance)
            TextView mTvUserDistance;

            @InjectView(R.id.gridview_nearby_owner_item_gallery)
            GridView mGalleryGridView;

            public NearbyOwnerViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

                // The row was inflated with its parent, so it carries RecyclerView layout params
                // whose margins can be read here.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // mImageSize is the activity's field and is recomputed each time a row holder is
                // created: screen width minus the row's margins, padding and three 8dp gaps,
                // divided by four. Example: a 1080 px screen, no margins, 16 px padding on each
                // side and 8dp = 24 px give (1080 - 32 - 72) / 4 = 244 px.
                mImageSize = (ScreenUtils.getScreenWidthAsPx() - layoutParams.leftMargin - layoutParams.rightMargin
                        - itemView.getPaddingLeft() - itemView.getPaddingRight() - ScreenUtils.dp2px(8) * 3) / 4;
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.layout_in_loading)
            View mLoadingView;

            @InjectView(R.id.layout_nothing)
            View mNothingView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(NearbyOwnerActivity.NearbyOwnerAdapter.FooterViewHolder.this, itemView);
            }
        }

        /**
         * Fills one row's GridView from the list that onBindViewHolder has already trimmed to at
         * most four items.
         */
        private class NearbyOwnerGalleryAdapter extends BaseAdapter {

            private List<ItemInfo> mItemList;

            public NearbyOwnerGalleryAdapter(List<ItemInfo> itemList) {
                mItemList = itemList;
            }

            @Override
            public int getCount() {
                return mItemList.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the item's cover image value rather than the ItemInfo; getView does not
                // use it.
                return mItemList.get(position).getImageCover();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // New cells are square ImageViews of mImageSize on a gray background. Recycled
                // cells keep these settings and only receive a new image.
                if (convertView == null) {
                    convertView = new ImageView(NearbyOwnerActivity.this);
                    convertView.setBackgroundColor(getResources().getColor(R.color.js_main_gray));
                    convertView.setLayoutParams(new AbsListView.LayoutParams(mImageSize, mImageSize));
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // fit() scales the picture to the cell size, and the placeholder shows until the
                // image loads.
                Picasso.with(NearbyOwnerActivity.this)
                        .load(ImageHelper.getItemCoverThumb(mItemList.get(position).getImageCover()))
                        .placeholder(R.drawable.ic_pic_ph)
                        .fit()
                        .into((ImageView) convertView);
                return convertView;
            }
        }
    }
}
