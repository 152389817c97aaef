/*
 * Shows the rent orders shared with one user, whose id comes from newInstance arguments, in a
 * pull-to-refresh list that pages 20 orders at a time. The first page is fetched by
 * InitRentRelationsTask when the views are built, on pull-to-refresh, on an OK result from the
 * detail screen, or on a matching OrderStatusChangeEvent. Scrolling to the end while more orders
 * remain runs LoadMoreRentRelationsTask, which appends the next page. The shared mIsDataLoading
 * flag lets only one task run at a time. Each successful load updates the adapter's counts and the
 * host activity's tab text.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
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
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.RentRelationAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OrdersResponse;

import de.greenrobot.event.EventBus;

public class RentRelationFragment extends Fragment {
    /**
     * Request code for the detail screen; an OK result carrying it reloads the list from the first
     * page.
     */
    public static final int REQUEST_CODE_CHECK_RENT_DETAIL = 20001;

    /**
     * Page size sent with every request, for the first page and for later ones alike.
     */
    private static final int SIZE_GET_RENT_RELATIONS_PER_TIME = 20;

    private static final int DEFAULT_START_POSITION = 0;
    private static final String PARAM_WITH_USER_ID = "with_user_id";
    private Long mWithUserId;

    /**
     * Last fragment built by newInstance, returned by getInstance; each newInstance call replaces
     * it.
     */
    private static RentRelationFragment instance;

    @InjectView(R.id.srl_rent_relation)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.rv_rent_relation)
    RecyclerView mRecyclerView;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    private JSLoadingHelper mLoadingHelper;
    private RentRelationAdapter mRentRelationAdapter;
    private LinearLayoutManager mLayoutManager;
    private int mStartPosition = DEFAULT_START_POSITION;
    private boolean mIsDataLoading = false;


    public static RentRelationFragment newInstance(Long withUserId) {
        instance = new RentRelationFragment();

        Bundle args = new Bundle();
        // putLong takes a primitive long, so a null withUserId throws NullPointerException here.
        args.putLong(PARAM_WITH_USER_ID, withUserId);
        instance.setArguments(args);
        return instance;
    }

    public static RentRelationFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mWithUserId stays null.
        if (getArguments() != null) {
            mWithUserId = getArguments().getLong(PARAM_WITH_USER_ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the most recent sticky event on each start, so a
        // status change posted while the fragment was stopped still reaches onEventMainThread.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Paired with onStart, so events arrive only while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reloads from the first page only for events from the user this list is about; other users'
     * changes are ignored.
     */
    public void onEventMainThread(OrderStatusChangeEvent event) {
        // 刷新列表
        if (mWithUserId.equals(event.getFromUserId())) {
            initData();
        }
    }

    public int getTotalOrderCount() {
        // Returns 0 until onCreateView has built the adapter.
        return mRentRelationAdapter != null ? mRentRelationAdapter.getTotalOrderCount() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rentRelationView = inflater.inflate(R.layout.fragment_rent_relation, container, false);

        // Binding must come before initViews, which uses all three injected views.
        ButterKnife.inject(this, rentRelationView);

        initViews();

        return rentRelationView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or other result codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHECK_RENT_DETAIL:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        // Kept in a field so the scroll listener can read the last visible position.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRentRelationAdapter = new RentRelationAdapter();
        mRentRelationAdapter.setOnRentRelationItemClickListener(new RentRelationAdapter.OnRentRelationItemClickListener() {
            @Override
            public void onRentRelationItemClicked(OrderInfo orderInfo) {
                // 进入租借详情页
                Intent intent = new Intent(getActivity(), RentDetailActivity.class);
                // The detail screen gets the order under "order_id"; starting it for a result lets
                // a return with RESULT_OK trigger a reload.
                intent.putExtra("order_id", orderInfo.getOrderId());
                startActivityForResult(intent, REQUEST_CODE_CHECK_RENT_DETAIL);
            }
        });

        mRecyclerView.setAdapter(mRentRelationAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end-of-list check runs only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mRentRelationAdapter.getItemCount();

                    // With 20 items loaded, last visible position 19 and an item count of 20 give
                    // 19 >= 19, so the next page loads; getDataCount() > 0 stops an empty list
                    // from paging.
                    if (lastVisibleItem >= (currentItemCount - 1)
                            && mRentRelationAdapter.getDataCount() > 0
                            && mRentRelationAdapter.isHasMore()) {
                        loadMoreData();
                    }
                }
            }
        });

        // Built before initData because every task's onPreExecute uses the helper.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);

        initData();
    }

    private void initData() {
        // A new request starts only while no task is loading; otherwise the call
        // is dropped.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new InitRentRelationsTask().execute();
        }
    }

    /**
     * Shares the mIsDataLoading guard with initData, so a refresh asked for during paging is
     * dropped, and the reverse.
     */
    private void loadMoreData() {
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadMoreRentRelationsTask().execute();
        }
    }

    /**
     * Fetches the first page and replaces the adapter's list with it.
     */
    private class InitRentRelationsTask extends AsyncTask<Void, Void, OrdersResponse> {
        /**
         * Set in doInBackground from the response or the exception, then read in onPostExecute.
         */
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected OrdersResponse doInBackground(Void... params) {
            // Resets the offset so a refresh always starts at the first order.
            mStartPosition = DEFAULT_START_POSITION;
            OrdersResponse orderResponse = null;
            try {
                orderResponse = ApiServiceManager.getInstance().getApiService(OrderApiService.class)
                        .getRentRelationsWithUser(mWithUserId, mStartPosition, SIZE_GET_RENT_RELATIONS_PER_TIME);
                code = orderResponse.getCode();
                error = orderResponse.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                // On JSClientException the returned response stays null and code and error come
                // from the exception.
                code = e.getCode();
                error = e.getError();
            }
            return orderResponse;
        }

        @Override
        protected void onPostExecute(OrdersResponse ordersResponse) {
            // Stops the loading UI and clears the flag before the result is checked, so a later
            // request can start whatever the outcome.
            mLoadingHelper.stopLoadingOrRefresh();
            mIsDataLoading = false;
            // Only code 200 counts as success; any other code shows the error text, if the
            // fragment is still added.
            if (code == 200) {
                mRentRelationAdapter.setOrderInfoList(ordersResponse.getOrderInfoList());
                mRentRelationAdapter.setTotalOrderCount(ordersResponse.getTotal());
                mRentRelationAdapter.setIngCount(ordersResponse.getIngCount());
                mRentRelationAdapter.setCompleteCount(ordersResponse.getCompleteCount());
                // Example: total 45 with 20 loaded gives true; after pages ending at 40 and 45 it
                // gives false, which stops further paging.
                mRentRelationAdapter.setHasMore(mRentRelationAdapter.getDataCount() < mRentRelationAdapter.getTotalOrderCount()
                        ? true : false);
                mRentRelationAdapter.notifyDataSetChanged();

                updateRentRelationCount(ordersResponse.getTotal());

                // 展示租借关系提示
                if (getActivity() != null && getActivity() instanceof UserCommunicationActivity) {
                    if (((UserCommunicationActivity) getActivity()).getShowPage() == 1) {
                        ((UserCommunicationActivity) getActivity()).showRentRelationTips();
                    }
                }
            } else {
                // Skips the notice when the fragment is no longer attached, since getActivity
                // would then be null.
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }

    /**
     * Fetches the page after the orders already held and appends it to the adapter's list.
     */
    private class LoadMoreRentRelationsTask extends AsyncTask<Void, Void, OrdersResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected OrdersResponse doInBackground(Void... params) {
            // Offset is the number of orders already held; after two pages it is 40, so this
            // request asks for orders 40 to 59.
            mStartPosition = mRentRelationAdapter.getDataCount();
            OrdersResponse orderResponse = null;
            try {
                orderResponse = ApiServiceManager.getInstance().getApiService(OrderApiService.class)
                        .getRentRelationsWithUser(mWithUserId, mStartPosition, SIZE_GET_RENT_RELATIONS_PER_TIME);
                code = orderResponse.getCode();
                error = orderResponse.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return orderResponse;
        }

        @Override
        protected void onPostExecute(OrdersResponse ordersResponse) {
            mLoadingHelper.stopLoadingOrRefresh();
            mIsDataLoading = false;
            if (code == 200) {
                // Appends in place to the adapter's own list, keeping earlier pages.
                mRentRelationAdapter.getOrderInfoList().addAll(ordersResponse.getOrderInfoList());
                mRentRelationAdapter.setTotalOrderCount(ordersResponse.getTotal());
                mRentRelationAdapter.setIngCount(ordersResponse.getIngCount());
                mRentRelationAdapter.setCompleteCount(ordersResponse.getCompleteCount());
                // Same hasMore rule as the first page, recomputed over the grown list.
                mRentRelationAdapter.setHasMore(mRentRelationAdapter.getDataCount() < mRentRelationAdapter.getTotalOrderCount()
                        ? true : false);
                mRentRelationAdapter.notifyDataSetChanged();

                // The tab count shows the server total, not the number loaded.
                updateRentRelationCount(ordersResponse.getTotal());
            } else {
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }

    /**
     * 更新UserCommunicationActivity租赁关系的总条数
     */
    private void updateRentRelationCount(int count) {
        // Only a UserCommunicationActivity host gets the count; it is formatted into the string
        // resource and written to tab 1.
        Activity activity = getActivity();
        if (activity != null && activity instanceof UserCommunicationActivity) {
            ((UserCommunicationActivity) activity).updateTabText(
                    String.format(getString(R.string.rent_relation_count), count),
                    1);
        }
    }
}
