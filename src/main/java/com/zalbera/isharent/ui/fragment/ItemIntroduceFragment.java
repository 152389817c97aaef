/*
 * Shows one item's details followed by its discussion thread in a single RecyclerView, and lets
 * the user open profiles and reply to, copy, add or delete comments. The item arrives as a sticky
 * ItemLoadedEvent while the fragment is started; that fills the adapter's header and starts
 * InitItemDiscussionTask, and stopping at the last row fetches the next page through
 * LoadMoreItemDiscussionTask. Adding and deleting run as AsyncTasks against
 * ItemDiscussionApiService, post an ItemChangedEvent with the item the server returns, then patch
 * the adapter rows in place. Every row index relies on the fixed layout of header at 0,
 * discussions from 1, then a footer and/or add button. mToUserId is shared: tapping a discussion
 * sets it, the add button and a successful send clear it, and AddDiscussionTask sends it with the
 * new comment.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemDiscussionInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.AddDiscussionEvent;
import com.zalbera.isharent.event.ItemChangedEvent;
import com.zalbera.isharent.event.ItemLoadedEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemDiscussionApiService;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddItemDiscussionResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.ItemDiscussionsResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 物品简介界面的片段。
 */
public class ItemIntroduceFragment extends Fragment implements JSScrollLayout.CanScrollDownListener {

    /**
     * 启动添加评论系统登陆动作的请求码。
     */
    public static final int REQUEST_CODE_LOGIN_FOR_DISCUSSION = 10001;

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constant.
     */
    private static final String PARAM_ITEM_ID = "item_id";
    private static final String PARAM_IS_NEED_SCROLL_TO_BOTTOM = "need_scroll_to_bottom";
    /**
     * Each discussion request asks for at most 1000 entries, and the next request starts at the
     * count already held, so after a full first page the next one starts at offset 1000.
     */
    private static final int SIZE_GET_DISCUSSION_PER_TIME = 1000;
    private static final int DEFAULT_START_POSITION = 0;
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; all three must agree on these values.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DISCUSSION = 1;
    private static final int VIEW_TYPE_ADD_DISCUSSION_BUTTON = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    /**
     * Kept from onCreateView for the adapter's onCreateViewHolder, so rows can only be created
     * after the fragment's view exists.
     */
    private LayoutInflater mInflater;
    private LinearLayoutManager mLayoutManager;
    private Long mItemId;
    private ItemIntroduceAdapter mItemIntroduceAdapter;
    /**
     * Guards against starting a second discussion fetch while one is running; the fetch tasks set
     * it and clear it in their onPostExecute.
     */
    private boolean mIsDataLoading = false;
    /**
     * Offset sent with a discussion request: 0 for the initial load, the current discussion count
     * for each later page.
     */
    private int mStartPosition = DEFAULT_START_POSITION;
    /**
     * Loading dialog opened in onPreExecute of the delete and add tasks and dismissed in their
     * onPostExecute; both tasks share this one field.
     */
    private Dialog mProgressDialog;
    private Long mToUserId; // 单独针对其他用户评论所需的属性
    /**
     * When true, every successful discussion load jumps the list to its last row so the end of the
     * thread is shown.
     */
    private boolean mIsNeedScrollToBottom = false;

    @InjectView(R.id.rv_item_introduce)
    RecyclerView mRecyclerView;

