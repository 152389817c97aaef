/*
 * Shows a paged list of online activities, with pull-to-refresh and loading of further pages on
 * scroll. onCreateView binds the views and calls initViews, which sets up the listeners, wraps the
 * list adapter in an AnimationAdapter and starts the first load. loadData runs
 * LoadOnlineActivityTask, which fetches one page in the background. Back on the main thread the
 * task replaces or extends the adapter's list, sets mHasMore from the server total and moves
 * mStartPosition forward.
 */
package com.zalbera.isharent.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.entity.OnlineActivityInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OnlineActivityApiService;
import com.zalbera.isharent.ui.activity.OnlineDetailActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OnlineActivitiesResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 在线活动列表界面
 *
 */
public class OnlineActivityListFragment extends Fragment {
    /**
     * Page size sent with mStartPosition as the offset of each request.
     */
    private static final int SIZE_GET_ONLINE_ACTIVITY_PER_TIME = 20;
    /**
     * Offset of the first page; when mStartPosition equals it, onPostExecute replaces the list
     * instead of appending to it.
     */
    private static final int DEFAULT_START_POSITION = 0;

    @InjectView(R.id.srl_online_activity_list)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.rv_online_activity_list)
    RecyclerView mRecyclerView;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Created in initViews before the first loadData call, because onPreExecute and onPostExecute
     * of every task use it.
     */
    private JSLoadingHelper mLoadingHelper;
    private LinearLayoutManager mLayoutManager;
    private OnlineActivityAdapter mOnlineActivityAdapter;
    private AnimationAdapter mAnimationAdapter;
    /**
     * Kept from onCreateView so the adapter can inflate its row and footer layouts.
     */
    private LayoutInflater mInflater;
    /**
     * Checked by loadData so no second task starts while one is running. It is set in
     * loadData and cleared in onPostExecute.
     */
    private boolean mIsDataLoading;
    /**
     * Offset of the next request: 0 after a refresh, and the held list size after each successful
     * load, e.g. 20 after a first page of 20 and 40 after the second.
     */
    private int mStartPosition = DEFAULT_START_POSITION;

    public OnlineActivityListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View onlineActivityView = mInflater.inflate(R.layout.fragment_online_activity_list, container, false);
        // Binding must come before initViews, which uses every injected field.
        ButterKnife.inject(this, onlineActivityView);

        initViews();
        return onlineActivityView;
    }

    private void initViews() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is dropped and its spinner hidden at once,
                // because loadData would ignore the call and no task would stop the spinner.
                if (mIsDataLoading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Offset 0 makes the coming onPostExecute replace the list rather than append to
                // it.
                mStartPosition = DEFAULT_START_POSITION;
                mAnimationAdapter.setStartPosition(-1);
                loadData();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mOnlineActivityAdapter = new OnlineActivityAdapter();
        // The RecyclerView holds this wrapper, so onPostExecute reports data changes through
        // mRecyclerView.getAdapter().
        mAnimationAdapter = new AnimationAdapter(mOnlineActivityAdapter);
        mAnimationAdapter.setAnimationResourceId(R.anim.rv_sc_online_slidein_anim);
        mAnimationAdapter.setInterpolator(new DecelerateInterpolator());
        mRecyclerView.setAdapter(mAnimationAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checked once scrolling stops. While mHasMore is true, 20 items plus the
                // footer give a count of 21, so the next page is requested when position 20 is
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mOnlineActivityAdapter.getItemCount();
                    if (lastVisibleItem >= (currentItemCount - 1) && mOnlineActivityAdapter.mHasMore) {
                        loadData();
                    }
                }
            }
        });

        // The offset is reset as well, so the first load replaces the new adapter's empty list
        // instead of appending to it.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
        mStartPosition = DEFAULT_START_POSITION;
        loadData();
    }

    /**
     * Starts a task only when none is running; the flag is set before execute, so a second call in
     * the same main-thread turn is also ignored.
     */
    private void loadData() {
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadOnlineActivityTask().execute();
        }
    }

    /**
     * doInBackground calls the API off the main thread and records code and error; onPostExecute
     * applies the result on the main thread.
     */
    private class LoadOnlineActivityTask extends AsyncTask<Void, Void, OnlineActivitiesResponse> {
        /**
         * Written in doInBackground and read in onPostExecute; only 200 counts as success.
         */
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected OnlineActivitiesResponse doInBackground(Void... params) {
            OnlineActivityApiService onlineActivityApiService = ApiServiceManager.getInstance().getApiService(OnlineActivityApiService.class);
            OnlineActivitiesResponse onlineActivities = null;
            // On JSClientException the response stays null and code and error come from the
            // exception; onPostExecute reads the response only when code is 200.
            try {
                onlineActivities = onlineActivityApiService.getOnlineActivities(mStartPosition, SIZE_GET_ONLINE_ACTIVITY_PER_TIME);
                code = onlineActivities.getCode();
                error = onlineActivities.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return onlineActivities;
        }

        @Override
        protected void onPostExecute(OnlineActivitiesResponse onlineActivitiesResponse) {
            mLoadingHelper.stopLoadingOrRefresh();
            // Cleared on success and on failure, so a failed request does not block later
            // refreshes or page loads.
            mIsDataLoading = false;
            if (code == 200) {
                List<OnlineActivityInfo> onlineActivityList = onlineActivitiesResponse.getOnlineActivityList();
                // An offset of 0 (first load or refresh) takes the response's list as the new
                // list; any other offset appends the page.
                if (mStartPosition == DEFAULT_START_POSITION) {
                    mOnlineActivityAdapter.mOnlineActivityList = onlineActivityList;
                } else {
                    mOnlineActivityAdapter.mOnlineActivityList.addAll(onlineActivityList);
                }

                // More pages remain while fewer items are held than the server total: 40 of 45
                // gives true and a footer row, 45 of 45 gives false.
                mOnlineActivityAdapter.mHasMore = mOnlineActivityAdapter.mOnlineActivityList.size() < onlineActivitiesResponse.getTotal();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mStartPosition = mOnlineActivityAdapter.mOnlineActivityList.size();
            } else {
                // The list and mStartPosition stay unchanged, so the next trigger asks for the
                // same page again.
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
            // Stops the pull-to-refresh spinner in both branches.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Shows one row per OnlineActivityInfo and, while mHasMore is true, a footer row after them.
     * The fragment's task writes mOnlineActivityList and mHasMore directly.
     */
    public class OnlineActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_ONLINE_ACTIVITY_ITEM = 0;
        private static final int VIEW_TYPE_FOOTER = 1;

        /**
         * Null until the first successful load; getItemCount counts null as empty.
         */
        private List<OnlineActivityInfo> mOnlineActivityList;
        private boolean mHasMore;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case VIEW_TYPE_ONLINE_ACTIVITY_ITEM:
                    View onlineActivityItemView = mInflater.inflate(R.layout.sc_or_activity_rv_item, parent, false);
                    holder = new ActivityViewHolder(onlineActivityItemView);
                    break;
                case VIEW_TYPE_FOOTER:
                    View footerView = mInflater.inflate(R.layout.list_item_common_footer, parent, false);
                    holder = new LoadMoreFooterViewHolder(footerView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_ONLINE_ACTIVITY_ITEM:
                    ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
                    final OnlineActivityInfo onlineActivityInfo = mOnlineActivityList.get(position);
                    // fit() scales the picture to the image view's bounds, whose height the holder
                    // constructor has already set.
                    Picasso.with(getActivity()).load(ImageHelper.getOnlineActivityHeaderThumb(onlineActivityInfo.getPicUrl()))
                            .placeholder(R.drawable.placeholder_subject).fit().into(viewHolder.mImageView);
                    viewHolder.mTitleTextView.setText(onlineActivityInfo.getTitle());

                    final SelectableRoundedImageView imageView = viewHolder.mImageView;
                    // The listener is replaced on each bind, so it opens the activity now shown in
                    // this row and passes the image's top in window coordinates and its height.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] cor = new int[2];
                            imageView.getLocationInWindow(cor);
                            OnlineDetailActivity.startWithAnim(getActivity(), onlineActivityInfo.getId(), cor[1], imageView.getHeight());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if (mOnlineActivityList != null) {
                size = mOnlineActivityList.size();
            }
            // With mHasMore true, 20 items give 21 rows, the last being the footer.
            return mHasMore ? size + 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position can be the footer, and only while mHasMore is true.
            return mHasMore && position == (getItemCount() - 1) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ONLINE_ACTIVITY_ITEM;
        }

        public class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
            public LoadMoreFooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ActivityViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.img_sc_or_activity) SelectableRoundedImageView mImageView;
            @InjectView(R.id.text_sc_or_activity_title) TextView mTitleTextView;

            public ActivityViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

                // The image spans the screen width less the row's side margins, with a height of
                // 30/64 of that width. On a 1080 px screen with 24 px margins it is 1032 wide and
                // (int)(1032*30/64) = 483 high.
                int scImageWidth = ScreenUtils.getScreenWidthAsPx() - ((RecyclerView.LayoutParams) itemView.getLayoutParams()).leftMargin
                        - ((RecyclerView.LayoutParams) itemView.getLayoutParams()).rightMargin;
                int scImageHeight = (int) (scImageWidth * 30f / 64);
                mImageView.getLayoutParams().height = scImageHeight;
            }
        }
    }
}
