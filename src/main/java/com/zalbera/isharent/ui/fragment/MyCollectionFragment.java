/*
 * Shows the user's favorited items as a paged list that starts loading only once a location
 * arrives. Location and item-change events come in over EventBus while the fragment is started. A
 * location fix starts a first-page request on a background AsyncTask, and scrolling to the bottom
 * pulls further pages at an offset equal to the number of items already held. Each task writes its
 * result into the shared adapter in onPostExecute, and the total count kept there drives both the
 * has-more flag and the count shown on the host activity's tab. Removing a favorite, either by
 * confirming in a dialog here or by returning from the detail screen uncollected, deletes the row
 * locally and lowers that total.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.MyCollectionAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.FavoriteApiService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.MyFavoritesResponse;

import de.greenrobot.event.EventBus;

public class MyCollectionFragment extends Fragment {
    /**
     * mStartPosition starts at this value; InitFavItemsTask also sets it back to 0 for each
     * first-page request.
     */
    private static final int DEFAULT_START_POSITION = 0;
    /**
     * Number of items asked for in each request, both for the first page and for every later page.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TAG = "MyCollectionFragment";

    /**
     * Offset sent with the next request, written on the background thread of each load task just
     * before the call.
     */
    private int mStartPosition = DEFAULT_START_POSITION;
    /**
     * Created once with the fragment instance and shared by all tasks and handlers; it holds the
     * loaded rows, the total count and the has-more flag.
     */
    private MyCollectionAdapter mMyCollectionAdapter = new MyCollectionAdapter();
    @InjectView(R.id.rv_my_fav)RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private JSLoadingHelper mLoadingHelper;
    /**
     * Last reported coordinates; both are null until the first LocationEvent, and each request
     * sends whatever they hold at that moment.
     */
    private Double lon;
    private Double lat;
    /**
     * Set before a load starts and cleared in onPostExecute. It stops initFavItemsData and
     * loadMoreFavItemsData from starting a second request while one is running.
     */
    private boolean mInLoading = false;
    private static final int REQUEST_CODE_IF_COLLECTION_REMOVED = 20001;//查看详情后取消了关注，需要更新相关UI

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_collection, container, false);
        // Must run before initView, which uses mRecyclerView at once.
        ButterKnife.inject(this, v);
        initView(v);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail screen started with REQUEST_CODE_IF_COLLECTION_REMOVED is handled, and
        // only when it finished with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IF_COLLECTION_REMOVED) {
            Bundle bundle = data.getExtras();
            Long itemId = bundle.getLong("item_id");
            boolean isCollected = bundle.getBoolean("is_collected");
            // If the item was uncollected on the detail screen (is_collected false), its row is
            // dropped here without another server call; a true value leaves the list as it is.
            if (!isCollected) {
                deleteItem(itemId);
            }
        }
    }

    private void initView(View v) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMyCollectionAdapter.setOnItemClickListener(new OnItemClickListener());
        mMyCollectionAdapter.setNothingText(getString(R.string.label_no_collection));
        mRecyclerView.setAdapter(mMyCollectionAdapter);
        // Pages when scrolling stops: with 20 rows held and an item count of 20, a last visible
        // position of 19 meets 19 >= 20 - 1, so the next page loads if the adapter still reports
        // more.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mMyCollectionAdapter != null) {
                        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                        int currentItemCount = mMyCollectionAdapter.getItemCount();
                        if (lastVisibleItem >= currentItemCount - 1 && mMyCollectionAdapter.isHasMore()) {
                            loadMoreFavItemsData();
                        }
                    }
                }
            }
        });
        mLoadingHelper = new JSLoadingHelper(v);
        // The list stays empty until a location arrives; the data load itself is started by the
        // LocationEvent handler.
        requestLocationAndData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the last sticky event of each handled type, if one was
        // posted as sticky, so an earlier location fix can still start the load.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no events reach the fragment while it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(ItemChangedEvent event) {
        // A negative position means the changed item is not in this list, so nothing is updated.
        int position = mMyCollectionAdapter.getPositionByItemId(event.getItemInfo().getItemId());
        if (position >= 0) {
            mMyCollectionAdapter.setItemInfoAt(position, event.getItemInfo());
            mRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Every location fix restarts paging from the first page with the new coordinates, unless a
     * load is already running.
     */
    public void onEventMainThread(LocationEvent event) {
        lon = event.getLongitude();
        lat = event.getLatitude();
        mMyCollectionAdapter.setCurrentLocation(lon, lat);
        initFavItemsData();
    }

    public void onEventMainThread(LocationErrorEvent event) {
    }

    private void requestLocationAndData() {
        LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
    }

    private class InitFavItemsTask extends AsyncTask<String, Integer, MyFavoritesResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected MyFavoritesResponse doInBackground(String... params) {
            // A first-page load always starts at offset 0, whatever was loaded before.
            mStartPosition = 0;
            MyFavoritesResponse myFavoritesResponse = null;
            try {
                myFavoritesResponse = ApiServiceManager.getInstance()
                        .getApiService(FavoriteApiService.class).getMyFavorites("loc", lon, lat, mStartPosition, PAGE_SIZE);
                code = myFavoritesResponse.getCode();
                error = myFavoritesResponse.getError();
            } catch (JSClientException e) {
                code = e.getCode();
                error = e.getError();
                Log.e(TAG, ("API连接异常:" + e.getError()), e);
            }
            return myFavoritesResponse;
        }

        @Override
        protected void onPostExecute(MyFavoritesResponse myFavoritesResponse) {
            mLoadingHelper.stopLoadingOrRefresh();
            // Cleared before the result is checked, so a failed load still lets the next scroll or
            // location event start a new one.
            mInLoading = false;
            if (code == 200) {
                // Replaces rather than appends, since this is page one. With a total of 45 and 20
                // rows returned, 20 < 45 sets has-more to true.
                mMyCollectionAdapter.setItems(myFavoritesResponse.getItemInfoList());
                mMyCollectionAdapter.setTotalItemCount(myFavoritesResponse.getCount());
                mMyCollectionAdapter.setHasMore(mMyCollectionAdapter.getDataCount() < mMyCollectionAdapter.getTotalItemCount() ? true : false);
                mMyCollectionAdapter.setCurrentLocation(lon, lat);
                updateCollectionCount();
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    private void initFavItemsData() {
        if (!mInLoading) {
            mInLoading = true;
            new InitFavItemsTask().execute();
        }
    }

    private class LoadMoreFavItemsTask extends AsyncTask<String, Integer, MyFavoritesResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected MyFavoritesResponse doInBackground(String... params) {
            // The offset equals the rows already held: after one page of 20, the request asks for
            // rows from 20 onward.
            mStartPosition = mMyCollectionAdapter.getDataCount();
            MyFavoritesResponse myFavoritesResponse = null;
            try {
                myFavoritesResponse = ApiServiceManager.getInstance()
                        .getApiService(FavoriteApiService.class).getMyFavorites("loc", lon, lat, mStartPosition, PAGE_SIZE);
                code = myFavoritesResponse.getCode();
                error = myFavoritesResponse.getError();
            } catch (JSClientException e) {
                code = e.getCode();
                error = e.getError();
                Log.e(TAG, ("API连接异常:" + e.getError()), e);
            }
            return myFavoritesResponse;
        }

        @Override
        protected void onPostExecute(MyFavoritesResponse myFavoritesResponse) {
            mLoadingHelper.stopLoadingOrRefresh();
            mInLoading = false;
            if (code == 200) {
                // Appends to the adapter's own list. Continuing the total of 45: after the second
                // page 40 < 45 keeps has-more true; the third page adds 5, and 45 < 45 is false,
                // so scrolling no longer loads.
                mMyCollectionAdapter.getItems().addAll(myFavoritesResponse.getItemInfoList());
                mMyCollectionAdapter.setTotalItemCount(myFavoritesResponse.getCount());
                mMyCollectionAdapter.setHasMore(mMyCollectionAdapter.getDataCount() < mMyCollectionAdapter.getTotalItemCount() ? true : false);
                mMyCollectionAdapter.setCurrentLocation(lon, lat);
                updateCollectionCount();
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    private void loadMoreFavItemsData() {
        if (!mInLoading) {
            mInLoading = true;
            new LoadMoreFavItemsTask().execute();
        }
    }

    private void deleteItem(Long itemId) {
        // An id not in the list gives a negative position and the call does nothing, so removing
        // the same item a second time has no effect.
        int position = mMyCollectionAdapter.getPositionByItemId(itemId);
        if (position >= 0) {
            mMyCollectionAdapter.removeItemInfoAt(position);
            mMyCollectionAdapter.notifyItemRemoved(position);
            // Lowering the total keeps later has-more comparisons and the tab count in step with
            // the removed row.
            mMyCollectionAdapter.setTotalItemCount(mMyCollectionAdapter.getTotalItemCount() - 1);
            updateCollectionCount();
        }
    }

    class OnItemClickListener implements MyCollectionAdapter.OnItemClickListener {

        @Override
        public void onItemClick(final ItemInfo itemInfo, Bitmap thumb, int left, int top, int width, int height) {
            // Started for a result with REQUEST_CODE_IF_COLLECTION_REMOVED, so onActivityResult
            // can drop the row if the item was uncollected on that screen.
            ItemDetailActivity.startForResultWithAnim(MyCollectionFragment.this, itemInfo.getItemId(), itemInfo.getTitle(), itemInfo.getDeposit(),
                    itemInfo.getGallery(), thumb, left, top, width, height, 0, false, REQUEST_CODE_IF_COLLECTION_REMOVED);
        }

        @Override
        public void onCancelCollectionClick(final Long itemId) {
            // Asks for confirmation first: only the positive button sends the removal to the
            // server, and the negative one closes the dialog without any change.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.question_cancel_this_collection)
                    .positiveText(R.string.action_cancel_collection)
                    .negativeText(R.string.action_wrongly_tap)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            new CancelCollectionTask().execute(itemId);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .show();
        }
    }

    private class CancelCollectionTask extends AsyncTask<Long, Void, BasicResponse> {
        private int code;
        private String error = null;
        private Dialog loadingDialog;
        private Long itemId;

        @Override
        protected void onPreExecute() {
            // This loading dialog stays up until onPostExecute dismisses it, whatever the result.
            loadingDialog = UiNoticeUtils.notifyLoading(getActivity(), getActivity().getString(R.string.deleting), true);
        }

        @Override
        protected BasicResponse doInBackground(Long... params) {
            BasicResponse basicResponse = null;
            // Kept in a field because onPostExecute receives only the response but needs the id to
            // remove the row.
            itemId = params[0];
            try {
                basicResponse = ApiServiceManager.getInstance()
                        .getApiService(FavoriteApiService.class).removeFavorite(itemId);
                code = basicResponse.getCode();
                error = basicResponse.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return basicResponse;
        }

        @Override
        protected void onPostExecute(BasicResponse basicResponse) {
            loadingDialog.dismiss();
            if (code == 200) {
                // The row is removed locally only after the server confirms with 200; on any other
                // code the list is unchanged.
                deleteItem(itemId);
                // isAdded guards the notices, which need an attached activity and resources,
                // because the request may finish after the fragment has been detached.
                if (isAdded()) {
                    UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.uncollected));
                }
            } else {
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }

    private void updateCollectionCount() {
        Activity activity = getActivity();
        if (activity != null) {
            // Only a MyDetailActivity host shows the count, receiving the formatted total for tab
            // index 2; any other host, or no host, is skipped.
            if (activity instanceof MyDetailActivity) {
                ((MyDetailActivity) activity).updateTabText(String.format(getString(R.string.collection_count), mMyCollectionAdapter.getTotalItemCount()), 2);
            }
        }
    }

}