    /**
     * 返回一个新的物品简介界面的片段实例。
     *
     * @param itemId 物品 ID。
     * @param isNeedScrollToBottom 是否需要滚动到底部显示评论。
     *
     * @return 物品简介界面的片段实例。
     */
    public static ItemIntroduceFragment newInstance(Long itemId, boolean isNeedScrollToBottom) {
        ItemIntroduceFragment fragment = new ItemIntroduceFragment();
        Bundle args = new Bundle();
        // putLong takes a primitive, so a null itemId would fail on unboxing here; callers must
        // pass a real id.
        args.putLong(PARAM_ITEM_ID, itemId);
        args.putBoolean(PARAM_IS_NEED_SCROLL_TO_BOTTOM, isNeedScrollToBottom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mItemId stays null, and the ItemLoadedEvent handler calls equals on
        // it, so instances should come from newInstance.
        if (getArguments() != null) {
            mItemId = getArguments().getLong(PARAM_ITEM_ID);
            mIsNeedScrollToBottom = getArguments().getBoolean(PARAM_IS_NEED_SCROLL_TO_BOTTOM);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky hands over the most recent sticky event at once, so an ItemLoadedEvent
        // posted before this fragment started still fills the list; events arrive only between
        // this call and the unregister in onStop.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View itemIntroduceView = inflater.inflate(R.layout.fragment_item_introduce, container, false);
        // Injection must run before initViews, which reads mRecyclerView.
        ButterKnife.inject(this, itemIntroduceView);
        initViews();
        return itemIntroduceView;
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mItemIntroduceAdapter = new ItemIntroduceAdapter();
        mRecyclerView.setAdapter(mItemIntroduceAdapter);
        // Drives paging and the edit bar from scroll state: stopping with the last row visible may
        // load another page, and starting a drag hides the edit bar.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mItemIntroduceAdapter != null) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mItemIntroduceAdapter.getItemCount();

                    // All three conditions are needed. The last row must be on screen, the server
                    // must have reported more than is held, and the list must be non-null, which
                    // means discussions were already loaded or added, so paging never runs first
                    // and the load-more task has a list for addAll. With 5 rows, a last visible
                    // position of 4 meets 4 >= 5 - 1.
                    if (lastVisibleItem >= currentItemCount - 1
                            && mItemIntroduceAdapter.mHasMore
                            && mItemIntroduceAdapter.mItemDiscussionList != null) {
                        loadMoreItemDiscussionData();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Passing false keeps mToUserId, so a reply target chosen before the drag
                    // survives the bar being hidden.
                    hideDiscussionEdit(false);
                }
            }
        });
    }

    /**
     * 初始化物品评论。
     */
    private void initItemDiscussionData() {
        // Both fetch entry points check mIsDataLoading so a fetch already under way is not
        // doubled.
        if (!mIsDataLoading) {
            new InitItemDiscussionTask().execute();
        }
    }

    /**
     * 加载更多物品评论。
     */
    private void loadMoreItemDiscussionData() {
        if (!mIsDataLoading) {
            new LoadMoreItemDiscussionTask().execute();
        }
    }

    /**
     * 物品加载完成后处理对应的事件。
     *
     * @param event 物品加载完成事件。
     */
    public void onEventMainThread(ItemLoadedEvent event) {
        // Sticky events for other items are ignored; only the item this fragment was created for
        // fills the header.
        if (mItemId.equals(event.getItem().getItemId())) {
            ItemInfo item = event.getItem();
            mItemIntroduceAdapter.mItemInfo = item;
            // The item's own discussion total shows in the header until InitItemDiscussionTask
            // replaces it with the total the server reports.
            mItemIntroduceAdapter.mTotalDiscussionCount = item.getTotalDiscussions();
            mItemIntroduceAdapter.notifyDataSetChanged();
            // On the first event mItemInfo is now set and the list is still null, so getItemCount
            // is 1 and only the header shows until the discussions arrive.
            initItemDiscussionData();
        }
    }

    /**
     * 新增评论事件后处理对应的事件。
     *
     * @param event 新增评论事件。
     */
    public void onEventMainThread(AddDiscussionEvent event) {
        // The comment text comes from the event; the reply target is whatever mToUserId holds when
        // the task reads it in doInBackground.
        new AddDiscussionTask().execute(event.getContents());
    }

    /**
     * 隐藏物品评论编辑栏。
     * @param needReset 是否需要重置。
     */
    private void hideDiscussionEdit(boolean needReset) {
        // Only a reset forgets the reply target; the edit bar is hidden through ItemService in
        // both cases.
        if (needReset) {
            mToUserId = null;
        }
        ItemService.getInstance().notifyHideDiscussionEdit(needReset);
    }

    /**
     * 是否可以向下滚动。
     *
     * @return 可否向下滚动。
     */
    @Override
    public boolean canScrollDown() {
        // 列表有内容且未处于顶部时才可向下滚动
        return mItemIntroduceAdapter != null
                && mItemIntroduceAdapter.getItemCount() != 0
                && (mLayoutManager.findFirstVisibleItemPosition() != 0
                || mLayoutManager.getChildAt(0).getTop() < 0);
    }

    /**
     * 添加一条物品评论。
     *
     * @param itemDiscussion 新增的物品评论。
     */
    private void addDiscussion(ItemDiscussionInfo itemDiscussion) {
        // The list is null when nothing has been loaded yet, so it is created here for a first
        // comment.
        if (mItemIntroduceAdapter.mItemDiscussionList == null) {
            mItemIntroduceAdapter.mItemDiscussionList = new ArrayList<>();
        }
        mItemIntroduceAdapter.mItemDiscussionList.add(itemDiscussion);
        // With one discussion the row count stays 3 and row 1 turns from the footer into the
        // discussion, hence a change at count - 2 = 1. With n >= 2 the new row sits at position n
        // = count - 2; for example n = 3 gives 5 rows and an insert at 3.
        if (mItemIntroduceAdapter.getDataCount() == 1) {
            // 由于"暂无评论"视图已存在，不应再执行插入操作，而是改成执行改变该视图的操作
            mItemIntroduceAdapter.notifyItemChanged(mItemIntroduceAdapter.getItemCount() - 2);
        } else {
            mItemIntroduceAdapter.notifyItemInserted(mItemIntroduceAdapter.getItemCount() - 2);
        }
        // Scrolls to the last row so the end of the thread, just below the new comment, is shown.
        mRecyclerView.smoothScrollToPosition(mItemIntroduceAdapter.getItemCount() - 1);
        // The count and row 0 change together because the header's label is built from
        // mTotalDiscussionCount.
        mItemIntroduceAdapter.mTotalDiscussionCount++;
        mItemIntroduceAdapter.notifyItemChanged(0);
    }

    /**
     * 删除指定评论 ID 的物品评论。
     *
     * @param discussionId 指定评论 ID。
     */
    private void deleteDiscussion(Long discussionId) {
        // The lookup returns the adapter position, which is the list index + 1, or -1 when the id
        // is not held.
        int position = mItemIntroduceAdapter.getPositionByItemDiscussionId(discussionId);
        // Position 0 is the header and -1 means not found, so only real discussion rows go on.
        if (position >= 1) {
            mItemIntroduceAdapter.removeItemDiscussionAt(position);
            // Removing the last discussion leaves 3 rows, as one discussion did, with that row now
            // the footer, so it is changed rather than removed. Otherwise the row count drops by
            // one, for example from 5 rows to 4.
            if (mItemIntroduceAdapter.getDataCount() == 0) {
                mItemIntroduceAdapter.notifyItemChanged(position);
            } else {
                mItemIntroduceAdapter.notifyItemRemoved(position);
            }
            // Header row 0 is refreshed because its label shows this count.
            mItemIntroduceAdapter.mTotalDiscussionCount--;
            mItemIntroduceAdapter.notifyItemChanged(0);
        }
    }

    /**
     * 物品简介列表的适配器。
     */
    public class ItemIntroduceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Item shown in the header; while it is null getItemCount returns 0 and no rows are drawn.
         */
        private ItemInfo mItemInfo;
        /**
         * Discussions in display order, where list index i is adapter position i + 1; null means
         * none have been loaded or added yet.
         */
        private List<ItemDiscussionInfo> mItemDiscussionList;
        /**
         * Count shown in the header label, and compared with the list size to decide mHasMore.
         */
        private int mTotalDiscussionCount;
        /**
         * Starts true so that only the header shows before the first fetch. Afterwards it is true
         * while the server reports more discussions than are held, which keeps a loading footer as
         * the last row and allows paging.
         */
        private boolean mHasMore = true;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves holder null, and null is returned.
            RecyclerView.ViewHolder holder = null;
            View itemIntroduceView = null;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    itemIntroduceView = mInflater.inflate(R.layout.item_introduce_header, parent, false);
                    holder = new HeaderViewHolder(itemIntroduceView);
                    break;
                case VIEW_TYPE_DISCUSSION:
                    itemIntroduceView = mInflater.inflate(R.layout.item_introduce_discussion, parent, false);
                    holder = new DiscussionViewHolder(itemIntroduceView);
                    break;
                case VIEW_TYPE_ADD_DISCUSSION_BUTTON:
                    itemIntroduceView = mInflater.inflate(R.layout.item_introduce_add_discussion_button, parent, false);
                    holder = new AddDiscussionButtonViewHolder(itemIntroduceView);
                    break;
                case VIEW_TYPE_FOOTER:
                    itemIntroduceView = mInflater.inflate(R.layout.list_item_discussion_footer, parent, false);
                    holder = new FooterViewHolder(itemIntroduceView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            switch (itemType) {
                case VIEW_TYPE_HEADER:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                    Picasso.with(getActivity())
                            .load(ImageHelper.getUserAvatarThumb(mItemInfo.getUserAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .into(headerViewHolder.mUserAvatarImageView);
                    headerViewHolder.mUserNicknameTextView.setText(mItemInfo.getUserNickname());
                    headerViewHolder.mDescriptionTextView.setText(mItemInfo.getDescription());

                    // A missing or blank tag, and a tag that TagUtils formats to blank, both show
                    // the none text in light gray; only a non-blank formatted tag shows in green.
                    if (mItemInfo.getTag() == null
                            || StringUtils.isBlank(mItemInfo.getTag())) {
                        headerViewHolder.mTagsTextView.setText(getString(R.string.none));
                        headerViewHolder.mTagsTextView.setTextColor(getResources()
                                .getColor(R.color.js_font_gray_light));
                    } else {
                        String tag = TagUtils.formatTag(mItemInfo.getTag());
                        if (StringUtils.isBlank(tag)) {
                            headerViewHolder.mTagsTextView.setText(getString(R.string.none));
                            headerViewHolder.mTagsTextView.setTextColor(getResources()
                                    .getColor(R.color.js_font_gray_light));
                        } else {
                            headerViewHolder.mTagsTextView.setText(tag);
                            headerViewHolder.mTagsTextView.setTextColor(getResources()
                                    .getColor(R.color.js_font_green));
                        }
                    }
                    // The label is the comment_count format filled with mTotalDiscussionCount, so
                    // any change to that count must be followed by notifyItemChanged(0).
                    headerViewHolder.mDiscussionLabelTextView.setText(
                            String.format(getString(R.string.comment_count), mTotalDiscussionCount)
                    );
                    headerViewHolder.mUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the current user's own profile when they own the item, and
                            // otherwise the owner's profile with the owner's nickname.
                            if (UserService.getInstance(getActivity()).isSelf(mItemInfo.getUserId())) {
                                MyDetailActivity.show(getActivity(), 0);
                            } else {
                                UserDetailActivity.show(getActivity(), mItemInfo.getUserId(), mItemInfo.getOwner().getNickname());
                            }
                        }
                    });
                    break;

                case VIEW_TYPE_DISCUSSION:
                    DiscussionViewHolder discussionViewHolder = (DiscussionViewHolder)holder;
                    // Discussion rows start at position 1 because row 0 is the header, so position
                    // 3 reads list index 2.
                    final ItemDiscussionInfo itemDiscussionInfo = mItemDiscussionList.get(position - 1);
                    Picasso.with(getActivity())
                            .load(ImageHelper.getUserAvatarThumb(itemDiscussionInfo.getFromUser().getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .into(discussionViewHolder.mDiscussionUserAvatarImageView);
                    discussionViewHolder.mDiscussionUserNicknameTextView.setText(itemDiscussionInfo.getFromUser().getNickname());
                    discussionViewHolder.mDiscussionDateTextView.setText(
                            TimeUtils.formatDate(itemDiscussionInfo.getCreateTime())
                    );
                    discussionViewHolder.mDiscussionContentsTextView.setText(itemDiscussionInfo.getContent());
                    // The listener is set again on every bind so it captures this row's
                    // discussion, since holders are reused across positions.
                    discussionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        // These must match the order of entries in the menu arrays, since which is
                        // the tapped index; the own menu handles all three and the others menu
                        // handles only reply and copy.
                        private static final int DISCUSSION_OPERATION_REPLY = 0;
                        private static final int DISCUSSION_OPERATION_COPY = 1;
                        private static final int DISCUSSION_OPERATION_DELETE = 2;

                        @Override
                        public void onClick(View v) {
                            // The author becomes the reply target as soon as the row is tapped,
                            // before any menu choice, so it stays set even if the user only copies
                            // or dismisses the menu.
                            mToUserId = itemDiscussionInfo.getFromUserId();
                            if (UserService.getInstance(getActivity()).isSelf(mToUserId)) { // 该条评论是我的
                                new MaterialDialog.Builder(getActivity())
                                        .items(R.array.own_comment_operation)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                switch (which) {
                                                    case DISCUSSION_OPERATION_REPLY: // 回复
                                                        // Replying needs a login; without one the login
                                                        // screen opens and no edit bar is shown.
                                                        if (UserService.getInstance(getActivity()).isLogin()) {
                                                            ItemService.getInstance()
                                                                    .notifyShowDiscussionEdit(itemDiscussionInfo.getFromUser().getNickname());
                                                        } else {
                                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                            startActivity(intent);
                                                        }
                                                        break;
                                                    case DISCUSSION_OPERATION_COPY: // 复制
                                                        // Puts the comment text on the system clipboard and
                                                        // confirms with a success notice.
                                                        ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                        clipboardManager.setText(itemDiscussionInfo.getContent());
                                                        UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.copied));
                                                        break;
                                                    case DISCUSSION_OPERATION_DELETE: // 删除

                                                         // Deleting needs a second confirmation: only the
                                                         // positive button starts DeleteDiscussionTask with
                                                         // this discussion's id, and the negative button just
                                                         // closes the dialog.
                                                         new MaterialDialog.Builder(getActivity())
                                                                .content(R.string.question_delete_this_comment)
                                                                .positiveText(R.string.action_delete)
                                                                .negativeText(R.string.action_wrongly_tap)
                                                                .callback(new MaterialDialog.ButtonCallback() {
                                                                    @Override
                                                                    public void onPositive(MaterialDialog dialog) {
                                                                        super.onPositive(dialog);
                                                                        new DeleteDiscussionTask().execute(itemDiscussionInfo.getDiscId());
                                                                    }

                                                                    @Override
                                                                    public void onNegative(MaterialDialog dialog) {
                                                                        super.onNegative(dialog);
                                                                    }
                                                                })
                                                                .show();

                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                            } else { // 该条评论是别人的
                                new MaterialDialog.Builder(getActivity())
                                        .items(R.array.others_comment_operation)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                switch (which) {
                                                    case DISCUSSION_OPERATION_REPLY: // 回复
                                                        if (UserService.getInstance(getActivity()).isLogin()) {
                                                            ItemService.getInstance()
                                                                    .notifyShowDiscussionEdit(itemDiscussionInfo.getFromUser().getNickname());
                                                        } else {
                                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                            startActivity(intent);
                                                        }
                                                        break;
                                                    case DISCUSSION_OPERATION_COPY: // 复制
                                                        ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                        clipboardManager.setText(itemDiscussionInfo.getContent());
                                                        UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.copied));
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                    discussionViewHolder.mDiscussionUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same profile routing as the header avatar, keyed on the discussion's
                            // author.
                            if (UserService.getInstance(getActivity()).isSelf(itemDiscussionInfo.getFromUserId())) {
                                MyDetailActivity.show(getActivity(), 0);
                            } else {
                                UserDetailActivity.show(getActivity(),
                                        itemDiscussionInfo.getFromUserId(), itemDiscussionInfo.getFromUser().getNickname());
                            }
                        }
                    });
                    break;

                case VIEW_TYPE_ADD_DISCUSSION_BUTTON:
                    AddDiscussionButtonViewHolder addDiscussionButtonViewHolder = (AddDiscussionButtonViewHolder)holder;
                    addDiscussionButtonViewHolder.mAddDiscussionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts a new comment that replies to no one: the reply target is
                            // cleared and the edit bar opens with no nickname, or the login screen
                            // opens when the user is not logged in.
                            if (UserService.getInstance(getActivity()).isLogin()) {
                                mToUserId = null;
                                ItemService.getInstance().notifyShowDiscussionEdit(null);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    break;

                case VIEW_TYPE_FOOTER:
                    FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
                    // Both views are hidden first because holders are reused. Then the loading
                    // view shows while mHasMore is true and the nothing view otherwise, so with no
                    // discussions left to load the footer shows nothing above the add button.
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
            // No item gives 0 rows, and an item with discussions not yet fetched (mHasMore with a
            // null list) gives 1, the header alone. Otherwise the count is the header, n
            // discussions and one last row, plus an extra footer when n is 0; for example n = 0
            // gives 3 rows and n = 4 gives 6.
            if (mItemInfo == null) {
                return 0;
            }

            if (mHasMore && mItemDiscussionList == null) {
                return 1;
            } else {
                int dataCount = (mItemDiscussionList == null) ? 0 : mItemDiscussionList.size();
                int totalCount = 2 + dataCount;
                if (dataCount == 0) {
                    totalCount++;
                }
                return totalCount;
            }
        }

        /**
         * Number of discussions held, 0 for a null list; unlike getItemCount it leaves out the
         * header and the trailing rows.
         */
        public int getDataCount() {
            return (mItemDiscussionList == null) ? 0 : mItemDiscussionList.size();
        }

        /**
         * Scans every discussion without stopping, so with duplicate ids the last match wins; an
         * empty list or no match returns -1.
         */
        public int getPositionByItemDiscussionId(Long itemDiscussionId) {
            int position = -1;
            for (int i = 0; i < getDataCount(); i++) {
                if (itemDiscussionId.equals(mItemDiscussionList.get(i).getDiscId())) {
                    position = i + 1;
                }
            }
            return position;
        }

        /**
         * These accessors turn an adapter position into a list index by subtracting the header
         * row, so callers must pass positions from 1, since position 0 would read index -1.
         */
        public ItemDiscussionInfo getItemDiscussionAt(int position) {
            return mItemDiscussionList.get(position - 1);
        }

        public void setItemDiscussionAt(int position, ItemDiscussionInfo itemDiscussion) {
            mItemDiscussionList.set(position - 1, itemDiscussion);
        }

        public void removeItemDiscussionAt(int position) {
            mItemDiscussionList.remove(position - 1);
        }

        public void addItemDiscussionAt(int position, ItemDiscussionInfo itemDiscussion) {
            mItemDiscussionList.add(position - 1, itemDiscussion);
        }

        @Override
        public int getItemViewType(int position) {
            // Starts from FOOTER and decides by position: 0 is the header; with no discussions the
            // second-to-last row is the footer; the last row becomes the add button once mHasMore
            // is false and otherwise stays a loading footer; any other row is a discussion. With n
            // = 0 and nothing more the rows are header, footer, button; with n = 2 and more to
            // load they are header, two discussions, footer.
            int viewType = VIEW_TYPE_FOOTER;
            if (position == 0) {
                viewType = VIEW_TYPE_HEADER;
            } else if (position == getItemCount() - 2 && getDataCount() == 0) {
                viewType = VIEW_TYPE_FOOTER;
            } else if (position == getItemCount() - 1) {
                if (!mHasMore) {
                    viewType = VIEW_TYPE_ADD_DISCUSSION_BUTTON;
                }
            } else {
                viewType = VIEW_TYPE_DISCUSSION;
            }
            return viewType;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.img_item_introduce_basic_user_avatar)
            RoundedImageView mUserAvatarImageView;
            @InjectView(R.id.text_item_introduce_basic_user_nickname)
            TextView mUserNicknameTextView;
            @InjectView(R.id.text_item_introduce_basic_description)
            TextView mDescriptionTextView;
            @InjectView(R.id.text_item_introduce_tags)
            TextView mTagsTextView;
            @InjectView(R.id.text_item_introduce_discussion_label)
            TextView mDiscussionLabelTextView;

            /**
             * ButterKnife.inject fills the annotated fields from itemView, so they are set before
             * onBindViewHolder reads them.
             */
            public HeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        public class DiscussionViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.img_item_introduce_discussion_user_avatar)
            RoundedImageView mDiscussionUserAvatarImageView;

            @InjectView(R.id.text_item_introduce_discussion_user_nickname)
            TextView mDiscussionUserNicknameTextView;

            @InjectView(R.id.text_item_introduce_discussion_date)
            TextView mDiscussionDateTextView;

            @InjectView(R.id.text_item_introduce_discussion_contents)
            TextView mDiscussionContentsTextView;

            public DiscussionViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        public class AddDiscussionButtonViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.btn_item_introduce_add_discussion)
            Button mAddDiscussionButton;

            public AddDiscussionButtonViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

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

    /**
     * 作为子线程从服务器初始化获取物品评论数据并展示。
     */
    private class InitItemDiscussionTask extends AsyncTask<Void, Void, ItemDiscussionsResponse> {

        /**
         * Status code and message, taken from the response or from a JSClientException, and read
         * back in onPostExecute.
         */
        private int code;
        private String error = null;

        @Override
        protected ItemDiscussionsResponse doInBackground(Void... params) {
            // The loading flag is set here and cleared in onPostExecute; the offset goes back to 0
            // because this load replaces the whole list.
            mIsDataLoading = true;
            mStartPosition = DEFAULT_START_POSITION;

            ItemDiscussionsResponse itemDiscussions = null;
            try {
                // Fetches the first page, of up to 1000 discussions, for this item.
                itemDiscussions = ApiServiceManager.getInstance()
                        .getApiService(ItemDiscussionApiService.class)
                        .getItemDiscussions(mItemId,
                                mStartPosition,
                                SIZE_GET_DISCUSSION_PER_TIME,
                                false);
                code = itemDiscussions.getCode();
                error = itemDiscussions.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return itemDiscussions;
        }

        @Override
        protected void onPostExecute(ItemDiscussionsResponse itemDiscussionsResponse) {
            mIsDataLoading = false;
            if (code == 200) {
                // The fetched list replaces whatever was held, including comments added locally.
                mItemIntroduceAdapter.mItemDiscussionList = itemDiscussionsResponse.getItemDiscussionInfoList();
                mItemIntroduceAdapter.mTotalDiscussionCount = itemDiscussionsResponse.getTotal();
                // More remain while fewer are held than the server total: 1000 held of 1200 keeps
                // mHasMore true and the loading footer, while 40 of 40 turns the last row into the
                // add button.
                mItemIntroduceAdapter.mHasMore = (mItemIntroduceAdapter.getDataCount() < mItemIntroduceAdapter.mTotalDiscussionCount);
                mItemIntroduceAdapter.notifyDataSetChanged();
                if (mIsNeedScrollToBottom) {
                    // Jumps to the last row when the fragment was opened with the request to show
                    // the bottom.
                    mRecyclerView.scrollToPosition(mItemIntroduceAdapter.getItemCount() - 1);
                }
            } else {
                // The error notice is skipped when the fragment is no longer added to its
                // activity.
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }

    /**
     * 作为子线程从服务器加载更多物品评论数据并展示。
     */
    private class LoadMoreItemDiscussionTask extends AsyncTask<Void, Void, ItemDiscussionsResponse> {

        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the request starts, so a second scroll stop does not
            // start another page.
            mIsDataLoading = true;
        }

        @Override
        protected ItemDiscussionsResponse doInBackground(Void... params) {
            // The next page starts after the discussions already held; for example the offset is
            // 1000 after a first page of 1000.
            mStartPosition = mItemIntroduceAdapter.getDataCount();

            ItemDiscussionsResponse itemDiscussions = null;
            try {
                itemDiscussions = ApiServiceManager.getInstance()
                        .getApiService(ItemDiscussionApiService.class)
                        .getItemDiscussions(mItemId,
                                mStartPosition,
                                SIZE_GET_DISCUSSION_PER_TIME,
                                false);
                code = itemDiscussions.getCode();
                error = itemDiscussions.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return itemDiscussions;
        }

        @Override
        protected void onPostExecute(ItemDiscussionsResponse itemDiscussionsResponse) {
            mIsDataLoading = false;
            if (code == 200) {
                // A null page adds nothing, but the total and mHasMore are still updated from the
                // response.
                if (itemDiscussionsResponse.getItemDiscussionInfoList() != null) {
                    mItemIntroduceAdapter.mItemDiscussionList.addAll(itemDiscussionsResponse.getItemDiscussionInfoList());
                }
                mItemIntroduceAdapter.mTotalDiscussionCount = itemDiscussionsResponse.getTotal();
                mItemIntroduceAdapter.mHasMore = (mItemIntroduceAdapter.getDataCount() < mItemIntroduceAdapter.mTotalDiscussionCount);
                mItemIntroduceAdapter.notifyDataSetChanged();
                if (mIsNeedScrollToBottom) {
                    mRecyclerView.scrollToPosition(mItemIntroduceAdapter.getItemCount() - 1);
                }
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * 作为子线程在服务器上删除一条物品评论，若删除失败或没有权限操作，则做相应的操作。
     */
    private class DeleteDiscussionTask extends AsyncTask<Long, Void, ItemDetailResponse> {

        private int code;
        private String error = null;
        private Long itemDiscussionId;

        @Override
        protected void onPreExecute() {
            // Shows the deleting notice and keeps it in mProgressDialog so onPostExecute can close
            // it.
            mProgressDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.deleting), true);
        }

        @Override
        protected ItemDetailResponse doInBackground(Long... params) {
            // Kept in a field because onPostExecute needs it to remove the matching row.
            itemDiscussionId = params[0];

            ItemDiscussionApiService itemDiscussionApiService = ApiServiceManager.getInstance().getApiService(ItemDiscussionApiService.class);
            ItemDetailResponse response = null;
            try {
                response = itemDiscussionApiService.deleteItemDiscussion(mItemId, itemDiscussionId);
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
        protected void onPostExecute(ItemDetailResponse itemDetailResponse) {
            // The dialog closes first, whatever the outcome.
            mProgressDialog.dismiss();
            if (code == 200) {
                if (isAdded()) {
                    UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.deleted));
                }

                // Other subscribers receive the item as the server returned it after the delete.
                ItemChangedEvent itemChangedEvent = new ItemChangedEvent();
                itemChangedEvent.setItemInfo(itemDetailResponse.getItemInfo());
                EventBus.getDefault().post(itemChangedEvent);

                // The row is removed locally instead of reloading the thread.
                deleteDiscussion(itemDiscussionId);
            } else { // 删除失败，或没有权限操作
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * 作为子线程在服务器上添加一条物品评论，若添加失败，则提示错误信息。
     */
    private class AddDiscussionTask extends AsyncTask<String, Void, AddItemDiscussionResponse> {

        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            // Shows the sending notice while the comment is posted.
            mProgressDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.sending), true);
        }

        @Override
        protected AddItemDiscussionResponse doInBackground(String... params) {
            ItemDiscussionApiService itemDiscussionApiService = ApiServiceManager.getInstance().getApiService(ItemDiscussionApiService.class);
            AddItemDiscussionResponse response = null;
            try {
                // mToUserId is read on the background thread as the request is built, so its value
                // at that moment is what gets sent.
                response = itemDiscussionApiService.addDiscussion(mItemId, params[0], mToUserId);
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
        protected void onPostExecute(AddItemDiscussionResponse addItemDiscussionResponse) {
            mProgressDialog.dismiss();
            if (code == 200) {
                if (isAdded()) {
                    UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.comment_succeed));
                }

                // Other subscribers receive the item as the server returned it after the add.
                ItemChangedEvent itemChangedEvent = new ItemChangedEvent();
                itemChangedEvent.setItemInfo(addItemDiscussionResponse.getItemInfo());
                EventBus.getDefault().post(itemChangedEvent);

                // 添加到评论列表的末尾并滚动到底部
                ItemDiscussionInfo itemDiscussion = addItemDiscussionResponse.getItemDiscussionInfo();
                // The returned discussion gets the local user as author and the current time,
                // because onBindViewHolder reads getFromUser for the avatar and nickname and the
                // date from getCreateTime.
                itemDiscussion.setFromUser(UserService.getInstance(getActivity()).getLocalUserInfo());
                itemDiscussion.setCreateTime(Calendar.getInstance().getTime());
                addDiscussion(itemDiscussion);

                // Clears the reply target and hides the edit bar now that the comment has been
                // sent.
                hideDiscussionEdit(true);
            } else { // 添加失败
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }
}
