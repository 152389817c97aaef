/*
 * Shows one standard tag: a header with its name, description and cover image over a paged,
 * animated item list. The screen also offers pull-to-refresh, loading more on scroll, and an add
 * button that opens publishing. onCreate binds the views, takes the tag name from the intent,
 * configures the list, then requests a location and the first page. LoadDataTask fetches pages by
 * cursor; its onPostExecute fills the header once, appends items, and updates the cursor and the
 * has-more flag. EventBus events bring item changes and the current location into the adapter.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.adapter.ItemAdapter;
import com.zalbera.isharent.animator.FadeInDownAnimator;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.StandardTagApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.StandardTagDetailResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class STagActivity extends BaseActivity {
    private static final String TAG = "STagActivity";
    /**
     * Intent extra key for the tag name; without it the screen falls back to a fixed default name.
     */
    public static final String PARAM_STAG_NAME = "stag_name";
    /**
     * Request code matched in onActivityResult when the publish screen returns.
     */
    private static final int REQUEST_CODE_ADD_ITEM = 1006;

    @InjectView(R.id.img_stag_cover)
    ImageView mHeaderImageView;
    @InjectView(R.id.text_stag_name)
    TextView mTextStagName;
    @InjectView(R.id.text_stag_desc)
    TextView mTextStagDesc;
    @InjectView(R.id.recyclerview_items)
    RecyclerView mRecyclerViewItems;
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.layout_stag_header_container)
    View mHeaderContainer;
    @InjectView(R.id.img_gray_mask)
    View mGrayMask;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Number of items requested per page; a page shorter than this ends paging.
     */
    private static final Integer PAGE_SIZE = 20;
    /**
     * "*" is the cursor sent for the first page and for refreshes; each successful response
     * replaces it with the next cursor mark.
     */
    private String mNextCursor = "*";
    private boolean mHasMore = true;
    private List<ItemInfo> mItems = new ArrayList<>();
    private ItemAdapter mAdapter = new ItemAdapter();
    private AnimationAdapter mAnimationAdapter = null;
    /**
     * Set in onPreExecute and cleared in onPostExecute. requestData starts no task while it is
     * true, so repeated scroll callbacks cannot stack requests.
     */
    private boolean mIsLoading = false;
    /**
     * Last alpha applied to the action bar background, from 0 to 1; it is re-applied only when it
     * changes.
     */
    private float mActionBarAlpha = 0.0f;
    /**
     * Height in px of the blank header row, set when that row is built; parallaxScroll divides by
     * it.
     */
    private int mPaddingHeight;
    private int mBackBgHeight;
    /**
     * Becomes true after the first successful response fills the header, so later pages and
     * refreshes leave the header alone.
     */
    private boolean mInitialized = false;
    private JSLoadingHelper mLoadingHelper;
    private String mSTagName;
    private String mSTagDesc;

    // location
    private double lon;
    /**
     * Latest coordinates from LocationEvent; they are also passed on to the adapter.
     */
    private double lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stag);
        ButterKnife.inject(this);
        // The tag name is read from the intent, on a fresh start and on recreation alike.
        if(getIntent() != null){
            Bundle extras = getIntent().getExtras();
            if(extras != null && extras.containsKey(PARAM_STAG_NAME)){
                mSTagName = extras.getString(PARAM_STAG_NAME);
            }
        }
        // Falls back to a fixed name when the intent carries none.
        if(mSTagName == null){
            mSTagName = "电玩";
        }
        // initView must run before requestData, because LoadDataTask uses mLoadingHelper and
        // mAnimationAdapter, which are created there.
        initView();
        requestLocation();
        requestData();
    }

    @OnClick(R.id.fab_add)
    public void onAddBtnClick(){
        // 跳转到发布页面
        if (UserService.getInstance(this).isLogin()) {
            Intent intent = new Intent(this, PublishItemActivity.class);
            // The current tag name is handed to the publish screen as its default tag.
            intent.putExtra("add_default_tag", mSTagName);
            startActivityForResult(intent, REQUEST_CODE_ADD_ITEM);
        } else {
            // 跳转到登陆界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 返回结果正确
        if (resultCode == RESULT_OK) {
            // 处理页面请求结果
            switch (requestCode) {
                case REQUEST_CODE_ADD_ITEM:
                    ItemInfo itemInfo = (ItemInfo) data.getExtras().getSerializable("item_info");
                    // The new item goes to the front of mItems, and the wrapper adapter is told of
                    // an insert at position 1.
                    mItems.add(0, itemInfo);
                    mAnimationAdapter.notifyItemInserted(1);
                    break;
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

    private void requestLocation() {
        LocationService.getInstance().asyncRequestLocationUpdate(this);
    }

    private void requestData() {
        // Does nothing while a load is running; with no argument the task keeps loadType 0 and
        // continues from mNextCursor.
        if(!mIsLoading) {
            new LoadDataTask().execute();
        }
    }

    private void requestData(int loadRefresh) {
        if (!mIsLoading) {
            // Whatever loadRefresh holds, the task runs with 1, so it restarts from the "*" cursor
            // and clears the old items on success.
            new LoadDataTask().execute(1);
        }
    }

    /**
     * Called only after a successful refresh and just before the new first page is appended, so
     * the old items stay on screen until then.
     */
    private void resetData() {
        mItems.clear();
        mNextCursor = "*";
        mHasMore = true;
        mAnimationAdapter.setStartPosition(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the latest sticky events at once, so a location or item
        // change posted earlier reaches this screen when it starts.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no events reach the activity once it has stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(ItemChangedEvent event) {
        // Only positions above 0 are updated; a lookup result of 0 or less leaves the list
        // untouched.
        int pos = mAdapter.getPositionByItemId(event.getItemInfo().getItemId());
        if (pos > 0) {
            mAdapter.setItemInfoAt(pos, event.getItemInfo());
            // Notifies through the RecyclerView's adapter, which is the animation wrapper set in
            // initView.
            mRecyclerViewItems.getAdapter().notifyItemChanged(pos);
        }
    }

    public void onEventMainThread(LocationEvent event) {
        lon = event.getLongitude();
        lat = event.getLatitude();
        mAdapter.setCurrentLocation(lon, lat);
    }

    public void onEventMainThread(LocationErrorEvent event) {
    }

    private void initView() {
        // 设置标题
        setTitle("#" + mSTagName);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        // The action bar starts transparent with its title hidden; parallaxScroll reveals both as
        // the list scrolls.
        setActionBarBgAlpha(0);
        setTitleVisibility(View.INVISIBLE);
        mRecyclerViewItems.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new OnItemClickListener());
        // The list shows mAdapter through AnimationAdapter, so data goes to mAdapter while
        // notifications go to the wrapper.
        mAnimationAdapter = new AnimationAdapter(mAdapter);
        mAnimationAdapter.setAnimationResourceId(R.anim.rv_item_info_slidein_and_rotate_anim);
        mAnimationAdapter.setInterpolator(new DecelerateInterpolator());
        mRecyclerViewItems.setAdapter(mAnimationAdapter);
        FadeInDownAnimator anim = new FadeInDownAnimator();
        anim.setAddDuration(500);
        anim.setRemoveDuration(500);
        mRecyclerViewItems.setItemAnimator(anim);
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mRecyclerViewItems.addOnScrollListener(new OnScrollListener());
        // Uses both the refresh layout and the loading image; LoadDataTask shows and stops the
        // loading state through it.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
    }

    // 构建用来填补封面背景高度的占位View
    private View createEmptyHeaderView() {
        View view = new FrameLayout(this);
        // 计算内容首项padding
        mPaddingHeight = ScreenUtils.dp2px(204f);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mPaddingHeight));
        return view;
    }

    class OnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Running sum in px of vertical scrolling since the listener was added.
         */
        int deltaY = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            deltaY += dy;
            parallaxScroll(dy);
            pullUpToLoadMore(dy);
        }

        // 处理视差滚动效果
        public void parallaxScroll(int dy){
            // 随内容而滚动
            float alpha = Math.min(1, Math.max((float) deltaY / mPaddingHeight, 0));
            if (alpha != mActionBarAlpha) {
                mActionBarAlpha = alpha;
                setActionBarBgAlpha(mActionBarAlpha);
                if(alpha >= 1){
                    setTitleVisibility(View.VISIBLE);
                }else{
                    setTitleVisibility(View.INVISIBLE);
                }
            }
            // The header scrolls at 0.8 of the list's offset, so it lags behind the list; a deltaY
            // of 200 moves it 160 px.
            mHeaderContainer.scrollTo(0, (int) (deltaY * 0.8));
        }

        // 处理上拉加载更多
        public void pullUpToLoadMore(int dy){
            // 上拉到最低端时加载更多内容
            if(mHasMore) {
                int lastVisibleItem = ((LinearLayoutManager)mRecyclerViewItems.getLayoutManager()).findLastVisibleItemPosition();
                int totalItem = mRecyclerViewItems.getLayoutManager().getItemCount();
                // Loads more only on a downward scroll (dy > 0) when the last visible position is
                // the last adapter position; requestData drops the call if a load is already
                // running.
                if (dy > 0 && lastVisibleItem >= totalItem - 1) {
                    requestData();
                }
            }
        }
    }

    class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A refresh asks for the location again and reloads from the first cursor.
            requestLocation();
            requestData(1);
        }
    }

    class OnItemClickListener implements ItemAdapter.OnItemClickListener {
        @Override
        public void onItemClick(ItemInfo itemInfo, Bitmap bitmap, int startX, int startY, int startWidth, int startHeight) {
            // 跳转到详情页
            ItemDetailActivity.startWithAnim(STagActivity.this, itemInfo.getItemId(),
                    itemInfo.getTitle(), itemInfo.getDeposit(), itemInfo.getGallery(),
                    bitmap, startX, startY, startWidth, startHeight, 0, false);
        }
    }

    class LoadDataTask extends AsyncTask<Integer, Integer, StandardTagDetailResponse> {
        private int code;
        private String error;
        /**
         * 0 for the next page and 1 for a refresh; it is set from the first execute argument in
         * doInBackground and read again in onPostExecute.
         */
        private int loadType = 0;

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            // Runs on the UI thread before the request and marks the load as busy.
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected StandardTagDetailResponse doInBackground(Integer... integers) {
            // 检查加载数据类型
            if (integers != null && integers.length > 0) {
                loadType = integers[0];
            }
            // The cursor is read once here; a refresh sends "*", while mNextCursor itself is
            // replaced only on success.
            String cursor = mNextCursor;
            // 如果为刷新请求，则替换游标为*
            if (loadType == 1) {
                cursor = "*";
            }
            StandardTagDetailResponse response = null;
            StandardTagApiService api = ApiServiceManager.getInstance().getApiService(StandardTagApiService.class);
            try {
                response = api.getStandardTagDetail(mSTagName, PAGE_SIZE, cursor);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                // On failure the response stays null, and onPostExecute decides on the stored
                // code.
                Log.e(TAG, "API连接异常:" + e.getError(), e);
                code = e.getCode();
                error = e.getError();
            }

            return response;
        }

        @Override
        protected void onPostExecute(StandardTagDetailResponse response) {
            // 停止动画和刷新
            mLoadingHelper.stopLoadingOrRefresh();
            mIsLoading = false;
            // Only a 200 code changes any data; on a refresh the old items are cleared here, after
            // the new page has arrived.
            if (code == 200) {
                if (loadType == 1) {
                    resetData();
                }
                // The header and its blank spacer row are set up on the first success only, and
                // the server's tag name replaces the one from the intent.
                if (!mInitialized) {
                    mSTagName = response.getStandardTag().getName();
                    mSTagDesc = response.getStandardTag().getDescription();
                    // 填充内容
                    mTextStagName.setText(mSTagName);
                    mTextStagDesc.setText(mSTagDesc);
                    // 加载图片
                    Picasso.with(STagActivity.this)
                            .load(response.getStandardTag().getHeaderImageUrl())
                            .into(mHeaderImageView);

                    // 设置内容首项
                    mAdapter.setHeaderView(createEmptyHeaderView());
                    mInitialized = true;
                }
                // A null item list leaves the items, cursor and flags as they were.
                if (response.getItemList() != null) {
                    // 若返回结果数量不为空，则添加到项目列表，否则不做处理
                    if (response.getItemList().getItemList() != null) {
                        mItems.addAll(response.getItemList().getItemList());
                    }
                    // 若返回的结果数量小于PAGE_SIZE，表时没有更多了
                    mHasMore = (response.getItemList().isDone() ||
                            (response.getItemList().getItemList() == null ||
                                    response.getItemList().getItemList().size() < PAGE_SIZE)) ? false : true;
                    // Cursor for the next page; scrolling after a refresh continues from here.
                    mNextCursor = response.getItemList().getNextCursorMark();

                    // Hands the accumulated list to the adapter, then notifies the wrapper so
                    // every row rebinds.
                    mAdapter.setItems(mItems);
                    mAdapter.setHasMore(mHasMore);
                    mRecyclerViewItems.getAdapter().notifyDataSetChanged();
                }
            } else {
                UiNoticeUtils.notifyErrorInfo(STagActivity.this, error);
            }
        }
    }
}
