/*
 * Shows a feed of posts for one city, with a nearby-owner header and banners, and lets a logged-in
 * user answer an item request with one of their own items. Loading is driven by actionType:
 * initData or a re-locate asks for a location, the LocationEvent handler stores it and calls
 * InitData, and InitNearbyOwnerFeedsAndBannerTask replaces the first page. Scrolling to the end
 * runs LoadMoreFeedsTask from mNextCursor. Both tasks share mIsLoading, the cursor, and the
 * selected city and type. EventBus events from other screens edit or remove rows in place, and row
 * changes are notified through mAnimationAdapter, which wraps mFeedFragmentAdapter.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.adapter.FeedAdapter;
import com.zalbera.isharent.animator.FadeInDownAnimator;
import com.zalbera.isharent.entity.BannerInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.ItemRequestChangedEvent;
import com.zalbera.isharent.event.ItemRequestDeletedEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.FeedService;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.NearbyOwnerActivity;
import com.zalbera.isharent.ui.activity.OnlineDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.ui.widget.TouchAwareRecycleView;
import com.zalbera.isharent.util.AddressUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CityTimelineResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;
import com.zalbera.isharent.vo.OwnerItemsResponse;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends Fragment{

    private static final String TAG = "FeedFragment";
    /**
     * actionType records what started the current load. INIT and RE_LOCATE let the next
     * LocationEvent start a load, and CHANGE_CITY loads without waiting for a location. FINISHED
     * is set once a load's result is handled. The city spinner re-locates on a null city only in
     * the FINISHED state.
     */
    private static final int ACTION_TYPE_FINISHED = 0;
    private static final int ACTION_TYPE_INIT = 1;
    private static final int ACTION_TYPE_CHANGE_CITY = 2;
    private static final int ACTION_TYPE_REFRESH = 3;
    private static final int ACTION_TYPE_MORE = 4;
    private static final int ACTION_TYPE_RE_LOCATE = 5;
    /**
     * Page size sent with every timeline request. It also sets the threshold for the
     * change-location row: PAGE_SIZE*2/3 is 20 in integer math, so a first page of 19 or fewer
     * feeds shows that row.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Backs the city spinner and holds a reference to mCities, so edits to that list appear after
     * notifyDataSetChanged.
     */
    private ArrayAdapter mCityAdapter;
    private MaterialSimpleListAdapter mMyItemsAdapter;
    /**
     * Set to true before a load-more task starts and inside the tasks' doInBackground, and cleared
     * in onPostExecute. While it is true, InitData and loadMoreFeedsData start nothing.
     */
    private boolean mIsLoading = false;
    private int actionType;
    private LayoutInflater mInflater;

    /**
     * Request code for PublishItemActivity when it is opened from row 0 of the choose-item dialog;
     * onActivityResult acts only when it comes back with RESULT_OK and this code.
     */
    public static final int REQUEST_PUBLISH_ITEM_FOR_REQUEST = 1005;

    private JSLoadingHelper mLoadingHelper;
    private LinearLayoutManager mLayoutManager;
    /**
     * Bound to the main looper in initView. The delayed location-error and row-removal runnables
     * run through it, so they touch views on the UI thread.
     */
    private Handler mHandler;
    /**
     * The city the feed loads for: mCurrentCity, the literal for spinner row 1, or an entry of
     * feeds_city_code_array. While it is null or blank, InitData starts nothing and
     * pull-to-refresh re-locates instead of reloading.
     */
    private String mCitySelected;
    /**
     * Spinner rows: row 0 is the current-location label, row 1 is the literal also used as a city
     * value, and the entries of feeds_city_array follow. Row n from 2 up maps to
     * feeds_city_code_array[n - 2], so both arrays must list cities in the same order.
     */
    private List<String> mCities;
    private AnimationAdapter mAnimationAdapter;
    /**
     * Content filter passed to FeedService: null for all, or "item" or "itemRequest". It is set
     * from the type spinner and cleared whenever the city spinner reports a selection.
     */
    private String mSelectedContentType;

    private FeedFragmentAdapter mFeedFragmentAdapter;

    @InjectView(R.id.layout_feed_content_container) View mFeedViewContainer;
    @InjectView(R.id.layout_feeds_header_container) View mHeaderSelectorContainer;
    @InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.layout_error_get_location) View mViewErrorGetLocation;
    @InjectView(R.id.spinner_feeds_select_city) Spinner mSpinnerCitySelect;
    @InjectView(R.id.spinner_feeds_select_type) Spinner mSpinnerTypeSelect;

    @InjectView(R.id.rv_feeds)
    TouchAwareRecycleView mFeedsRecyclerView;
    /**
     * Coordinates from the last handled LocationEvent. They are sent only when the selected city
     * equals mCurrentCity.
     */
    private double mLng;
    private double mLat;
    private String mProvince;
    private String mCurrentCity;
    /**
     * Cursor for the next page, taken from each successful response. A null cursor turns hasMore
     * off, which stops pullUpToLoadMore. First-page loads send 0 rather than this value.
     */
    private Long mNextCursor = 0L;
    /**
     * Login state at the last check; onResume compares it with the current state.
     */
    private boolean mIsLogin = false;

    //发起响应的item request
    private ItemRequest mSelectedItemRequestToResponse;
    /**
     * The user's items from LoadOwnerItemsTask. Dialog row i maps to mItemList.get(i - 1), because
     * row 0 is the add-new-item entry.
     */
    private List<ItemInfo> mItemList;
    private ItemInfo mSelectedItemToResponse;
    /**
     * Adapter position of the request row the user answered; addCurrentUserToItemRequestResponser
     * redraws this row.
     */
    private int mSelectedItemRequestPosition;
    private UserInfo mCurrentUser;

    /**
     * Bound to the location-error view. Each tap clears the page and asks for a new location.
     */
    @OnClick(R.id.layout_error_get_location)
    public void clickErrorLocation() {
        requestCurrentLocationAndData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers events posted while the fragment was stopped as soon as it
        // starts again. The handlers remove those events so they are not handled a second time.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no event reaches the views while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = UserService.getInstance(getActivity()).isLogin();
        // When the login state changed since the last check, for example after returning from
        // LoginActivity, every row is bound again.
        if(isLogin != mIsLogin) {
            mAnimationAdapter.notifyDataSetChanged();
            mIsLogin = isLogin;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_PUBLISH_ITEM_FOR_REQUEST) {
            // The local responder list and the request row are updated first; then the success
            // notice shows and the request details page opens.
            addCurrentUserToItemRequestResponser();
            //提醒成功
            UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.text_item_success_pub_and_send));
            //跳转到request详情
            RequestBorrowDetailActivity.start(getActivity(), mSelectedItemRequestToResponse, 1, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_feed, container, false);
        // Views are injected before initView because initView reads them. initView runs before
        // initData because initData needs mLoadingHelper, which is created at the end of initView.
        // mIsLogin is set here so the first onResume does not redraw.
        ButterKnife.inject(this, view);
        boolean isLogin = UserService.getInstance(getActivity()).isLogin();
        mIsLogin = isLogin;
        initView(view);
        initData();
        return view;
    }

    private void initView(View rootView) {
        mHandler = new Handler(Looper.getMainLooper());

        // 初始化下拉刷新
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);

        // 初始化信息列表
        mLayoutManager = new LinearLayoutManager(getActivity());
        mFeedsRecyclerView.setLayoutManager(mLayoutManager);

        //设置动画效果
        FadeInDownAnimator anim = new FadeInDownAnimator();
        // Add and remove animations run for 500 ms. The delete handlers remove the row 400 ms after
        // the event.
        anim.setAddDuration(500);
        anim.setRemoveDuration(500);
        mFeedsRecyclerView.setItemAnimator(anim);

        // Whether the feed tips row was already dismissed; onClickTipsReaded writes the same file
        // and key as true.
        boolean hasReaded = (boolean)SPUtils.get(getActivity(), "sp_file_name_local_user_info", "sp_key_feed_tips_readed", false);

        //构造adapter
        mFeedFragmentAdapter = new FeedFragmentAdapter();
        mFeedFragmentAdapter.setContext(getActivity());
        mFeedFragmentAdapter.setHasFeedTipsReaded(hasReaded);

        mFeedFragmentAdapter.setFeedClickListener(new FeedClickListener(getActivity()));
        // Data lives in mFeedFragmentAdapter, but the recycler view shows mAnimationAdapter, so
        // every change notification in this class goes to the wrapper.
        mAnimationAdapter = new AnimationAdapter(mFeedFragmentAdapter);
        mAnimationAdapter.setAnimationResourceId(R.anim.rv_feed_slidein_and_rotate_anim);
        mAnimationAdapter.setInterpolator(new AccelerateInterpolator());
        mFeedsRecyclerView.setAdapter(mAnimationAdapter);

        // 初始化城市下拉选择框
        mCities = new ArrayList<>();
        // Row 0 is a placeholder until the first handled LocationEvent replaces it with the
        // formatted current city.
        mCities.add("当前定位");
        mCities.add("全部");
        String[] selectableCityArray = getResources().getStringArray(R.array.feeds_city_array);
        for(int i=0; i<selectableCityArray.length; i++) {
            mCities.add(selectableCityArray[i]);
        }

        mCityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mCities);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCitySelect.setAdapter(mCityAdapter);

        mSpinnerCitySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mSpinnerTypeSelect.setSelection(0);
                mSelectedContentType = null;
                String selectedCity;
                // Example: row 0 gives mCurrentCity, which is null before the first location fix;
                // row 1 gives the literal; row 4 gives feeds_city_code_array[2].
                if(position == 0) {
                    selectedCity = mCurrentCity;
                } else if(position == 1) {
                    selectedCity = "全部";
                } else {
                    int selectedPos = position - 2;
                    selectedCity = getResources().getStringArray(R.array.feeds_city_code_array)[selectedPos];
                }
                // A null city means row 0 was picked before any location is known. If actionType
                // is not FINISHED, a location request or load is already pending, so nothing more
                // starts.
                if(selectedCity == null) {
                    mCitySelected = null;
                    if(actionType == ACTION_TYPE_FINISHED) {
                        requestCurrentLocationAndData();
                    }
                } else {
                    // Picking the city that is already selected starts no reload.
                    if(!selectedCity.equals(mCitySelected)) {
                        mCitySelected = selectedCity;
                        requestSelectedCityData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //反射修改Spinner下拉列表的高度为屏幕的4分之3
        try {
            // Reads Spinner's private mPopup field to set the dropdown height to three quarters of
            // the screen height without the status bar; for example, 1800 px gives 1350 px. If the
            // field is missing or holds another type, the failure is only logged and the default
            // height stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow)popup.get(mSpinnerCitySelect);
            popupWindow.setHeight(ScreenUtils.getScreenHeightAsPxWithoutStatusBar()*3/4);
        }catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "Set the dropdown menu of spinner failed");
        }

        // 初始化故事类型选择下拉框
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.feeds_type_array, R.layout.spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mSpinnerTypeSelect.setAdapter(typeAdapter);

        // Rows 0 to 2 of feeds_type_array map to null, "item" and "itemRequest". Any other row
        // keeps the previous type but still reloads.
        mSpinnerTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0 :
                        mSelectedContentType = null;
                        break;
                    case 1 :
                        mSelectedContentType = "item";
                        break;
                    case 2 :
                        mSelectedContentType = "itemRequest";
                        break;
                    default :
                        break;
                }
                // Reloads the first page. InitData starts nothing while a load runs or when no
                // city is set.
                InitData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a city chosen, the refresh reloads that city's first page. Without one, it
                // re-locates, and the LocationEvent handler then loads.
                if(mCitySelected != null) {
                    refreshSelectedCityData();
                } else {
                    requestCurrentLocationAndData();
                }
            }
        });

        mFeedsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pullUpToLoadMore(dy);
            }

            public void pullUpToLoadMore(int dy) {
                // Loads more only while the last response had a cursor, the user scrolls down (dy
                // > 0) and the last row is visible. For example, with 31 rows, a last visible
                // position of 30 triggers it. Repeated scroll callbacks are absorbed by mIsLoading
                // in loadMoreFeedsData.
                if(mFeedFragmentAdapter.isHasMore()) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int totalItem = mLayoutManager.getItemCount();

                    if(dy > 0 && lastVisibleItem >= (totalItem - 1)) {
                        loadMoreFeedsData();
                    }
                }

            }
        });

        mLoadingHelper = new JSLoadingHelper(rootView);
    }

    /**
     * Builds the choose-item dialog from mMyItemsAdapter, so bindMyItems must have run first. Row
     * 0 opens PublishItemActivity with the request id for a result. Rows 1 to mItemList.size()
     * pick mItemList.get(i - 1) and ask for confirmation, after which ResponseItemRequestTask
     * sends it. The list dialog is dismissed after any selection.
     */
    private void showChooseItemDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_available)
                .adapter(mMyItemsAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if(i==0) {
                            Intent intent = new Intent(getActivity(), PublishItemActivity.class);
                            intent.putExtra("item_request_id", mSelectedItemRequestToResponse.getId());
                            startActivityForResult(intent, REQUEST_PUBLISH_ITEM_FOR_REQUEST);
                        } else if(i <= mItemList.size()) {
                            //确认后发送请求
                            mSelectedItemToResponse = mItemList.get(i - 1);
                            new MaterialDialog.Builder(getActivity())
                                    .title(getString(R.string.question_choose_this_item) + mSelectedItemToResponse.getTitle())
                                    .positiveText(R.string.action_confirm)
                                    .negativeText(R.string.action_cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // The local user becomes the chosen item's owner
                                            // before the task runs.
                                            mSelectedItemToResponse.setOwner(UserService.getInstance(getActivity()).getLocalUserInfo());
                                            new ResponseItemRequestTask().execute();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    })
                                    .show();
                        }
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 初始化数据，1、获取当前位置；2、填充附近的房东；3、获取最新的新“鲜”事
     */
    private void initData() {
        // INIT makes the coming LocationEvent fill mCitySelected if it is empty and load the first
        // page.
        actionType = ACTION_TYPE_INIT;
        mCurrentUser = UserService.getInstance(getActivity()).getLocalUserInfo();
        mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
    }

    /**
     * 重新定位并拉取数据
     */
    private void requestCurrentLocationAndData() {
        // RE_LOCATE clears the list and waits for the next LocationEvent, which keeps any selected
        // city and reloads.
        actionType = ACTION_TYPE_RE_LOCATE;
        clearPageAndShowLoadingAnimation();
        LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
    }

    /**
     * 切换城市，重新拉取数据
     */
    private void requestSelectedCityData() {
        // CHANGE_CITY loads straight away with the city already stored. A LocationEvent arriving
        // in this state is ignored.
        actionType = ACTION_TYPE_CHANGE_CITY;
        clearPageAndShowLoadingAnimation();
        InitData();
    }

    private void clearPageAndShowLoadingAnimation() {
        // A null entity list marks the page as cleared. LoadMoreFeedsTask checks for it and
        // reloads the first page instead of appending.
        mFeedFragmentAdapter.setFeedEntities(null);
        mFeedFragmentAdapter.setHasMore(true);
        mAnimationAdapter.notifyDataSetChanged();
        mLoadingHelper.checkAndShowLoadingAnimationAtBeginning(true);
        mViewErrorGetLocation.setVisibility(View.GONE);
    }

    /**
     * 刷新面板数据
     */
    private void refreshSelectedCityData() {
        // A running load starts nothing new, so the pull-to-refresh indicator is stopped here.
        if(mIsLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        //直接初始化数据
        InitData();
    }


    /**
     * 拉取所选城市的数据
     */
    private void InitData() {
        if(!mIsLoading && StringUtils.isNotBlank(mCitySelected)) {
            // Resets the animation start position before each first page, then starts the task
            // that replaces the page.
            mAnimationAdapter.setStartPosition(-1);
            new InitNearbyOwnerFeedsAndBannerTask().execute();
        }
    }

    /**
     * 更多数据
     */
    private void loadMoreFeedsData() {
        if(!mIsLoading) {
            // The flag is set on the main thread before execute, so a scroll callback arriving
            // before doInBackground runs starts no second task.
            mIsLoading = true;
            new LoadMoreFeedsTask().execute();
        }
    }

    public void onEventMainThread(LocationEvent event) {
        // Runs on the main thread. Only INIT and RE_LOCATE use the location. In any other state
        // the event is ignored, so a location arriving during a city change or after loading
        // starts nothing.
        switch (actionType) {
            case ACTION_TYPE_INIT : //第一次定位
            case ACTION_TYPE_RE_LOCATE: //重新定位
                mViewErrorGetLocation.setVisibility(View.GONE);
                mLng = event.getLongitude();
                mLat = event.getLatitude();
                mProvince = event.getProvince();
                mCurrentCity = event.getCity();
                mFeedFragmentAdapter.setLocation(mLng, mLat);

                // A city picked earlier is kept; the current city fills in only when none is set.
                if(StringUtils.isBlank(mCitySelected)) {
                    mCitySelected = mCurrentCity;
                }

                //更新选择框
                mCities.remove(0);
                // Replacing row 0 in place keeps every other row at its position, so the
                // row-to-code offset of 2 still holds.
                mCities.add(0, String.format(getResources().getString(R.string.feed_current_city), AddressUtils.getPrettyCity(mCurrentCity)));
                mCityAdapter.notifyDataSetChanged();
                InitData();
                break;
            default :
                break;
        }
    }

    /**
     * Acts only while no city is selected. After 2000 ms, on the main thread, it stops the loading
     * indicator and shows the error view, which re-locates when tapped.
     */
    public void onEvent(LocationErrorEvent event) {
        if(mCitySelected == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadingHelper.stopLoadingOrRefresh();
                    mViewErrorGetLocation.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    public void onEvent(ItemRequestChangedEvent event) {
        // Finds the row by request id; a negative position means the request is not in the loaded
        // feeds.
        int pos = mFeedFragmentAdapter.getItemRequestFeedPosition(event.getItemRequest().getId());
        if(pos >= 0) {
            FeedEntity feed = mFeedFragmentAdapter.getFeedByPosition(pos);
            if(feed != null) {
                // The content map's "itemRequest" entry and the comment count are replaced, and
                // only that row is redrawn.
                feed.getContent().put("itemRequest", event.getItemRequest());
                feed.setCommentCount(event.getItemRequest().getCommentCount());
                mAnimationAdapter.notifyItemChanged(pos);
            }
        }
        // The sticky event is removed whether or not a row matched, so it is not delivered again
        // on the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(ItemChangedEvent event) {
        // Same update as for requests, keyed by item id, with the comment count taken from
        // getTotalDiscussions.
        int pos = mFeedFragmentAdapter.getItemFeedPosition(event.getItemInfo().getItemId());
        if(pos >= 0) {
            FeedEntity feed = mFeedFragmentAdapter.getFeedByPosition(pos);
            if(feed != null) {
                feed.setCommentCount(event.getItemInfo().getTotalDiscussions());
                feed.getContent().put("item", event.getItemInfo());
                mAnimationAdapter.notifyItemChanged(pos);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * After a 400 ms delay, deleteItemFeed removes the row from the data and the list is notified
     * at once with the returned position.
     */
    public void onEvent(final ItemDeletedEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The position is looked up when the runnable runs, so rows inserted or removed
                // during the delay are accounted for.
                final int pos = mFeedFragmentAdapter.deleteItemFeed(event.getItemId());
                if(pos >= 0) {
                    mAnimationAdapter.notifyItemRemoved(pos);
                }
            }
        }, 400);
        // The sticky event is removed at once, before the delayed removal runs.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(final ItemRequestDeletedEvent event) {
        // Data and list change together, 400 ms later.
        if(mFeedFragmentAdapter.getItemRequestFeedPosition(event.getItemRequestId()) >= 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The position is looked up again inside the runnable, since the list can
                    // change during the delay.
                    final int pos = mFeedFragmentAdapter.deleteItemRequestFeed(event.getItemRequestId());
                    if(pos >= 0) {
                        mAnimationAdapter.notifyItemRemoved(pos);
                    }
                }
            }, 400);

            // When no row matches, the sticky event is left in place.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void onNewItemPublished(FeedEntity feed, String city) {
        // Inserts only when the post's city equals the selected city and a page is loaded; a
        // cleared page, with its null entity list, gets nothing.
        if(mCitySelected != null && mCitySelected.equals(city) && mFeedFragmentAdapter.getFeedEntities() != null) {
            mFeedsRecyclerView.scrollToPosition(0);
            feed.setUser(UserService.getInstance(getActivity()).getLocalUserInfo());
            // After scrolling to the top, the local user is set as author, and the adapter's first
            // feed position is notified as inserted.
            mFeedFragmentAdapter.addNewFeedAtBeginning(feed);
            mAnimationAdapter.notifyItemInserted(mFeedFragmentAdapter.getFirstFeedPosition());
        }
    }

    public void onNewItemRequestPublished(FeedEntity feed, String city) {
        // Same insertion as onNewItemPublished, for a newly published item request.
        if(mCitySelected != null && mCitySelected.equals(city) && mFeedFragmentAdapter.getFeedEntities() != null) {
            mFeedsRecyclerView.scrollToPosition(0);
            feed.setUser(UserService.getInstance(getActivity()).getLocalUserInfo());
            mFeedFragmentAdapter.addNewFeedAtBeginning(feed);
            mAnimationAdapter.notifyItemInserted(mFeedFragmentAdapter.getFirstFeedPosition());
        }
    }

    /**
     * 将我的items绑定到选择列表
     */
    private void bindMyItems() {
        // The adapter is created once and cleared on later calls, so each dialog lists the current
        // mItemList. Row 0 is the add-new-item entry and item rows follow in list order; a null
        // list leaves only row 0.
        if(mMyItemsAdapter == null) {
            mMyItemsAdapter = new MaterialSimpleListAdapter(getActivity());
        } else {
            mMyItemsAdapter.clear();
        }

        mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content(R.string.add_new_item)
                .build());

        if(mItemList != null) {
            for(int i=0; i<mItemList.size(); i++) {
                mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(getActivity())
                        .content(mItemList.get(i).getTitle())
                        .build());
            }
        }
    }

    /**
     * 添加当前用户到Request响应者
     * 需要判断是否已经响应过
     */
    private void addCurrentUserToItemRequestResponser() {
        // Assumes a non-null responder list and a logged-in local user.
        mCurrentUser = UserService.getInstance(getActivity()).getLocalUserInfo();
        List<UserInfo> responsers = mSelectedItemRequestToResponse.getResponseUserList();
        int responseUserCount = mSelectedItemRequestToResponse.getResponseUserCount();

        // Example: responders [A, B, me] with count 3 become [me, A, B] with count 3, while [A, B]
        // with count 2 become [me, A, B] with count 3. The count comes from getResponseUserCount,
        // not from the list size.
        int foundPos = -1;
        for(int i=0; i<responsers.size(); i++) {
            if(responsers.get(i).getUserId().equals(mCurrentUser.getUserId())) {
                foundPos = i;
                break;
            }
        }

        if(foundPos >= 0) {
            responsers.remove(foundPos);
        } else {
            responseUserCount ++;
        }

        // The current user goes first whether or not they had answered before.
        responsers.add(0, mCurrentUser);

        mSelectedItemRequestToResponse.setResponseUserCount(responseUserCount);
        mAnimationAdapter.notifyItemChanged(mSelectedItemRequestPosition);
    }

    /**
     * Click handler for feed rows. Overrides that only call super keep the base behavior. The
     * others handle tips dismissal, answering a request, changing location, publishing and banners
     * here.
     */
    class FeedClickListener extends FeedAdapter.DefaultFeedClickListener {

        public FeedClickListener(Context context) {
            super(context);
        }

        @Override
        public void onClickFeedCommentItemRequest(int position, ItemRequest itemRequest) {
            super.onClickFeedCommentItemRequest(position, itemRequest);
        }

        @Override
        public void onClickFeedCommentItemPub(int position, SelectableRoundedImageView imageView, ItemInfo itemInfo) {
            super.onClickFeedCommentItemPub(position, imageView, itemInfo);
        }

        @Override
        public void onClickTipsReaded() {
            // A negative position means no tips row is shown. The read flag is set on the adapter
            // before the removal is notified, and the preference is stored through SPUtils on a
            // ThreadPool thread.
            int position = mFeedFragmentAdapter.getFeedTipsPosition();
            if(position >= 0) {
                mFeedFragmentAdapter.setHasFeedTipsReaded(true);
                mAnimationAdapter.notifyItemRemoved(position);
                ThreadPool.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        SPUtils.put(getActivity(), "sp_file_name_local_user_info", "sp_key_feed_tips_readed", true);
                    }
                });
            }
        }

        @Override
        public void onClickFeedItemPub(int position, SelectableRoundedImageView imageView, ItemInfo itemInfo) {
            super.onClickFeedItemPub(position, imageView, itemInfo);
        }

        @Override
        public void onClickFeedItemRequest(int position, ItemRequest itemRequest) {
            super.onClickFeedItemRequest(position, itemRequest);
        }

        @Override
        public void onClickRequestResponsers(int position, ItemRequest itemRequest) {
            super.onClickRequestResponsers(position, itemRequest);
        }

        @Override
        public void onCLickUserAvatar(int position, Long userId, String userNickname) {
            super.onCLickUserAvatar(position, userId, userNickname);
        }

        @Override
        public void onClickFeedItemRequestIHave(int position, FeedEntity requestFeed, ItemRequest itemRequest) {
            // Answering needs a logged-in user; otherwise LoginActivity opens and nothing is
            // stored. The position and request are saved first because LoadOwnerItemsTask, the
            // dialogs and onActivityResult read them later.
            if(UserService.getInstance(getActivity()).isLogin()) {
                mSelectedItemRequestPosition = position;
                mSelectedItemRequestToResponse = itemRequest;
                new LoadOwnerItemsTask().execute();
            } else {
                //跳转到登录界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onClickChangeLocation() {
            // Opens the city dropdown as if the spinner were tapped.
            mSpinnerCitySelect.performClick();
        }

        @Override
        public void onClickPubItemOrRequest() {
            // The floating publish menu is opened only when the host is MainActivity; with any
            // other host nothing happens.
            if(getActivity() instanceof  MainActivity) {
                ((MainActivity)getActivity()).showFloatingActionMenu();
            }
        }

        @Override
        public void onClickBannerElement(BannerInfo.ElementType elementType, Long bannerElementId, int y, int height) {
            // Special elements open a special collection, and OnlineActivity elements open an
            // online activity page, both with the tapped element's y and height. Other element
            // types do nothing.
            if(elementType.equals(BannerInfo.ElementType.Special)) {
                SpecialCollectionActivity.startWithAnim(getActivity(), bannerElementId, y, height);
            } else if (elementType.equals(BannerInfo.ElementType.OnlineActivity)){
                OnlineDetailActivity.startWithAnim(getActivity(), bannerElementId, y, height);
            }

        }
    }

    /**
     * Adds mSelectedItemToResponse to mSelectedItemRequestToResponse on the server, then fetches
     * the updated request. Both are read from fields, so the task is executed with no arguments.
     */
    private class ResponseItemRequestTask extends AsyncTask<Long, Void, ItemRequestDetailResponse> {

        private Dialog loadingDialog;
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.loading_response_to_item_request), false);
        }

        @Override
        protected ItemRequestDetailResponse doInBackground(Long... longs) {
            ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
            ItemRequestApiService itemRequestApiService = apiServiceManager.getApiService(ItemRequestApiService.class);
            ItemRequestDetailResponse itemRequestDetail = null;
            try {
                BasicResponse basicResponse = itemRequestApiService.addItem4Request(mSelectedItemRequestToResponse.getId(), mSelectedItemToResponse.getItemId());
                itemRequestDetail = itemRequestApiService.getItemRequestDetail(mSelectedItemRequestToResponse.getId());
                // code and error come from the add call, not from the detail fetch.
                code = basicResponse.getCode();
                error = basicResponse.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                // On a client exception, the result is null and code and error come from the
                // exception.
                code = e.getCode();
                error = e.getError();
                itemRequestDetail = null;
            }
            return itemRequestDetail;
        }

        @Override
        protected void onPostExecute(ItemRequestDetailResponse itemRequestDetailResponse) {
            loadingDialog.dismiss();
            // On 200, an ItemRequestChangedEvent carrying the fetched request updates the matching
            // feed row through onEvent. Success or not, the request details page opens.
            if(code == 200) {
                //刷新feeds request的响应数量
                ItemRequestChangedEvent event = new ItemRequestChangedEvent();
                event.setItemRequest(itemRequestDetailResponse.getItemRequest());
                EventBus.getDefault().post(event);
                UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.text_thanks_for_sharing));

                //跳转到request详情
                RequestBorrowDetailActivity.start(getActivity(), mSelectedItemRequestToResponse, 1, true);
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);

                //跳转到request详情
                RequestBorrowDetailActivity.start(getActivity(), mSelectedItemRequestToResponse, 1, true);
            }
        }
    }

    private class LoadOwnerItemsTask extends AsyncTask<Void, Void, OwnerItemsResponse> {

        private Dialog loadingDialog;
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.load_my_items), false);
        }

        @Override
        protected OwnerItemsResponse doInBackground(Void... voids) {
            // Fetches the user's detail to learn the item count, then asks for that many items
            // from offset 0, so one call returns all of them. For example, an item count of 7
            // gives getOwnerItems(id, 0, 7).
            try {
                Long localUserId = UserService.getInstance(getActivity()).getLocalUserInfo().getUserId();
                UserDetailResponse userDetailResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).getUserDetail(localUserId);
                OwnerItemsResponse ownerItemResponse = ApiServiceManager.getInstance().getApiService(ItemApiService.class).getOwnerItems(localUserId, 0, userDetailResponse.getUserInfo().getItemCount());
                code = ownerItemResponse.getCode();
                error = ownerItemResponse.getError();
                return ownerItemResponse;
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(OwnerItemsResponse ownerItemsResponse) {
            loadingDialog.dismiss();
            // On 200, the list is stored, bindMyItems turns it into dialog rows, and the dialog
            // opens. The order matters because each step reads the previous step's result.
            if(code == 200) {
                mItemList = ownerItemsResponse.getItemInfoList();
                bindMyItems();
                showChooseItemDialog();
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Fetches the page after mNextCursor for the selected city and type and appends it to the
     * loaded feeds.
     */
    private class LoadMoreFeedsTask extends AsyncTask<Integer, Integer, CityTimelineResponse> {

        private int code;
        private String error;

        @Override
        protected CityTimelineResponse doInBackground(Integer... params) {
            mIsLoading = true;
            // The cursor is copied at the start; the shared field changes only in onPostExecute.
            Long nextCursor = mNextCursor;

            CityTimelineResponse cityTimelineResponse = null;
            try {
                //若选择的城市为自己现实的城市，使用已存在的经纬度信息
                if(mCitySelected.equals(mCurrentCity)) {
                    cityTimelineResponse = FeedService.getInstance().getTimelineForCity(mLng, mLat, mSelectedContentType, nextCursor, PAGE_SIZE);
                } else {
                    // Any city value other than the located city, including the row-1 literal,
                    // goes to getTimelineForSelectProvince as is, without coordinates.
                    cityTimelineResponse = FeedService.getInstance().getTimelineForSelectProvince(mCitySelected, mSelectedContentType, nextCursor, PAGE_SIZE);
                }
                code = cityTimelineResponse.getCode();
                error = cityTimelineResponse.getError();
            } catch (JSClientException e) {
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
                cityTimelineResponse = null;
            }

            return cityTimelineResponse;
        }

        @Override
        protected void onPostExecute(CityTimelineResponse cityTimelineResponse) {
            super.onPostExecute(cityTimelineResponse);
            mIsLoading = false;

            // The page was cleared while this page loaded, so the first page is loaded instead.
            // actionType is kept, so a pending re-locate still loads on its LocationEvent.
            if(mFeedFragmentAdapter.getFeedEntities() == null) {
                InitData();
                return;
            }
            // Past this point the result is applied to the loaded page, so the state becomes
            // FINISHED.
            actionType = ACTION_TYPE_FINISHED;

            if(code == 200) {
                // A null next cursor turns off hasMore and so ends paging.
                mNextCursor = cityTimelineResponse.getNextCursor();
                mFeedFragmentAdapter.setHasMore(mNextCursor != null);

                //填充附近的story
                mFeedFragmentAdapter.getFeedEntities().addAll(cityTimelineResponse.getFeedList());
                // Rows are appended to the adapter's existing list, and the whole list is redrawn
                // through the recycler view's adapter, which is the animation wrapper.
                mFeedsRecyclerView.getAdapter().notifyDataSetChanged();
            }  else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Loads the first page of the selected city, with nearby owners for the header, feeds and
     * banner elements, replacing whatever was shown.
     */
    private class InitNearbyOwnerFeedsAndBannerTask extends AsyncTask<Integer, Integer, CityTimelineResponse> {

        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the page and shows the loading animation before the request starts.
            clearPageAndShowLoadingAnimation();
        }

        @Override
        protected CityTimelineResponse doInBackground(Integer... params) {
            mIsLoading = true;
            // A first page starts from cursor 0 regardless of mNextCursor.
            long nextCursor = 0L;
            CityTimelineResponse cityTimelineResponse = null;
            try {
                //若选择的城市为自己现实的城市，使用已存在的经纬度信息
                if(mCitySelected.equals(mCurrentCity)) {
                    cityTimelineResponse = FeedService.getInstance().getTimelineForCity(mLng, mLat, mSelectedContentType, nextCursor, PAGE_SIZE);
                } else {
                    cityTimelineResponse = FeedService.getInstance().getTimelineForSelectProvince(mCitySelected, mSelectedContentType, nextCursor, PAGE_SIZE);
                }
                code = cityTimelineResponse.getCode();
                error = cityTimelineResponse.getError();
            } catch (JSClientException e) {
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
                cityTimelineResponse = null;
            }

            return cityTimelineResponse;
        }

        @Override
        protected void onPostExecute(CityTimelineResponse cityTimelineResponse) {
            super.onPostExecute(cityTimelineResponse);
            // The loading state, indicator and error view are reset before the code is checked, so
            // a failed load also ends loading and lets new requests start.
            actionType = ACTION_TYPE_FINISHED;
            mLoadingHelper.stopLoadingOrRefresh();
            mViewErrorGetLocation.setVisibility(View.GONE);
            mIsLoading = false;

            if(code == 200) {
                //填充附近的房东和story
                mFeedFragmentAdapter.mNearByOwnerList = cityTimelineResponse.getUserList();
                // The header row shows only when at least one nearby owner came back.
                if(mFeedFragmentAdapter.getNearbyOwnerCount() > 0) {
                    mFeedFragmentAdapter.setHasHeaderView(true);
                } else {
                    mFeedFragmentAdapter.setHasHeaderView(false);
                }
                mNextCursor = cityTimelineResponse.getNextCursor();
                mFeedFragmentAdapter.setHasMore(mNextCursor != null);
                mFeedFragmentAdapter.setFeedEntities(cityTimelineResponse.getFeedList());
                mFeedFragmentAdapter.setBannerElementList(cityTimelineResponse.getElementList());
                // Example: 12 feeds is below 30*2/3 = 20, so the change-location row shows; 25
                // feeds hides it.
                if(mFeedFragmentAdapter.getFeedCount() < PAGE_SIZE*2/3) {
                    mFeedFragmentAdapter.setShowChangeLocation(true);
                } else {
                    mFeedFragmentAdapter.setShowChangeLocation(false);
                }
                mAnimationAdapter.notifyDataSetChanged();
            }  else if(isAdded()){
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }

        }
    }

    /**
     * Feed adapter that adds a header row listing nearby owners. mNearByOwnerList is set directly
     * by the first-page task, and the header's grid adapter is rebuilt on each bind.
     */
    public class FeedFragmentAdapter extends FeedAdapter {

        List<UserInfo> mNearByOwnerList;

        public int getNearbyOwnerCount() {
            return mNearByOwnerList != null ? mNearByOwnerList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder() {
            View headerView = mInflater.inflate(R.layout.list_item_feed_header, mFeedsRecyclerView, false);
            return new HeaderViewHolder(headerView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The width is count*40 dp plus (count - 1)*8 dp of gaps, with one column per cell, so
            // all cells sit in one row. For example, 5 cells give 232 dp.
            final NearbyOwnerAdapter nearbyOwnerAdapter = new NearbyOwnerAdapter(mNearByOwnerList);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.mGvNearbyOwner.getLayoutParams().width = ScreenUtils.dp2px(nearbyOwnerAdapter.getCount()*NearbyOwnerAdapter.SIZE_AVATAR + (nearbyOwnerAdapter.getCount()-1)*NearbyOwnerAdapter.SIZE_MARGIN);
            headerViewHolder.mGvNearbyOwner.setNumColumns(nearbyOwnerAdapter.getCount());
            headerViewHolder.mGvNearbyOwner.setAdapter(nearbyOwnerAdapter);
            headerViewHolder.mGvNearbyOwner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The last cell is the more button and opens the nearby owner list. Other
                    // cells open the tapped user's page, or the user's own detail page when it is
                    // the local user.
                    int itemViewType = nearbyOwnerAdapter.getItemViewType(position);
                    if(itemViewType == NearbyOwnerAdapter.VIEW_TYPE_USER_AVATAR) {
                        UserInfo userInfo = (UserInfo) nearbyOwnerAdapter.getItem(position);
                        //跳转到用户详情
                        if(UserService.getInstance(getActivity()).isSelf(userInfo.getUserId())) {
                            MyDetailActivity.show(getActivity(), 0);
                        } else {
                            UserDetailActivity.show(getActivity(), userInfo.getUserId(), userInfo.getNickname());
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), NearbyOwnerActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Tapping the header outside the grid also opens the nearby owner list.
            headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NearbyOwnerActivity.class);
                    startActivity(intent);
                }
            });
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.gv_nearby_owner) GridView mGvNearbyOwner;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // Injection in the constructor sets mGvNearbyOwner before any bind reads it.
                ButterKnife.inject(this, itemView);
            }
        }
    }

    /**
     * Grid adapter for the header. It shows as many owners as fit in one screen-wide row, with the
     * last cell replaced by a more button.
     */
    public class NearbyOwnerAdapter extends BaseAdapter {

        public static final int SIZE_AVATAR = 40;
        public static final int SIZE_PADDING = 16;
        public static final int SIZE_MARGIN = 8;
        public static final int VIEW_TYPE_USER_AVATAR = 0;
        public static final int VIEW_TYPE_MORE = 1;

        private int mMaxCount;
        private List<UserInfo> mNearbyOwnerList;

        public NearbyOwnerAdapter(List<UserInfo> nearbyOwnerList) {
            this.mNearbyOwnerList = nearbyOwnerList;
            // Cells that fit: the screen width minus 24 dp, divided by one 48 dp cell. For
            // example, at a density of 3 on a 1080 px screen: (1080 - 72) / 144 = 7.
            mMaxCount = (ScreenUtils.getScreenWidthAsPx() - ScreenUtils.dp2px(SIZE_PADDING + SIZE_MARGIN)) /ScreenUtils.dp2px(SIZE_AVATAR + SIZE_MARGIN);
        }

        @Override
        public int getCount() {
            // The visible count is the smaller of the owner count and the cells that fit. With 10
            // owners and room for 7, cells 0 to 5 show avatars and cell 6 is the more button.
            return Math.min(getNearbyOwnerCount(), mMaxCount);
        }

        public int getNearbyOwnerCount() {
            return mNearbyOwnerList != null ? mNearbyOwnerList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the owner even for the more cell; the click handler checks the view type
            // before using it.
            return mNearbyOwnerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);

            // Avatar cells are 40 dp round image views, with the corner radius set to the full
            // size. Picasso fills them with the avatar thumbnail and shows a profile placeholder
            // while it loads.
            if(itemViewType == VIEW_TYPE_USER_AVATAR) {
                if(convertView == null) {
                    convertView = new RoundedImageView(getActivity());
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.dp2px(SIZE_AVATAR), ScreenUtils.dp2px(SIZE_AVATAR)));
                    ((RoundedImageView)convertView).setCornerRadius((float) ScreenUtils.dp2px(SIZE_AVATAR));
                    ((RoundedImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                }

                Picasso.with(getActivity())
                        .load(ImageHelper.getUserAvatarThumb(mNearbyOwnerList.get(position).getAvatar()))
                        .placeholder(R.drawable.ic_pic_profile)
                        .fit()
                        .into((RoundedImageView) convertView);
            } else {
                // The more cell is a plain 40 dp image view showing the more-owners button.
                if(convertView == null) {
                    convertView = new ImageView(getActivity());
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.dp2px(SIZE_AVATAR), ScreenUtils.dp2px(SIZE_AVATAR)));
                    ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                ((ImageView)convertView).setImageResource(R.drawable.btn_moreowner);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The last visible cell is the more button, whatever the owner count.
            if(position == getCount()-1) {
                return VIEW_TYPE_MORE;
            }
            return VIEW_TYPE_USER_AVATAR;
        }


    }
}
