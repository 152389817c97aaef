/*
 * Shows the items offered in response to one item request, loading them from the server ten at a
 * time. onCreateView inflates and binds the layout, and initViews sets up the RecyclerView and
 * starts the first load. Scrolling to the end while more remain fetches the next page, using
 * mStartCursor, the id of the last loaded item. EventBus events, received between onStart and
 * onStop, and two tasks that add or remove an item on the server all update the list through
 * addAvailableItem and removeAvailableItem. These adjust the adapter's list and total, the host
 * activity's tab count and the cursor. The adapter ends the list with a footer row showing either
 * a loading view or a nothing view.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.NewItemForRequestEvent;
import com.zalbera.isharent.event.SelectedItemForRequestEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemRequestService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddItem4RequestResponse;
import com.zalbera.isharent.vo.AvailableItemsResponse;
import com.zalbera.isharent.vo.RemoveItem4RequestResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 有货（求借详情）
 */
public class AvailableFragment extends Fragment implements JSScrollLayout.CanScrollDownListener {

    /**
     * Page size sent with each request for available items.
     */
    private static final int SIZE_GET_AVAILABLE_ITEMS = 10;
    /**
     * Cursor value meaning "start from the first item". LoadAvailableItemsTask compares it with
     * equals, because the field is a boxed Long, to decide between replacing the list and
     * appending to it.
     */
    private static final Long DEFAULT_START_CURSOR = 0L;
    /**
     * Request code used when opening PublishItemActivity. onActivityResult only handles results
     * carrying this code.
     */
    private static final int REQUEST_CODE_PUBLISH_ITEM_FOR_REQUEST = 10000;
    private static final String PARAM_ITEM_REQUEST_ID = "item_request_id";
    private static final String PARAM_NEED_FIX_BOTTOM_PADDING = "need_fix_bottom_padding";

    @InjectView(R.id.rv_available)
    RecyclerView mRecyclerView;

    private LayoutInflater mInflater;
    private View mAvailableView;

    private AvailableAdapter mAvailableAdapter;
    /**
     * Id of the last item held in the adapter, sent as the start cursor for the next page. It
     * returns to DEFAULT_START_CURSOR when the list becomes empty.
     */
    private Long mStartCursor = DEFAULT_START_CURSOR;

    /**
     * Read from the arguments in onCreate. Every server call in this class passes it to identify
     * the request.
     */
    private Long mItemRequestId;
    private LinearLayoutManager mLayoutManager;
    private Dialog mProgressDialog;
    /**
     * Item waiting to be inserted at the top. It is set by a selection event or a publish result
     * and then read by addAvailableItem.
     */
    private ItemInfo mAddItemInfo;
    /**
     * When true, fixPaddingForBottomTip gives the root view bottom padding equal to the bottom bar
     * height.
     */
    private boolean mNeedFixBottomPadding;

    /**
     * Keeps loadData from starting a second task while one is in flight. Set true in loadData
     * before the task starts and false in onPostExecute.
     */
    private boolean mIsDataLoading = false;

