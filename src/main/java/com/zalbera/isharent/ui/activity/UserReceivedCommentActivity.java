/*
 * Shows, in a pull-to-refresh list, the comments a given user has received, loading them one page
 * at a time. onCreate reads the user id, and initViews wires the adapter, the refresh and scroll
 * listeners and the loading helper before the first requestData. Each request runs a
 * LoadUserReceivedCommentsTask that fetches PAGE_SIZE comments, starting at the number already
 * held in mComments. On the main thread the task appends them and hands the list, the total and
 * the more-pages flag to CommentAdapter. The adapter draws a header with the total, one row per
 * comment, and a footer while more pages remain.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ExtendData;
import com.zalbera.isharent.entity.ItemCommentInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.UserCommentResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserReceivedCommentActivity extends BaseActivity {
    /**
     * Intent extra key. onCreate reads it with getLong, so callers put the user id as a long.
     */
    public static final String PARAM_USER_ID = "user_id";
    private static final String TAG = "UserReceivedCommentActivity";
    /**
     * Sent to the API as the page limit. onPostExecute also uses it: a page shorter than this ends
     * paging.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Starts true so the first scroll to the bottom can ask for more. It is recomputed after each
     * successful page and gates pullUpToLoadMore.
     */
    private boolean mHasMore = true;
    /**
     * After the first successful load, mAdapter.comments points at this same list, so clearing it
     * in resetData also empties what the adapter shows.
     */
    private List<ItemCommentInfo> mComments = new ArrayList<>();
    /**
     * requestData checks this flag. It is set when a load task starts and cleared in onPostExecute,
     * or when a refresh cancels the running task.
     */
    private boolean mIsLoading = false;
    /**
     * Kept so that resetData can cancel a request that is still running.
     */
    private LoadUserReceivedCommentsTask mLoadTask;
    private CommentAdapter mAdapter;
    /**
     * Total reported by the server, not the number of rows loaded. It decides mHasMore and feeds
     * the header text.
     */
    private int mTotalSize;
    private LinearLayoutManager mLayoutManager;
    private Long mUserId;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.rv_user_received_comments)
    RecyclerView mRecyclerViewComments;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;
    private JSLoadingHelper mLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_received_comment);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getLong yields 0 when the key is missing from a non-null bundle. initViews runs only
            // in this branch, so without extras the list gets no adapter and nothing is loaded.
            mUserId = bundle.getLong(PARAM_USER_ID);
            initViews();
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

    private void initViews() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewComments.setLayoutManager(mLayoutManager);
        mAdapter =  new CommentAdapter();
        mRecyclerViewComments.setAdapter(mAdapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        // resetData must run first: it clears mIsLoading, without which requestData would ignore
        // the refresh while a page is still loading.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetData();
                requestData();
            }
        });

        mRecyclerViewComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pullUpToLoadMore(dy);
            }

            // Loads the next page only while scrolling downward (dy > 0) with the last row in
            // view. For example, with 30 comments plus header and footer the count is 32, so the
            // call fires once position 31 is visible. Repeated scroll events hit the mIsLoading
            // check in requestData.
            public void pullUpToLoadMore(int dy) {
                if (mHasMore) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int totalItem = mLayoutManager.getItemCount();
                    if (dy > 0 && lastVisibleItem >= totalItem - 1) {
                        requestData();
                    }
                }
            }
        });
        // Must exist before requestData, because the task's onPreExecute and onPostExecute both
        // call it.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
        requestData();
    }

    /**
     * cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so that
     * stale page is never appended to the cleared list. For the same reason mIsLoading is cleared
     * here rather than by the task.
     */
    private void resetData() {
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        mIsLoading = false;
        mComments.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Needs initViews to have run, since the task uses mAdapter and mLoadingHelper. A new task
     * object is made each time because an AsyncTask can only be executed once.
     */
    private void requestData() {
        if(!mIsLoading) {
            mIsLoading = true;
            mLoadTask = new LoadUserReceivedCommentsTask();
            mLoadTask.execute();
        }
    }








    /**
     * code and error are written in doInBackground and read in onPostExecute. AsyncTask makes
     * those writes visible on the main thread.
     */
    class LoadUserReceivedCommentsTask extends AsyncTask<String, Integer, UserCommentResponse> {
        private int code;
        private String error;
        private int offset;

        @Override
        protected void onPreExecute() {
            // Read on the main thread before the background work starts. It equals the number of
            // comments already held, so it is 0 after a refresh and 30 after one full page.
            offset = mComments.size();
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected UserCommentResponse doInBackground(String... params) {
            UserCommentResponse userCommentList = null;
            try {
                userCommentList = ApiServiceManager.getInstance().getApiService(UserApiService.class)
                        .getUserCommentList(mUserId, offset, PAGE_SIZE);
                code = userCommentList.getCode();
                error = userCommentList.getError();
            } catch (JSClientException e) {
                code = e.getCode();
                error = e.getError();
                Log.e(TAG, "API连接异常:" + e.getError(), e);
            }
            return userCommentList;
        }

        @Override
        protected void onPostExecute(UserCommentResponse response) {
            super.onPostExecute(response);
            // The spinner is stopped and the flag cleared before the result is checked, so after a
            // failure scrolling to the bottom again retries the same offset.
            mLoadingHelper.stopLoadingOrRefresh();
            mIsLoading = false;
            // Only code 200 changes the list. Any other code, from the response or from the
            // exception, shows error to the user and leaves the loaded comments as they were.
            if (code == 200) {
                if(response != null) {
                    mTotalSize = response.getTotal();
                    mComments.addAll(response.getUserCommentInfoList());
                    // More pages remain only if fewer than total are held and this page was full.
                    // With total 75: 30 and 60 keep it true, then a 15-item page brings the count
                    // to 75 and ends paging.
                    mHasMore = ((mComments.size() < mTotalSize) && (response.getUserCommentInfoList().size() >= PAGE_SIZE));
                    mAdapter.hasMore = mHasMore;
                    mAdapter.comments = mComments;
                    mAdapter.total = mTotalSize;
                    // A full refresh, because the header total and the footer can change along
                    // with the rows.
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                UiNoticeUtils.notifyErrorInfo(UserReceivedCommentActivity.this, error);
            }
        }
    }


    /**
     * Positions are laid out as a header at 0, comment i at position i + 1, then one footer only
     * while hasMore is true. Its three fields stay null, false and 0 until the first successful
     * page is pushed in by onPostExecute.
     */
    class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        public static final int VIEW_TYPE_LOAD_MORE_FOOTER = 2;
        List<ItemCommentInfo> comments;
        boolean hasMore;
        int total;



        @Override
        public int getItemViewType(int position) {
            int viewType = VIEW_TYPE_ITEM;
            if(comments != null) {
                if (position == 0) {
                    viewType = VIEW_TYPE_HEADER;
                } else if (position >= comments.size() + 1) {
                    viewType = VIEW_TYPE_LOAD_MORE_FOOTER;
                }
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    View headerView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_comment_total_info, parent, false);
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
                case VIEW_TYPE_ITEM:
                    View commentView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_item_comment, parent, false);
                    viewHolder = new CommentViewHolder(commentView);
                    break;
                case VIEW_TYPE_LOAD_MORE_FOOTER:
                    View loadMoreFooterView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_common_footer, parent, false);
                    viewHolder = new LoadMoreFooterViewHolder(loadMoreFooterView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The row kind is recomputed from the position, and the holder is cast to match; this
            // relies on getItemViewType having returned the same kind when the holder was created.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    ((HeaderViewHolder) viewHolder).mTextViewUserCommentTotal.setText(
                            getString(R.string.label_receive_how_much_recommend_as_total, total));
                    break;
                case VIEW_TYPE_ITEM:
                    final CommentViewHolder holder = (CommentViewHolder) viewHolder;
                    // Subtract 1 to skip the header at position 0.
                    final ItemCommentInfo c = comments.get(position - 1);
                    holder.mTextNickname.setText(c.getUser().getNickname());
                    holder.mTextCommentTime.setText(getString(R.string.label_when_recommend_after_rent_end,
                            TimeUtils.formatDate(c.getCreateTime())));
                    holder.mTextCommentContent.setText(c.getContent());
                    holder.mTextItemTitle.setText(c.getItem().getTitle());
                    Picasso.with(UserReceivedCommentActivity.this)
                            .load(ImageHelper.getUserAvatarThumb(c.getUser().getAvatar())).placeholder(R.drawable.ic_pic_profile)
                            .fit().into(holder.mImageViewAvatar);
                    // Every branch below sets the visibility of both image views, because holders
                    // are recycled and would otherwise keep the previous comment's images.
                    ExtendData extendData = c.getExtendData();
                    if(extendData == null) {
                        holder.mImgCommentSingle.setVisibility(View.GONE);
                        holder.mGridCommentMulti.setVisibility(View.GONE);
                    } else {
                        List<String> imageList = extendData.getImageList();
                        if(imageList == null) {
                            holder.mImgCommentSingle.setVisibility(View.GONE);
                            holder.mGridCommentMulti.setVisibility(View.GONE);
                        } else {
                            // The array copy is what GalleryActivity receives, together with the
                            // index to open at: 0 for the single image, or the tapped grid
                            // position.
                            final String[] imageArray = new String[imageList.size()];

                            imageList.toArray(imageArray);

                            // Exactly one image uses the large single view. Any other size,
                            // including an empty list, uses the grid, which then shows that many
                            // cells.
                            if (imageList.size() == 1) {
                                holder.mImgCommentSingle.setVisibility(View.VISIBLE);
                                Picasso.with(UserReceivedCommentActivity.this)
                                        .load(ImageHelper.getItemCoverThumb(imageList.get(0)))
                                        .placeholder(R.drawable.ic_pic_ph)
                                        .fit()
                                        .into(holder.mImgCommentSingle);
                                holder.mImgCommentSingle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GalleryActivity.start(UserReceivedCommentActivity.this, imageArray, 0);
                                    }
                                });
                                holder.mGridCommentMulti.setVisibility(View.GONE);
                            } else {
                                holder.mGridCommentMulti.setVisibility(View.VISIBLE);
                                holder.mGridCommentMulti.setAdapter(new ImageAdapter(UserReceivedCommentActivity.this, imageList));
                                holder.mGridCommentMulti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        GalleryActivity.start(UserReceivedCommentActivity.this, imageArray, position);
                                    }
                                });
                                holder.mImgCommentSingle.setVisibility(View.GONE);
                            }
                        }
                    }


                    // Listeners are replaced on every bind so that they capture this row's c
                    // rather than the comment the holder showed before.
                    holder.mTextItemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserReceivedCommentActivity.this, ItemDetailActivity.class);
                            intent.putExtra("item_id", c.getItemId());
                            intent.putExtra("item_title", c.getItem().getTitle());
                            startActivity(intent);
                        }
                    });

                    holder.mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDetailActivity.show(UserReceivedCommentActivity.this, c.getUserId(), c.getUser().getNickname());

                        }
                    });

                    break;
                case VIEW_TYPE_LOAD_MORE_FOOTER:
                    //不需要添加任何数据
                    break;

            }
        }

        @Override
        public int getItemCount() {
            int total = 0;
            if(comments == null) {
                total = 0;
            } else {
                total = comments.size() + 1; // 多一个及头部View
                if(hasMore) {
                    total = total + 1;  // 多一个尾部加载更多View
                }
            }
            return total;
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.riv_user_avatar)
            ImageView mImageViewAvatar;
            @InjectView(R.id.text_user_nickname)
            TextView mTextNickname;
            @InjectView(R.id.text_item_comment_time)
            TextView mTextCommentTime;
            @InjectView(R.id.text_item_comment_content)
            TextView mTextCommentContent;
            @InjectView(R.id.img_comment_single)
            ImageView mImgCommentSingle;
            @InjectView(R.id.img_comment_multi)
            GridView mGridCommentMulti;
            @InjectView(R.id.tv_item_title)
            TextView mTextItemTitle;

            public CommentViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text_user_comment_total)
            TextView mTextViewUserCommentTotal;
            public HeaderViewHolder(View itemView){
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text_load_more)
            TextView mTextViewLoadMore;

            public LoadMoreFooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

    }



    /**
     * 九宫图片布局填充器
     */
    class ImageAdapter extends BaseAdapter {
        /**
         * Holds the image URLs of one comment; the grid shows one cell per URL.
         */
        private Context mContext;
        private List<String> mImageUrls;

        public ImageAdapter(Context c, List<String> imageUrls) {
            mContext = c;
            mImageUrls = imageUrls;
        }

        public int getCount() {
            return mImageUrls.size();
        }

        /**
         * Returns null and id 0 for every cell; the click handler in onBindViewHolder uses only
         * the position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // 每次添加一个图片就会被调用一次，方法的返回值就是要增加的ImageView，position参数是图片添加的位置。
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // 声明一个ImageView对象
                imageView = new ImageView(mContext);
                // 设置ImageView对象布局，宽高为屏幕宽度减去边距后的三分之一
                long width = (ScreenUtils.getScreenWidthAsDp() - 84) / 3;
                // The same width is used for both sides, so the cells are square. For example, a
                // 360 dp screen gives (360 - 84) / 3 = 92 dp, converted to px.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.dp2px(width), ScreenUtils.dp2px(width)));
                // 设置缩放类型，截取中央
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A recycled cell keeps its size and scale type, so only the picture is loaded
                // again below.
                imageView = (ImageView) convertView;
            }
            Picasso.with(mContext)
                    .load(ImageHelper.getItemCoverThumb(mImageUrls.get(position)))
                    .placeholder(R.drawable.ic_pic_ph)
                    .fit()
                    .into(imageView);
            // 返回一个ImageView对象
            return imageView;
        }
    }


}
