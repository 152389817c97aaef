/*
 * Shows a paged list of notices fetched from NoticeApiService, with pull-to-refresh, load-more on
 * scroll, and a related screen opened when a row is tapped. loadData starts a LoadNoticeTask. The
 * task fetches one page of SIZE_GET_NOTICE_PER_TIME notices from mStartPosition in the background;
 * back on the main thread it replaces or appends to the adapter's list and moves mStartPosition
 * past the loaded notices. mIsDataLoading lets only one task run at a time, and a refresh cancels
 * the running task and restarts at offset zero. NoticeTabAdapter builds each row's text and tap
 * target from the notice's loosely typed content data map, chosen by notice type. It adds a footer
 * row that shows a loading view or an empty view depending on mHasMore.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.internal.LinkedTreeMap;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.NoticeInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.PushService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.NoticeApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.NoticeResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity {

    /**
     * Keys into the map from a notice's getContent().getData(). Group keys such as user, item,
     * comment, thread, item_request and order map to nested maps, which are read with the keys
     * listed after each group.
     */
    private static final String KEY_NOTICE_CONTENT_DATA_USER = "user";
    private static final String KEY_NOTICE_CONTENT_DATA_USER_ID = "userId";
    private static final String KEY_NOTICE_CONTENT_DATA_USER_NICKNAME = "nickname";
    private static final String KEY_NOTICE_CONTENT_DATA_USER_AVATAR = "avatar";

    private static final String KEY_NOTICE_CONTENT_DATA_ITEM = "item";
    private static final String KEY_NOTICE_CONTENT_DATA_ITEM_ID = "itemId";
    private static final String KEY_NOTICE_CONTENT_DATA_TITLE = "title";

    private static final String KEY_NOTICE_CONTENT_DATA_TEXT = "text";

    private static final String KEY_NOTICE_CONTENT_DATA_COMMENT = "comment";
    private static final String KEY_NOTICE_CONTENT_DATA_ROLE = "role";
    private static final String KEY_NOTICE_CONTENT_DATA_ITEM_TITLE = "itemTitle";
    private static final String KEY_NOTICE_CONTENT_DATA_RENTER_USER_ID = "renterUserId";

    private static final String KEY_NOTICE_CONTENT_DATA_THREAD = "thread";
    private static final String KEY_NOTICE_CONTENT_DATA_THREAD_TYPE = "threadType";
    private static final String KEY_NOTICE_CONTENT_DATA_THREAD_ID = "threadId";
    private static final String KEY_NOTICE_CONTENT_DATA_THREAD_REF_ID = "refId";

    private static final String KEY_NOTICE_CONTENT_DATA_ITEM_REQUEST = "item_request";
    private static final String KEY_NOTICE_CONTENT_DATA_ITEM_REQUEST_ID = "itemRequestId";

    private static final String KEY_NOTICE_CONTENT_DATA_ORDER = "order";
    private static final String KEY_NOTICE_CONTENT_DATA_RENTER_ID = "renterId";
    private static final String KEY_NOTICE_CONTENT_DATA_OWNER_ID = "ownerId";

    private static final String KEY_NOTICE_CONTENT_DATA_CREDIT_SCORE = "credit_score";
    private static final String KEY_NOTICE_CONTENT_DATA_GAIN_CREDIT_SCORE = "gainCreditScore";
    private static final String KEY_NOTICE_CONTENT_DATA_TOTAL_CREDIT_SCORE = "totalCreditScore";

    /**
     * These three views are filled by ButterKnife.inject in onCreate and are null before that
     * runs.
     */
    @InjectView(R.id.srl_notice_list)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.rv_notice_list)
    RecyclerView mRecyclerView;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Kept in a field so the scroll listener can ask it for the last visible position.
     */
    private LinearLayoutManager mLayoutManager;

    private NoticeTabAdapter mNoticeTabAdapter;

    /**
     * Page size for every request. A page that returns exactly this many notices is taken to mean
     * more may follow.
     */
    private static final int SIZE_GET_NOTICE_PER_TIME = 20;

    /**
     * Offset sent to the API for the next page. After each successful load it is set to the number
     * of notices held, so after a first page of 20 the next request starts at 20.
     */
    private int mStartPosition = 0;
    /**
     * When mStartPosition equals this, the load is fresh (first load or refresh), and its result
     * replaces the list instead of being appended.
     */
    private static final int DEFAULT_START_POSITION = 0;

    /**
     * True while a LoadNoticeTask is in flight, so loadData ignores further calls from scrolling.
     * It is read and written only on the main thread: in loadData, onRefresh and onPostExecute.
     */
    private boolean mIsDataLoading = false;

    /**
     * The most recently started task, kept so a refresh can cancel it.
     */
    private LoadNoticeTask mLoadNoticeTask;

    private JSLoadingHelper mLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.inject, which looks the bound views up in it.
        setContentView(R.layout.activity_notice);

        ButterKnife.inject(this);

        initViews();
    }

    private void initViews()
    {
        // SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        // A pull restarts paging from the first page, and its result replaces whatever is shown.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mStartPosition = DEFAULT_START_POSITION;
                // cancel(false) does not interrupt the running request. A cancelled AsyncTask
                // delivers its result to onCancelled instead of onPostExecute, so the old page is
                // never applied on top of the refreshed list.
                if (mLoadNoticeTask != null) {
                    mLoadNoticeTask.cancel(false);
                }
                // The cancelled task's onPostExecute would normally clear this flag but will not
                // run, so it is cleared here. Without that, loadData would skip the refresh.
                mIsDataLoading = false;
                loadData();
            }
        });

        // RecyclerView
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mNoticeTabAdapter = new NoticeTabAdapter();

        mRecyclerView.setAdapter(mNoticeTabAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The end-of-list check runs only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mNoticeTabAdapter.getItemCount();

                    // True once the last row, the footer when one is shown, is on screen. For
                    // example, 20 notices plus a footer give a count of 21, so a last visible
                    // position of 20 triggers it.
                    if (lastVisibleItem >= currentItemCount-1)
                    {
                        // After a short page mHasMore is false, so reaching the end loads nothing
                        // more until a refresh.
                        if (mNoticeTabAdapter.mHasMore)
                        {
                            loadData();
                        }
                    }
                }
            }
        });

        // 添加动态显示加载动画功能
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);

        // First page: mStartPosition is still zero, so the result becomes the whole list.
        loadData();
    }

    private void loadData()
    {
        // A call made while a task is running is dropped, not queued.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            // A new task is created each time because an AsyncTask instance can only be executed
            // once.
            mLoadNoticeTask = new LoadNoticeTask();
            mLoadNoticeTask.execute();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This analytics call is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);

        // Runs each time the screen comes to the front, including on return from a screen opened
        // by tapping a notice.
        UserService.getInstance(this).syncUserInfoAndNewNotice();

        // 取消显示系统通知栏
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // The system notification is cancelled on a ThreadPool worker, off the main
                // thread, with the activity as context.
                PushService.getInstance().cancelCommonNotification(NoticeActivity.this);
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Loads one page of notices. code and error are set in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the main thread after the background work ends.
     */
    private class LoadNoticeTask extends AsyncTask<Void, Void, NoticeResponse>
    {

        private int code;
        private String error;

        protected void onPreExecute()
        {
            // Runs on the main thread before the fetch. The helper decides whether to show the
            // loading animation.
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected NoticeResponse doInBackground(Void... voids) {

            NoticeApiService noticeApiService = ApiServiceManager.getInstance().getApiService(NoticeApiService.class);

            NoticeResponse noticeResponse = null;

            try {

                // mStartPosition is read here on the worker thread, so the offset used is the one
                // in force when the task runs. The third argument is passed as given.
                noticeResponse = noticeApiService.getAllNotice(mStartPosition, SIZE_GET_NOTICE_PER_TIME, 1);
                code = noticeResponse.getCode();
                error = noticeResponse.getError();

            } catch (JSClientException e)
            {
                // On JSClientException the response stays null, and code and error come from the
                // exception instead.
                e.printStackTrace();

                code = e.getCode();
                error = e.getError();
            }

            return noticeResponse;
        }

        @Override
        protected void onPostExecute(NoticeResponse noticeResponse)
        {
            // Loading is stopped and the flag cleared on success and failure alike, so a failed
            // page can be retried by scrolling or refreshing.
            mLoadingHelper.stopLoadingOrRefresh();

            mIsDataLoading = false;

            if (code == 200)
            {
                int getNoticeCount = 0;

                // A null list counts as zero notices, which makes mHasMore false and switches the
                // footer to the empty view.
                if (noticeResponse.getNoticeInfoList() != null)
                {
                    getNoticeCount = noticeResponse.getNoticeInfoList().size();
                }

                // Example: a page of 20 sets mHasMore true and the footer shows the loading view.
                // A page of 7 sets it false and the footer shows the nothing view.
                mNoticeTabAdapter.mHasMore = (getNoticeCount == SIZE_GET_NOTICE_PER_TIME);

                // At offset zero the page replaces the list, even with null. Later pages are
                // appended only when their list is non-null.
                if (mStartPosition == DEFAULT_START_POSITION)
                {
                    mNoticeTabAdapter.mNoticeList = noticeResponse.getNoticeInfoList();
                } else if (noticeResponse.getNoticeInfoList() != null) {
                    mNoticeTabAdapter.mNoticeList.addAll(noticeResponse.getNoticeInfoList());
                }

                // Redraws every row, footer included, since both the list and mHasMore may have
                // changed.
                mNoticeTabAdapter.notifyDataSetChanged();

                // The next request continues after everything held. For example, two pages of 20
                // give an offset of 40.
                mStartPosition = mNoticeTabAdapter.getDataCount();
            } else
            {
                // The error message is shown, and the list, offset and mHasMore stay as they were.
                UiNoticeUtils.notifyErrorInfo(NoticeActivity.this, error);
            }

            // Ends the pull-to-refresh indicator after both success and error.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rows are the notices in mNoticeList, followed by at most one footer row. mNoticeList and
     * mHasMore are written directly by LoadNoticeTask in the outer class.
     */
    public class NoticeTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until the first successful load, and can be set back to null by a fresh page with
         * no list.
         */
        private List<NoticeInfo> mNoticeList;
        /**
         * Starts true. With the list still null this makes getItemCount zero, so no rows or footer
         * appear before the first load finishes.
         */
        private boolean mHasMore = true;

        /**
         * Values returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int VIEW_TYPE_NOTICE = 0;
        private static final int VIEW_TYPE_FOOTER = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Any view type other than the two below leaves the holder null. getItemViewType only
            // produces these two.
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;

            switch (viewType)
            {
                case VIEW_TYPE_NOTICE:
                {
                    view = getLayoutInflater().inflate(R.layout.notice_tab_item, parent, false);

                    viewHolder = new NoticeViewHolder(view);
                    break;
                }
                case VIEW_TYPE_FOOTER:
                {
                    view = getLayoutInflater().inflate(R.layout.list_item_notice_footer, parent, false);

                    viewHolder = new FooterViewHolder(view);
                    break;
                }
                default:
            }

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Footer row: it shows either the loading view or the nothing view, never both.
            if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                FooterViewHolder footerViewHolder = (FooterViewHolder)viewHolder;

                // Both views are hidden first because holders are recycled and may still show the
                // previous state.
                footerViewHolder.mLoadingView.setVisibility(View.GONE);
                footerViewHolder.mNothingView.setVisibility(View.GONE);

                // mHasMore shows the loading view. Otherwise the list has ended or is empty, and
                // the nothing view is shown.
                if (mHasMore)
                {
                    footerViewHolder.mLoadingView.setVisibility(View.VISIBLE);
                } else {
                    footerViewHolder.mNothingView.setVisibility(View.VISIBLE);
                }

            } else {
                // Non-footer positions index mNoticeList directly, since the footer is always at
                // the last position.
                NoticeViewHolder noticeViewHolder = (NoticeViewHolder)viewHolder;

                // 消息对应的对象NoticeInfo
                final NoticeInfo noticeInfo = mNoticeList.get(position);

                // user
                Map user = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_USER);

                // Fallback nickname used when the data has no user map or the map has no nickname
                // key.
                String nickname = "匿名用户";

                if (user != null && user.containsKey(KEY_NOTICE_CONTENT_DATA_USER_NICKNAME))
                {
                    nickname = user.get(KEY_NOTICE_CONTENT_DATA_USER_NICKNAME).toString();
                }

                // Fallback avatar used when the user map lacks an avatar. Either URL goes through
                // ImageHelper.getUserAvatarThumb before loading.
                String avatarUrl = "http://image.example/web_image/20150331/defualt_user.png";//默认用户头像

                if (user != null && user.containsKey(KEY_NOTICE_CONTENT_DATA_USER_AVATAR))
                {
                    avatarUrl = user.get(KEY_NOTICE_CONTENT_DATA_USER_AVATAR).toString();//用户头像
                }

                // Picasso loads the image asynchronously into the recycled ImageView, with
                // ic_pic_profile shown until the image arrives.
                Picasso.with(NoticeActivity.this).load(ImageHelper.getUserAvatarThumb(avatarUrl))
                        .placeholder(R.drawable.ic_pic_profile)
                        .into(noticeViewHolder.mUserAvatarImageView);

                // 用户昵称
                noticeViewHolder.mUserNickNameTextView.setText(nickname);

                // 消息内容, 和消息类型相关
                noticeViewHolder.mContentsTextView.setText(getContentsString(noticeInfo));

                // 消息发生日期
                noticeViewHolder.mDateTextView.setText(TimeUtils.formatDate(noticeInfo.getCreateTime()));

                // 点击对应的ViewHolder
                noticeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    // The listener captures this row's noticeInfo, so a tap acts on the notice
                    // bound at that moment.
                    @Override
                    public void onClick(View view) {

                        // Stays null for any notice type or thread type not handled below, and
                        // then the tap does nothing.
                        Intent intent = null;

                        String type = noticeInfo.getType();

                        switch (type)
                        {
                            case "discuss":
                            case "discuss_reply":
                            {
                                // 点击"XXX评论你的/回复你的物品发布"
                                // 跳转到物品详情
                                LinkedTreeMap item = (LinkedTreeMap)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM);
                                // Numbers in these Gson maps arrive as Double, so each id goes to
                                // text and back. For example, 1234.0 becomes "1234.0", which
                                // parses to 1234.
                                long itemId = Double.valueOf(item.get(KEY_NOTICE_CONTENT_DATA_ITEM_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, ItemDetailActivity.class);

                                intent.putExtra("item_id", itemId);
                                intent.putExtra("hide_top", true);
                                intent.putExtra("scroll_to_discussion_bottom", true);

                                break;
                            }

                            case "comment":
                            {
                                // 点击"XXX评论你的租或使用说时"
                                Long userId = UserService.getInstance(NoticeActivity.this).getLocalUserInfo().getUserId();

                                // The comment map decides whether the local user was rated as
                                // renter (role 1) or as owner (role 2).
                                Map comment = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_COMMENT);

                                // role为1表示自己是租客被评价, 2表示自己是物品所有者被评价
                                int role = 2;

                                // If the role key is present it wins: "1.0" parses to 1. Otherwise
                                // renterUserId is compared with the local user id, giving 1 on a
                                // match and 2 otherwise. With neither key, role stays 2.
                                if (comment.containsKey(KEY_NOTICE_CONTENT_DATA_ROLE))
                                {
                                    role = Float.valueOf(comment.get(KEY_NOTICE_CONTENT_DATA_ROLE).toString()).intValue();
                                } else if (comment.containsKey(KEY_NOTICE_CONTENT_DATA_RENTER_USER_ID))
                                {
                                    Long renterUserId = Double.valueOf(comment.get(KEY_NOTICE_CONTENT_DATA_RENTER_USER_ID).toString()).longValue();
                                    if (renterUserId.longValue() == userId.longValue())
                                    {
                                        role = 1;
                                    } else
                                    {
                                        role = 2;
                                    }
                                }

                                // Role 2 with an item id opens item detail on page 2. Role 1, or
                                // role 2 without an item id, opens the comments received by the
                                // local user.
                                if (role == 2 && comment.containsKey(KEY_NOTICE_CONTENT_DATA_ITEM_ID))
                                {
                                    // 物品所有者-跳转到对应物品详情的评论页
                                    Long itemId = Double.valueOf(comment.get(KEY_NOTICE_CONTENT_DATA_ITEM_ID).toString()).longValue();
                                    intent = new Intent(NoticeActivity.this, ItemDetailActivity.class);
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("show_page", 2);
                                    intent.putExtra("hide_top", true);

                                } else {
                                    // 租客-跳转到用户收到的评论界面
                                    intent = new Intent(NoticeActivity.this, UserReceivedCommentActivity.class);

                                    // 用户id
                                    intent.putExtra("user_id", userId);
                                }
                                break;
                            }

                            case "reply_to":
                            {
                                Map threadInfo = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_THREAD);

                                // The thread type picks the target screen. Any type other than the
                                // three cases leaves intent null.
                                String threadType = threadInfo.get(KEY_NOTICE_CONTENT_DATA_THREAD_TYPE).toString();

                                switch (threadType)
                                {
                                    case "special":
                                    {
                                        // The special and onlineActivity cases differ only in the
                                        // thread_type extra passed to ReplyActivity.
                                        Long threadId = Double.valueOf(threadInfo.get(KEY_NOTICE_CONTENT_DATA_THREAD_ID).toString()).longValue();
                                        intent = new Intent(NoticeActivity.this, ReplyActivity.class);

                                        intent.putExtra("thread_id", threadId);
                                        intent.putExtra("thread_type", "special");
                                        intent.putExtra("need_scroll_to_bottom", true);

                                        break;
                                    }
                                    case "onlineActivity":
                                    {
                                        Long threadId = Double.valueOf(threadInfo.get(KEY_NOTICE_CONTENT_DATA_THREAD_ID).toString()).longValue();
                                        intent = new Intent(NoticeActivity.this, ReplyActivity.class);

                                        intent.putExtra("thread_id", threadId);
                                        intent.putExtra("thread_type", "onlineActivity");
                                        intent.putExtra("need_scroll_to_bottom", true);

                                        break;
                                    }
                                    case "itemRequest":
                                    {
                                        // For itemRequest threads the request id is carried in
                                        // refId, next to the thread id.
                                        Long itemRequestId = Double.valueOf(threadInfo.get(KEY_NOTICE_CONTENT_DATA_THREAD_REF_ID).toString()).longValue();
                                        Long threadId = Double.valueOf(threadInfo.get(KEY_NOTICE_CONTENT_DATA_THREAD_ID).toString()).longValue();

                                        intent = new Intent(NoticeActivity.this, RequestBorrowDetailActivity.class);
                                        intent.putExtra("item_request_id", itemRequestId);
                                        intent.putExtra("thread_id", threadId);

                                        break;
                                    }
                                }

                                break;
                            }

                            case "post":
                            {
                                // "XXX评论你发布的征求XXX时"
                                Map thread = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_THREAD);

                                // 跳转到求借详情
                                Long itemRequestId = Double.valueOf(thread.get(KEY_NOTICE_CONTENT_DATA_THREAD_REF_ID).toString()).longValue();
                                // post notices read the same refId and threadId pair as
                                // itemRequest replies and open the same request detail screen.
                                Long threadId = Double.valueOf(thread.get(KEY_NOTICE_CONTENT_DATA_THREAD_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, RequestBorrowDetailActivity.class);
                                intent.putExtra("item_request_id", itemRequestId);
                                intent.putExtra("thread_id", threadId);

                                break;
                            }

                            case "item_response":
                            {
                                // "XXX响应你发布的征求XXX时"
                                Map itemRequest = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM_REQUEST);

                                // 跳转到求借详情的响应列表
                                Long itemRequestId = Double.valueOf(itemRequest.get(KEY_NOTICE_CONTENT_DATA_ITEM_REQUEST_ID).toString()).longValue();
                                // Here the request id comes from itemRequestId in the item_request
                                // map. show_page 1 is also passed.
                                Long threadId = Double.valueOf(itemRequest.get(KEY_NOTICE_CONTENT_DATA_THREAD_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, RequestBorrowDetailActivity.class);
                                intent.putExtra("item_request_id", itemRequestId);
                                intent.putExtra("thread_id", threadId);
                                intent.putExtra("show_page", 1);
                                break;
                            }

                            case "item":
                            {
                                // 打开可借物品XXX时
                                Map item = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM);

                                // 跳转到可借物品详情
                                Long itemId = Double.valueOf(item.get(KEY_NOTICE_CONTENT_DATA_ITEM_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, ItemDetailActivity.class);
                                // Unlike the discuss cases, no further extras are passed, so the
                                // item detail opens with its defaults.
                                intent.putExtra("item_id", itemId);
                                break;
                            }

                            case "order_owner":
                            {
                                Map order = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ORDER);

                                // 跳转到和租客的聊天
                                Long renterId = Double.valueOf(order.get(KEY_NOTICE_CONTENT_DATA_RENTER_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, UserCommunicationActivity.class);

                                // The other party's id is passed as a string, unlike the long ids
                                // elsewhere. order_owner uses the renter, and order_renter below
                                // uses the owner.
                                intent.putExtra("with_user_id", renterId.toString());
                                intent.putExtra("start_page", 1);

                                break;
                            }

                            case "order_renter":
                            {
                                Map order = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ORDER);

                                // 跳转到和物主的聊天
                                Long ownerId = Double.valueOf(order.get(KEY_NOTICE_CONTENT_DATA_OWNER_ID).toString()).longValue();

                                intent = new Intent(NoticeActivity.this, UserCommunicationActivity.class);

                                intent.putExtra("with_user_id", ownerId.toString());
                                intent.putExtra("start_page", 1);

                                break;
                            }

                            case "credit_score":
                            {
                                // 跳转到我的详情
                                intent = new Intent(NoticeActivity.this, MyDetailActivity.class);
                                // credit_score notices carry no id; the tap opens the user's own
                                // detail screen.
                                break;
                            }

                            default:
                                break;
                        }

                        // Unhandled types reach here with a null intent and start nothing.
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                });
            }
        }


        /**
         * 获取消息对应的汉字文本内容
         * @param noticeInfo
         * @return String
         */
        private String getContentsString(NoticeInfo noticeInfo)
        {
            // Most known types build a default sentence from a string resource and fields of the
            // content data, then replace it with the data's text value when present. follow uses a
            // fixed resource as its default. post never uses the text value. credit_score uses
            // only the text, and stays empty without it. Unknown types get
            // notice_type_not_support.
            String contentsString = "";

            String type = noticeInfo.getType();

            switch (type)
            {
                case "follow":
                {
                    // Default wording for follow, replaced below if the data carries its own text.
                    contentsString = getString(R.string.start_to_follow_you);

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }
                case "discuss":
                {
                    // item
                    Map item = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM);

                    // The item map and its title must be present for the default sentence to be
                    // built, even when text later replaces it.
                    String itemTitle = item.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();//物品名称
                    contentsString = getString(R.string.discuss_your_item_what, itemTitle);

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }
                case "discuss_reply":
                {
                    // XXX回复了你在XXX的评论
                    // item
                    Map item = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM);

                    String itemTitle = item.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();//物品名称
                    // reply_your_comment_for_what takes a label and a title. It is reused below
                    // with the special, activity and item-request labels.
                    contentsString = getString(R.string.reply_your_comment_for_what, getString(R.string.label_item), itemTitle);

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }
                case "comment":
                {
                    // 推荐了你XXX或XXX
                    Map comment = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_COMMENT);

                    // Only the role key is consulted here, with no renterUserId fallback. Role 1
                    // uses label_borrow, and any other value uses label_share.
                    String itemTitle = comment.get(KEY_NOTICE_CONTENT_DATA_ITEM_TITLE).toString();

                    int role = 2;

                    if (comment.containsKey(KEY_NOTICE_CONTENT_DATA_ROLE))
                    {
                        role = Float.valueOf(comment.get(KEY_NOTICE_CONTENT_DATA_ROLE).toString()).intValue();
                    }

                    if (role == 1)
                    {
                        contentsString = getString(R.string.recommend_your_rent_or_share_for_what_item, itemTitle, getString(R.string.label_borrow));
                    } else {
                        contentsString = getString(R.string.recommend_your_rent_or_share_for_what_item, itemTitle, getString(R.string.label_share));
                    }

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }

                    break;
                }

                case "reply_to":
                {
                    // XXX回复了你在XXX的评论, 有可能是针对专题评论或活动评论
                    Map thread = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_THREAD);

                    String threadType = thread.get(KEY_NOTICE_CONTENT_DATA_THREAD_TYPE).toString();
                    String threadTitle = thread.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();

                    // An unrecognised thread type leaves the sentence empty unless the data
                    // supplies text.
                    switch (threadType)
                    {
                        case "special":
                            // "回复你在专题what的评论"
                            contentsString = getString(R.string.reply_your_comment_for_what,
                                    getString(R.string.label_special_collection), threadTitle);
                            break;

                        case "onlineActivity":
                            // 回复你在活动what的评论
                            contentsString = getString(R.string.reply_your_comment_for_what,
                                    getString(R.string.label_activity), threadTitle);
                            break;

                        case "itemRequest":
                            // 回复你在征求what时的评论
                            contentsString = getString(R.string.reply_your_comment_for_what,
                                    getString(R.string.label_item_request), threadTitle);
                            break;

                        default:
                    }

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }
                case "post":
                {
                    // "XXX评论你发布的征求XXX时"
                    Map thread = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_THREAD);

                    String threadTitle = thread.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();
                    // No text override is applied for post, so this sentence is always shown.
                    contentsString = getString(R.string.comment_your_item_request_what, threadTitle);//评论你发布的征求XXX时

                    break;
                }
                case "item_response":
                {
                    // "XXX响应你发布的征求XXX时"
                    Map itemRequest = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM_REQUEST);

                    // The title comes from the item_request map, the same map the click handler
                    // reads ids from.
                    String itemRequestTitle = itemRequest.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();
                    contentsString = getString(R.string.response_your_item_request_what, itemRequestTitle);//响应你发布的征求XXX时

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }
                case "item":
                {
                    // 打开可借物品XXX时
                    Map item = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ITEM);

                    String itemTitle = item.get(KEY_NOTICE_CONTENT_DATA_TITLE).toString();
                    contentsString = getString(R.string.what_you_want_to_borrow_is_available, itemTitle);//想借的物品可借了

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }

                case "order_owner":
                {
                    Map order = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ORDER);

                    // Both order types read itemTitle from the order map. Only the resource
                    // differs: the owner is asked about receipt, the renter about return.
                    String itemTitle = order.get(KEY_NOTICE_CONTENT_DATA_ITEM_TITLE).toString();
                    contentsString = getString(R.string.whether_you_have_received_what_you_lend, itemTitle);//确认你是否已收到你借出的

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }

                    break;
                }

                case "order_renter":
                {
                    Map order = (Map)noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_ORDER);

                    String itemTitle = order.get(KEY_NOTICE_CONTENT_DATA_ITEM_TITLE).toString();
                    contentsString = getString(R.string.whether_you_have_returned_what_you_borrow, itemTitle);//与物主确认你借用的物品是否已归还

                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }

                    break;
                }

                case "credit_score":
                {
                    // credit_score has no default sentence; without text the row's contents are
                    // empty.
                    if (noticeInfo.getContent().getData().containsKey(KEY_NOTICE_CONTENT_DATA_TEXT))
                    {
                        contentsString = noticeInfo.getContent().getData().get(KEY_NOTICE_CONTENT_DATA_TEXT).toString();
                    }
                    break;
                }

                default:
                {
                    // Any unlisted type still renders a row, with a not-supported message.
                    contentsString = getString(R.string.notice_type_not_support);//消息类型不支持
                    break;
                }
            }
            return contentsString;
        }

        /**
         *
         * @return 通知数
         */
        public int getDataCount()
        {
            // Number of notices, not counting the footer. It is zero when the list is null.
            return (mNoticeList!=null) ? mNoticeList.size() : 0;
        }

        @Override
        public int getItemCount()
        {
            // Null list with mHasMore gives 0. Otherwise it is the notice count plus one footer
            // when mHasMore is true or the list is empty. Examples: 20 notices with more gives 21;
            // 5 without more gives 5; 0 without more gives 1, a footer showing the nothing view.
            return ((mNoticeList==null && mHasMore) ? 0 : getDataCount() + ((mHasMore || getDataCount() == 0)?1:0));
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only the last position can be the footer, and only when a footer was counted. With 5
            // notices and no more, position 4 stays a notice.
            boolean isViewLoading = ((position == getItemCount()-1) && (mHasMore || getDataCount() == 0));
            return isViewLoading ? VIEW_TYPE_FOOTER : VIEW_TYPE_NOTICE;
        }

        /**
         * Holder for one notice row. Its four views are bound from notice_tab_item when the holder
         * is constructed.
         */
        public class NoticeViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.img_notice_item_user_avatar)
            ImageView mUserAvatarImageView;
            @InjectView(R.id.text_notice_item_user_name)
            TextView mUserNickNameTextView;
            @InjectView(R.id.text_notice_item_contents)
            TextView mContentsTextView;
            @InjectView(R.id.text_notice_item_date)
            TextView mDateTextView;

            public NoticeViewHolder(View itemView)
            {
                super(itemView);
                // The ids bound here must exist in notice_tab_item, or construction fails in the
                // binder.
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Holder for the single footer row, which is inflated from list_item_notice_footer.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.layout_in_loading)
            View mLoadingView;

            @InjectView(R.id.layout_nothing)
            View mNothingView;

            public FooterViewHolder(View v) {
                super(v);
                // Both the loading view and the nothing view must exist in the footer layout,
                // since onBindViewHolder toggles each one.
                ButterKnife.inject(this, v);
            }
        }
    }
}