    /**
     * Stores both values in the arguments Bundle so they survive fragment recreation.
     * itemRequestId must not be null, because putLong takes a primitive long and unboxing null
     * throws.
     */
    public static AvailableFragment newInstance(Long itemRequestId, boolean needFixBottomPadding) {
        AvailableFragment fragment = new AvailableFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_ITEM_REQUEST_ID, itemRequestId);
        args.putBoolean(PARAM_NEED_FIX_BOTTOM_PADDING, needFixBottomPadding);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that Android uses to recreate the fragment; the values arrive
     * through the arguments instead.
     */
    public AvailableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was not built through newInstance.
        // mItemRequestId then stays null.
        if (getArguments() != null) {
            this.mItemRequestId = getArguments().getLong(PARAM_ITEM_REQUEST_ID);
            this.mNeedFixBottomPadding = getArguments().getBoolean(PARAM_NEED_FIX_BOTTOM_PADDING);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means the onEventMainThread handlers
        // only run while the fragment is started. EventBus delivers them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the adapter's onCreateViewHolder can inflate rows with the same inflater.
        mInflater = inflater;
        mAvailableView = mInflater.inflate(R.layout.fragment_available, container, false);

        // Must run before initViews, which uses the injected mRecyclerView.
        ButterKnife.inject(this, mAvailableView);

        initViews();

        return mAvailableView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from PublishItemActivity is handled. The new item arrives as
        // the Serializable extra "item_info", and nothing happens if it is absent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PUBLISH_ITEM_FOR_REQUEST) {
                mAddItemInfo = (ItemInfo) data.getExtras().getSerializable("item_info");
                if (mAddItemInfo != null) {
                    // Reports the change to ItemRequestService by request id, then inserts the
                    // item locally.
                    ItemRequestService.getInstance().onItemRequestChanged(mItemRequestId);
                    addAvailableItem();
                    UiNoticeUtils.notifySuccessInfo(getActivity(),
                            getString(R.string.text_thanks_for_sharing));
                }
            }
        }
    }

    /**
     * Attaches a vertical layout manager and the adapter, adds load-more on scroll, applies
     * padding and fires the first load. mLayoutManager must be set before the scroll listener or
     * canScrollDown can read it.
     */
    private void initViews() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAvailableAdapter = new AvailableAdapter();
        mRecyclerView.setAdapter(mAvailableAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only once scrolling settles on the last row and mHasMore is
                // set. With 10 items plus the footer the count is 11, so reaching position 10
                // satisfies 10 >= 10. loadData ignores the call if a load is already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mAvailableAdapter.getItemCount();
                    if (lastVisibleItem >= currentItemCount - 1 && mAvailableAdapter.mHasMore) {
                        loadData();
                    }
                }
            }
        });

        fixPaddingForBottomTip();

        loadData();
    }

    /**
     * Called by the host once the item request is known, to update the padding flag and apply it.
     */
    public void onItemRequestLoaded(boolean needFixBottomPadding) {
        this.mNeedFixBottomPadding = needFixBottomPadding;

        fixPaddingForBottomTip();
    }

    public void fixPaddingForBottomTip() {
        // isAdded guards getResources, which needs the fragment attached. Padding is only ever
        // added here, never removed.
        if (mNeedFixBottomPadding && isAdded()) {
            mAvailableView.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.js_bottom_bar_height));
        }
    }

    @Override
    public boolean canScrollDown() {
        // Returns false when there is no adapter, no rows, or the first row sits at the top with
        // its top edge at or below 0. It returns true in every other case. For example, with the
        // first row partly scrolled off (top = -20) it returns true.
        return mAvailableAdapter == null || mAvailableAdapter.getItemCount() == 0 ||
                (mLayoutManager.findFirstVisibleItemPosition() == 0
                        && mLayoutManager.getChildAt(0).getTop() >= 0) ? false : true;
    }


    /**
     * Asks UserService whether userId belongs to the signed-in user. This decides the avatar
     * target and whether a row can be deleted.
     */
    private boolean isOwner(Long userId) {
        return UserService.getInstance(getActivity()).isSelf(userId);
    }

    private void loadData() {
        // The flag is set before the task starts and cleared in onPostExecute, so repeated scroll
        // stops cannot overlap requests for the same cursor.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadAvailableItemsTask().execute();
        }
    }

    /**
     * Formats available_count with the adapter's total and passes it to tab 1 of the host. Nothing
     * happens when the host is another activity or the fragment is detached.
     */
    private void updateAvailableItemCount() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof RequestBorrowDetailActivity) {
            ((RequestBorrowDetailActivity) activity)
                    .updateTabText(String.format(getString(R.string.available_count),
                                    mAvailableAdapter.mTotal),
                            1);
        }
    }

    /**
     * An existing item was picked. It is kept in mAddItemInfo and sent to the server, and
     * AddItem4RequestTask inserts it only if the server returns code 200.
     */
    public void onEventMainThread(SelectedItemForRequestEvent event) {
        mAddItemInfo = event.getSelectedItem();
        new AddItem4RequestTask().execute(mAddItemInfo.getItemId());
    }

    /**
     * The user chose to publish a new item for this request. The new item comes back through
     * onActivityResult.
     */
    public void onEventMainThread(NewItemForRequestEvent event) {
        Intent intent = new Intent(getActivity(), PublishItemActivity.class);
        intent.putExtra("item_request_id", mItemRequestId);
        startActivityForResult(intent, REQUEST_CODE_PUBLISH_ITEM_FOR_REQUEST);
    }

    /**
     * Replaces the edited item in place if it is in the list. The stored response time is copied
     * onto the new object so the date shown on the row does not change.
     */
    public void onEventMainThread(ItemChangedEvent event) {
        int position = mAvailableAdapter.getPositionByItemId(event.getItemInfo().getItemId());
        if (position >= 0) {
            ItemInfo changedItemInfo = event.getItemInfo();
            changedItemInfo.setResponseTime(mAvailableAdapter.mItemList.get(position)
                    .getResponseTime());
            mAvailableAdapter.mItemList.set(position, changedItemInfo);
            mRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * An item was deleted elsewhere. The service is told the request changed, and the item is
     * removed from the list if present.
     */
    public void onEventMainThread(ItemDeletedEvent event) {
        ItemRequestService.getInstance().onItemRequestChanged(mItemRequestId);
        removeAvailableItem(event.getItemId());
    }

    /**
     * Stamps the item with the current time, puts it first and increments the total. When it
     * becomes the only item, row 0 was the nothing footer: count stays 1 (1 item, no footer), so
     * that row is changed rather than inserted. Otherwise a row is inserted at 0.
     */
    private void addAvailableItem() {
        mAddItemInfo.setResponseTime(Calendar.getInstance().getTime());
        if (mAvailableAdapter.mItemList == null) {
            mAvailableAdapter.mItemList = new ArrayList<ItemInfo>();
        }
        mAvailableAdapter.mItemList.add(0, mAddItemInfo);
        mAvailableAdapter.mTotal++;
        if (mAvailableAdapter.getDataCount() == 1) {
            mAvailableAdapter.notifyItemChanged(0); // 从无到有
        } else {
            mAvailableAdapter.notifyItemInserted(0);
        }
        // Scrolls to the top so the new item is visible, then refreshes the tab count and the
        // cursor.
        mRecyclerView.smoothScrollToPosition(0);
        updateAvailableItemCount();
        updateStartCursor();
    }

    /**
     * Removes the item by id and decrements the total. If it was the last item and no more pages
     * exist, the count stays 1 because the nothing footer takes its place, so that row is changed
     * instead of removed. Unknown ids are ignored.
     */
    private void removeAvailableItem(Long itemId) {
        int position = mAvailableAdapter.getPositionByItemId(itemId);
        if (position >= 0) {
            mAvailableAdapter.mItemList.remove(position);
            mAvailableAdapter.mTotal--;
            if (mAvailableAdapter.getDataCount() == 0 && !mAvailableAdapter.mHasMore) {
                mAvailableAdapter.notifyItemChanged(position);
            } else {
                mAvailableAdapter.notifyItemRemoved(position);
            }
            updateAvailableItemCount();
            updateStartCursor();
        }
    }

    /**
     * Uses the id of the last held item as the cursor for the next page. An empty list resets it
     * to the default, so the next load replaces the list instead of appending.
     */
    private void updateStartCursor() {
        if (mAvailableAdapter.getDataCount() > 0) {
            mStartCursor = mAvailableAdapter.mItemList.get(mAvailableAdapter.getDataCount() - 1).getItemId();
        } else {
            mStartCursor = DEFAULT_START_CURSOR;
        }
    }

    /**
     * Removes one of the user's own items from this request. It shows a blocking dialog, calls the
     * server in the background and updates ItemRequestService with the returned request. On code
     * 200 it removes the row locally. itemId is saved in doInBackground for use in onPostExecute.
     */
    private class RemoveItem4RequestTask extends AsyncTask<Long, Void, RemoveItem4RequestResponse> {

        private int code;
        private String error;

        private Long itemId;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(getActivity(),
                    getString(R.string.deleting), false);
        }

        @Override
        protected RemoveItem4RequestResponse doInBackground(Long... param) {
            RemoveItem4RequestResponse response = null;
            ItemRequestApiService itemRequestApiService = ApiServiceManager.getInstance()
                    .getApiService(ItemRequestApiService.class);

            try {
                itemId = param[0];
                response = itemRequestApiService.removeItem4Request(mItemRequestId, itemId);
                ItemRequestService.getInstance().onItemRequestChanged(response.getItemRequest());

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
        protected void onPostExecute(RemoveItem4RequestResponse removeItem4RequestResponse) {
            // The dialog is dismissed before the isAdded check, so it is closed even when the
            // fragment has been detached.
            mProgressDialog.dismiss();
            if (!isAdded()) {
                return;
            }

            // Only code 200 counts as success. Any other code, including one taken from a
            // JSClientException, shows the error text.
            if (code == 200) {
                removeAvailableItem(itemId);
                UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.deleted));
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Adds an existing item to this request on the server, with no progress dialog. param[0] is
     * the item id. On success it inserts mAddItemInfo, which the selection event set before the
     * task started.
     */
    private class AddItem4RequestTask extends
            AsyncTask<Long, Void, AddItem4RequestResponse> {

        private int code;
        private String error;

        @Override
        protected AddItem4RequestResponse doInBackground(Long... param) {
            AddItem4RequestResponse response = null;
            ItemRequestApiService itemRequestApiService = ApiServiceManager.getInstance()
                    .getApiService(ItemRequestApiService.class);

            try {
                response = itemRequestApiService.addItem4Request(mItemRequestId, param[0]);
                ItemRequestService.getInstance().onItemRequestChanged(response.getItemRequest());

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
        protected void onPostExecute(AddItem4RequestResponse addItem4RequestResponse) {
            // Results that arrive after the fragment is detached are dropped, so no list update or
            // toast happens.
            if (!isAdded()) {
                return;
            }
            if (code == 200) {
                addAvailableItem();
                UiNoticeUtils.notifySuccessInfo(getActivity(),
                        getString(R.string.text_thanks_for_sharing));
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Fetches one page of up to SIZE_GET_AVAILABLE_ITEMS items after mStartCursor and merges it
     * into the adapter. Only loadData starts it.
     */
    private class LoadAvailableItemsTask extends
            AsyncTask<Void, Void, AvailableItemsResponse> {

        private int code;
        private String error;

        @Override
        protected AvailableItemsResponse doInBackground(Void... param) {
            AvailableItemsResponse response = null;

            ItemRequestApiService itemRequestApiService = ApiServiceManager.getInstance()
                    .getApiService(ItemRequestApiService.class);

            try {
                response = itemRequestApiService.getAvailableItems(mItemRequestId, mStartCursor,
                        SIZE_GET_AVAILABLE_ITEMS);

                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                // A client error leaves the response null. The error code and text are kept for
                // onPostExecute.
                e.printStackTrace();

                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(
                AvailableItemsResponse availableItemsResponse) {
            // Cleared before checking the result, so a failed load can be retried on the next
            // scroll.
            mIsDataLoading = false;

            if (code == 200) {
                List<ItemInfo> itemList = availableItemsResponse.getItemList();
                // The default cursor marks a first page or a reload after the list emptied, so the
                // page replaces the list. Later pages are appended.
                if (mStartCursor.equals(DEFAULT_START_CURSOR)) {
                    mAvailableAdapter.mItemList = itemList;
                } else {
                    mAvailableAdapter.mItemList.addAll(itemList);
                }
                mAvailableAdapter.mTotal = availableItemsResponse.getTotal();

                // More pages exist while fewer items are held than the server total. With total
                // 25, after two pages 20 < 25 keeps loading; after the third, 25 < 25 is false and
                // the footer switches to the nothing view.
                mAvailableAdapter.mHasMore =
                        (mAvailableAdapter.mItemList != null && mAvailableAdapter
                                .getDataCount() < mAvailableAdapter.mTotal) ? true : false;

                mAvailableAdapter.notifyDataSetChanged();

                // The cursor advances only on a non-empty page, so an empty page leaves it
                // unchanged.
                if (itemList != null && itemList.size() > 0) {
                    mStartCursor = itemList.get(itemList.size() - 1).getItemId();
                }

                // 更新可用个数
                updateAvailableItemCount();

            } else {
                // A failure only shows the error. The list, total and cursor stay as they were.
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Lists available items as data rows, followed by a footer row while more may load or when
     * there are no items. mTotal is the server's count, adjusted locally on add and remove.
     * mHasMore starts true, so nothing is shown until the first page arrives.
     */
    public class AvailableAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_AVAILABLE_ITEM = 0;
        private static final int VIEW_TYPE_FOOTER = 1;

        private int mTotal;
        private List<ItemInfo> mItemList;
        private boolean mHasMore = true;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                          int viewType) {
            RecyclerView.ViewHolder holder = null;
            View available;
            View footer;
            switch (viewType) {
                case VIEW_TYPE_AVAILABLE_ITEM:
                    // Uses the fragment's inflater kept in onCreateView. Rows are inflated without
                    // attaching them to the parent.
                    available = mInflater.inflate(R.layout.available_list_item, viewGroup,
                            false);
                    holder = new AvailableViewHolder(available);
                    break;
                case VIEW_TYPE_FOOTER:
                    footer = mInflater.inflate(R.layout.list_item_response_footer,
                            viewGroup, false);
                    holder = new FooterViewHolder(footer);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            switch (type) {
                case VIEW_TYPE_AVAILABLE_ITEM:
                    // Data rows come before the footer, so the adapter position is also the index
                    // into mItemList.
                    final ItemInfo itemInfo = mItemList.get(position);
                    final AvailableViewHolder availableViewHolder = (AvailableViewHolder) holder;

                    // Picasso loads the owner's avatar thumbnail, showing the profile placeholder
                    // until it arrives.
                    Picasso.with(getActivity())
                            .load(ImageHelper.getUserAvatarThumb(itemInfo.getOwner()
                                    .getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .into(availableViewHolder.mUserAvatarImageView);

                    availableViewHolder.mUserNickNameTextView.setText(itemInfo.getOwner()
                            .getNickname());
                    availableViewHolder.mDateTextView.setText(TimeUtils
                            .formatDate(itemInfo.getResponseTime()));
                    Picasso.with(getActivity())
                            .load(ImageHelper.getItemCoverThumb(itemInfo
                                    .getImageCover())).placeholder(R.drawable.ic_pic_ph)
                            .into(availableViewHolder.mImageCoverImageView);
                    availableViewHolder.mTitleTextView.setText(itemInfo.getTitle());

                    // The deposit is shown as a whole number: longValue drops any fraction before
                    // formatting with how_much_yuan.
                    availableViewHolder.mDepositValueTextView
                            .setText(String.format(
                                    getString(R.string.how_much_yuan),
                                    itemInfo.getDeposit().longValue()));

                    // 跳到物品详情页
                    availableViewHolder.mItemBasicContainerView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the cover has finished loading, its bitmap is saved in
                                    // memory under a key built from the item id. The key is passed
                                    // as image_cache_key only in that case.
                                    String cacheKey = null;
                                    if (availableViewHolder.mImageCoverImageView
                                            .getOriginalDrawable() != null) {
                                        Bitmap bitmap = BitmapUtils
                                                .drawableToBitmap(availableViewHolder
                                                        .mImageCoverImageView
                                                        .getOriginalDrawable());
                                        cacheKey = "cache_item_cover_"
                                                + itemInfo.getItemId();
                                        BitmapUtils.getInstance(getActivity())
                                                .saveToMemory(cacheKey, bitmap);
                                    }

                                    // Window position and layout size of the cover are passed as
                                    // x, y, width and height. Layout params width and height may
                                    // hold MATCH_PARENT or WRAP_CONTENT constants instead of pixel
                                    // sizes.
                                    int cor[] = new int[2];
                                    availableViewHolder.mImageCoverImageView
                                            .getLocationInWindow(cor);

                                    // Copies the gallery list into an array to pass it as a
                                    // String[] extra.
                                    String[] gallery = new String[itemInfo
                                            .getGallery().size()];
                                    for (int i = 0; i < itemInfo.getGallery()
                                            .size(); i++) {
                                        gallery[i] = itemInfo.getGallery().get(i);
                                    }

                                    Intent intent = new Intent(getActivity(),
                                            ItemDetailActivity.class);
                                    // Pass data object in the bundle and populate details
                                    // activity.
                                    intent.putExtra(
                                            "item_id",
                                            itemInfo.getItemId());
                                    intent.putExtra(
                                            "item_title",
                                            itemInfo.getTitle());
                                    intent.putExtra(
                                            "item_deposit",
                                            itemInfo.getDeposit());
                                    intent.putExtra(
                                            "item_gallery",
                                            gallery);

                                    intent.putExtra("x", cor[0]);
                                    intent.putExtra("y", cor[1]);
                                    intent.putExtra(
                                            "width",
                                            availableViewHolder.mImageCoverImageView
                                                    .getLayoutParams().width);
                                    intent.putExtra(
                                            "height",
                                            availableViewHolder.mImageCoverImageView
                                                    .getLayoutParams().height);

                                    if (cacheKey != null) {
                                        intent.putExtra("image_cache_key", cacheKey);
                                    }

                                    // Opens the detail screen without the default transition
                                    // animation.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    startActivity(intent);

                                }
                            });

                    // 跳到用户详情页
                    availableViewHolder.mUserAvatarImageView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The user's own avatar opens MyDetailActivity with 0. Another
                                    // user's avatar opens UserDetailActivity with that user's id
                                    // and nickname.
                                    if (isOwner(itemInfo.getUserId())) {
                                        MyDetailActivity.show(getActivity(), 0);
                                    } else {
                                        UserDetailActivity.show(getActivity(), itemInfo
                                                .getUserId(), itemInfo.getOwner()
                                                .getNickname());
                                    }
                                }
                            });

                    // Only the user's own rows get a row click that opens the operation list,
                    // where index 0 deletes the item through RemoveItem4RequestTask.
                    if (isOwner(itemInfo.getUserId())) {
                        // 我的可用，可以删除
                        availableViewHolder.itemView
                                .setOnClickListener(new View.OnClickListener() {
                                    private final static int COMMON_OPERATION_DELETE = 0;

                                    @Override
                                    public void onClick(View v) {
                                        new MaterialDialog.Builder(getActivity())
                                                .items(R.array.common_operation)
                                                .itemsCallback(
                                                        new MaterialDialog.ListCallback() {
                                                            @Override
                                                            public void onSelection(
                                                                    MaterialDialog dialog,
                                                                    View view, int which,
                                                                    CharSequence text) {
                                                                switch (which) {
                                                                    case COMMON_OPERATION_DELETE:
                                                                        new RemoveItem4RequestTask()
                                                                                .execute(
                                                                                        itemInfo
                                                                                                .getItemId());
                                                                        break;

                                                                }
                                                            }
                                                        }).show();

                                    }
                                });
                    } else {
                        // Holders are recycled, so the listener is cleared here; otherwise a row
                        // that once showed the user's own item could keep its delete menu.
                        availableViewHolder.itemView.setOnClickListener(null);
                    }
                    break;
                case VIEW_TYPE_FOOTER:
                    // Both views are hidden first, then one is shown: loading while more pages
                    // exist, nothing otherwise.
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.mLoadingView.setVisibility(View.GONE);
                    footerViewHolder.mNothingView.setVisibility(View.GONE);

                    if (mHasMore) {
                        footerViewHolder.mLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        footerViewHolder.mNothingView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Before the first load, mItemList is null and mHasMore is true, so 0 rows are shown.
            // Otherwise 10 items with more give 11 rows, 5 items with no more give 5, and 0 items
            // with no more give 1, the nothing footer.
            if (mItemList == null && mHasMore == true) {
                return 0;
            } else {
                int dataCount = getDataCount();
                // A footer row is added while more data may come or the list is empty
                return (mHasMore || dataCount == 0) ? dataCount + 1 : dataCount;
            }
        }

        public int getDataCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Show footer as the last row if there is more data or the list is empty.
            if (mHasMore || getDataCount() == 0) {
                // The getItemCount() > 0 check keeps the footer off an empty adapter. Only the
                // last row is the footer.
                if (getItemCount() > 0 && position == getItemCount() - 1) {
                    return VIEW_TYPE_FOOTER;
                }
            }
            return VIEW_TYPE_AVAILABLE_ITEM;
        }

        /**
         * Linear scan over the held items. It returns the last index whose id equals itemId, or -1
         * when none matches.
         */
        public int getPositionByItemId(Long itemId) {
            int dataPosition = -1;
            for (int i = 0; i < getDataCount(); i++) {
                if (itemId.equals(mItemList.get(i).getItemId())) {
                    dataPosition = i;
                }
            }
            return dataPosition;
        }

        /**
         * Holds one item row's views. ButterKnife.inject in the constructor fills the annotated
         * fields, so they are ready as soon as onCreateViewHolder returns.
         */
        public class AvailableViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.img_available_item_user_avatar)
            RoundedImageView mUserAvatarImageView;
            @InjectView(R.id.text_available_item_user_nickname)
            TextView mUserNickNameTextView;
            @InjectView(R.id.text_available_item_date)
            TextView mDateTextView;
            @InjectView(R.id.available_item_basic_container)
            View mItemBasicContainerView;
            @InjectView(R.id.img_available_item_image_cover)
            SelectableRoundedImageView mImageCoverImageView;
            @InjectView(R.id.text_available_item_title)
            TextView mTitleTextView;
            @InjectView(R.id.text_available_item_deposit_value)
            TextView mDepositValueTextView;

            public AvailableViewHolder(View itemView) {
                super(itemView);

                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Holds the footer's two views, filled by ButterKnife.inject in the constructor.
         * onBindViewHolder shows one of them.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.layout_in_loading)
            View mLoadingView;
            @InjectView(R.id.layout_nothing)
            View mNothingView;

            public FooterViewHolder(View v) {
                super(v);
                ButterKnife.inject(this, v);
            }
        }
    }
}
