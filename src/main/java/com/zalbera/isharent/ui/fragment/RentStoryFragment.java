/*
 * Lists the comments of one item in a RecyclerView, fetched page by page through
 * ItemCommentApiService. newInstance puts the item id in the arguments and onCreate reads it.
 * onCreateView injects the views, wires the adapter and scroll listener, then starts
 * InitItemCommentsTask; once scrolling stops at the end while more remain,
 * LoadMoreItemCommentsTask fetches the next page of up to 10 from the loaded count. Both tasks
 * write the adapter's list, total and mHasMore on the UI thread and share mIsDataLoading, so only
 * one request runs at a time. Each comment row shows avatar, nickname, time, text and an optional
 * image grid whose cells use mImageSize.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemCommentInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemCommentApiService;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.ItemCommentsResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 出租故事
 */
public class RentStoryFragment extends Fragment implements JSScrollLayout.CanScrollDownListener {
    /**
     * Bundle key under which newInstance stores the item id and onCreate reads it back.
     */
    private static final String PARAM_ITEM_ID = "item_id";
    //每次获取评论的个数
    private static final int SIZE_GET_COMMENT_PER_TIME = 10;
    /**
     * Offset of the first page; InitItemCommentsTask always requests from here.
     */
    private static final int DEFAULT_START_POSITION = 0;
    /**
     * Columns in a comment's image grid; divides the usable row width in CommentViewHolder to give
     * mImageSize.
     */
    private static final int RECOMMEND_IMAGE_COUNT_PER_LINE = 3;

    private Long mItemId;
    /**
     * Offset sent with the next request: 0 for the first page, otherwise the number of comments
     * already loaded. It is written inside doInBackground.
     */
    private int mStartPosition;
    /**
     * Set when a task is started and cleared in onPostExecute on success or
     * failure. Checked before another task is started.
     */
    private boolean mIsDataLoading = false;
    private LinearLayoutManager mLayoutManager;
    private RentStoryAdapter mRentStoryAdapter;
    /**
     * Side length in px of each grid image, recomputed whenever a CommentViewHolder is created and
     * read by CommentGridViewAdapter when it builds a new cell.
     */
    private int mImageSize;
    /**
     * Inflater from onCreateView, kept so the adapter can inflate its rows.
     */
    private LayoutInflater mInflater;

    @InjectView(R.id.rv_rent_story)
    RecyclerView mRecyclerView;

    /**
     * itemId must be non-null, because putLong unboxes it to a primitive long.
     */
    public static RentStoryFragment newInstance(Long itemId) {
        RentStoryFragment fragment = new RentStoryFragment();
        Bundle args = new Bundle();
        args.putLong(RentStoryFragment.PARAM_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public RentStoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItemId = getArguments().getLong(RentStoryFragment.PARAM_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        View rentStoryView = mInflater.inflate(R.layout.fragment_rent_story, container, false);
        // Injection must run before initViews, which uses mRecyclerView straight away.
        ButterKnife.inject(this, rentStoryView);
        initViews();

        return rentStoryView;
    }

    private void initViews() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRentStoryAdapter = new RentStoryAdapter();
        mRecyclerView.setAdapter(mRentStoryAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only once scrolling stops. With 10 comments loaded and more on the
                // server, getItemCount is 11 (footer included), so reaching position 10 meets
                // lastVisibleItem >= 10 and requests the next page; mHasMore false stops further
                // requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mRentStoryAdapter.getItemCount();
                    if (lastVisibleItem >= currentItemCount - 1 && mRentStoryAdapter.mHasMore) {
                        loadMoreItemCommentsData();
                    }
                }
            }
        });

        // Starts the first page only after the adapter exists, since the tasks' onPostExecute
        // writes into mRentStoryAdapter.
        initItemCommentsData();
    }

    /*列表不在顶部时返回true*/
    @Override
    public boolean canScrollDown() {
        // Returns false before the view exists or while the list has no rows; otherwise true if
        // the first visible row is not row 0 or row 0's top sits above the list's top edge.
        return mRentStoryAdapter != null && mRentStoryAdapter.getItemCount() != 0
                && (mLayoutManager.findFirstVisibleItemPosition() != 0 || mLayoutManager.getChildAt(0).getTop() < 0);
    }

    /*Layout开始数据*/
    private void initItemCommentsData() {
        // The flag is shared with loadMoreItemCommentsData, so a first-page request and a
        // next-page request never overlap.
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new InitItemCommentsTask().execute();
        }
    }

    /*Layout划到底部加载更多数据时*/
    private void loadMoreItemCommentsData() {
        if (!mIsDataLoading) {
            mIsDataLoading = true;
            new LoadMoreItemCommentsTask().execute();
        }
    }

    /**
     * Puts the total into the tab at index 2 only when hosted by ItemDetailActivity and at least
     * one comment exists; a zero total leaves the tab text unchanged.
     */
    private void updateRentStoryCount() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof ItemDetailActivity && mRentStoryAdapter.mTotalCommentCount > 0) {
            ((ItemDetailActivity) activity).updateTabText(String.format(getString(R.string.rent_story_count), mRentStoryAdapter.mTotalCommentCount), 2);
        }
    }

    /**
     * Lists the loaded comments followed, when needed, by one footer row; its three data fields
     * are written only by the two tasks.
     */
    public class RentStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_COMMENT = 0;
        private static final int VIEW_TYPE_LAST_COMMENT = 1;
        private static final int VIEW_TYPE_FOOTER = 2;

        /**
         * Null until the first page arrives; LoadMoreItemCommentsTask appends to this same list.
         */
        private List<ItemCommentInfo> mComments;
        /**
         * Total reported by the server, compared with the loaded count to derive mHasMore.
         */
        private int mTotalCommentCount;
        private boolean mHasMore = true; //是否还有更多数据未加载

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any viewType other than the three constants; getItemViewType returns
            // only those.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_COMMENT: {
                    View commentView = mInflater.inflate(R.layout.rent_story_comment_item, parent, false);
                    holder = new CommentViewHolder(commentView);
                    break;
                }
                case VIEW_TYPE_LAST_COMMENT: {
                    // Used for the final row only when no footer follows it; bound exactly like a
                    // normal comment.
                    View lastCommentView = mInflater.inflate(R.layout.rent_story_comment_last_item, parent, false);
                    holder = new CommentViewHolder(lastCommentView);
                    break;
                }
                case VIEW_TYPE_FOOTER: {
                    View footerView = mInflater.inflate(R.layout.list_item_recommend_footer, parent, false);
                    holder = new FooterViewHolder(footerView);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_COMMENT:
                case VIEW_TYPE_LAST_COMMENT: {
                    CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                    // Comment rows always have position below getDataCount(), because only the
                    // final row can be a footer, so position indexes mComments directly.
                    final ItemCommentInfo comment = mComments.get(position);

                    Picasso.with(getActivity())
                            .load(ImageHelper.getUserAvatarThumb(comment.getUser().getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .fit()
                            .into(commentViewHolder.mUserAvatarImageView);
                    commentViewHolder.mUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Chooses MyDetailActivity when UserService reports the commenter id
                            // as the current user's, otherwise UserDetailActivity with the
                            // commenter's id and nickname.
                            if (UserService.getInstance(getActivity()).isSelf(comment.getUserId())) {
                                MyDetailActivity.show(getActivity(), 0);
                            } else {
                                UserDetailActivity.show(getActivity(), comment.getUserId(), comment.getUser().getNickname());
                            }
                        }
                    });
                    commentViewHolder.mUserNickNameTextView.setText(comment.getUser().getNickname());
                    commentViewHolder.mCommentTimeTextView.setText(String.format(getString(R.string.when_recommend_after_rent_end), TimeUtils.formatDate(comment.getCreateTime())));
                    commentViewHolder.mCommentContentTextView.setText(comment.getContent());

                    // Comments without extend data hide the grid; the else branch matters because
                    // holders are recycled and may still show a previous comment's images.
                    if (comment.getExtendData() != null) {
                        commentViewHolder.mCommentGridView.setVisibility(View.VISIBLE);

                        final List<String> imageUrls = comment.getExtendData().getImageList();
                        commentViewHolder.mCommentGridView.setAdapter(new CommentGridViewAdapter(imageUrls));

                        commentViewHolder.mCommentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Copies the list to an array for GalleryActivity; position here
                                // is the tapped grid cell, not the adapter position, so the
                                // gallery opens at that image.
                                String[] imageArray = new String[imageUrls.size()];
                                imageUrls.toArray(imageArray);
                                GalleryActivity.start(getActivity(), imageArray, position);
                            }
                        });
                    } else {
                        commentViewHolder.mCommentGridView.setVisibility(View.GONE);
                    }
                    break;
                }
                case VIEW_TYPE_FOOTER: {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    // Hides both panels first, then shows exactly one: loading while mHasMore
                    // holds, the nothing panel otherwise.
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
        }

        @Override
        public int getItemCount() {
            int total;
            // Before the first load (mComments null, mHasMore still true) the list shows no rows
            // at all. Otherwise one footer row is added while pages remain or no comments exist:
            // 10 of 25 loaded gives 11, 25 of 25 gives 25, 0 of 0 gives 1.
            if (mComments == null && mHasMore) {
                total = 0;
            } else {
                total = getDataCount();
                if (mHasMore || total == 0) {
                    total++; //还有更多数据或者列表为空时，要显示Footer
                }
            }
            return total;
        }

        public int getDataCount() {
            return mComments != null ? mComments.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position can differ: it is the footer under the same condition that
            // added a footer row in getItemCount, else the last comment's own layout; every
            // earlier row is a plain comment.
            return (position == getItemCount() - 1) ? (mHasMore || getDataCount() == 0 ? VIEW_TYPE_FOOTER : VIEW_TYPE_LAST_COMMENT) : VIEW_TYPE_COMMENT;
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

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.riv_user_avatar)
            RoundedImageView mUserAvatarImageView;
            @InjectView(R.id.contents_container)
            View mContentsContainerView;
            @InjectView(R.id.text_user_nickname)
            TextView mUserNickNameTextView;
            @InjectView(R.id.text_comment_time)
            TextView mCommentTimeTextView;
            @InjectView(R.id.text_comment_content)
            TextView mCommentContentTextView;
            @InjectView(R.id.gridview_comment)
            JSGridView mCommentGridView;

            /**
             * Writes the fragment-wide mImageSize after injection, since it reads
             * mContentsContainerView: screen width minus the row's left and right padding, the
             * container's left margin and two 2dp gaps, divided by 3 with integer division. For
             * example 1080 px, 30 px padding each side, 150 px margin and 2dp = 6 px gives
             * (1080-30-30-150-12)/3 = 286. The cast requires the container's parent to be a
             * RelativeLayout.
             */
            public CommentViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

                //计算内容图片的大小
                mImageSize = (ScreenUtils.getScreenWidthAsPx() - itemView.getPaddingLeft() - itemView.getPaddingRight() - ((RelativeLayout.LayoutParams) mContentsContainerView.getLayoutParams()).leftMargin - 2 * ScreenUtils.dp2px(2.0F)) / RECOMMEND_IMAGE_COUNT_PER_LINE;
            }
        }
    }

    /**
     * Feeds one comment's image URLs into its grid, one square ImageView per URL; a null list
     * shows no cells.
     */
    public class CommentGridViewAdapter extends BaseAdapter {
        private List<String> mImageList;

        public CommentGridViewAdapter(List<String> imageList) {
            this.mImageList = imageList;
        }

        @Override
        public int getCount() {
            return mImageList == null ? 0 : mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells take the current mImageSize; recycled cells keep the size set when they
            // were created.
            if (convertView == null) {
                convertView = new ImageView(getActivity());
                convertView.setLayoutParams(new AbsListView.LayoutParams(mImageSize, mImageSize));
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
            }

            Picasso.with(getActivity())
                    .load(ImageHelper.getItemCoverThumb(mImageList.get(position)))
                    .placeholder(R.drawable.ic_pic_ph)
                    .fit()
                    .into((ImageView) convertView);

            return convertView;
        }
    }

    /**
     * Fetches the first page and replaces the adapter's list with it.
     */
    private class InitItemCommentsTask extends AsyncTask<Void, Void, ItemCommentsResponse> {
        /**
         * Status and message taken from the response or from a thrown JSClientException;
         * onPostExecute acts on these rather than on the returned object.
         */
        private int code;
        private String error;

        @Override
        protected ItemCommentsResponse doInBackground(Void... params) {
            mStartPosition = DEFAULT_START_POSITION;
            ItemCommentsResponse itemComments = null;

            // When the call throws, itemComments stays null and code holds the exception's code,
            // so onPostExecute decides by code alone.
            try {
                itemComments = ApiServiceManager.getInstance().getApiService(ItemCommentApiService.class)
                        .getItemComments(mItemId, mStartPosition, SIZE_GET_COMMENT_PER_TIME);
                code = itemComments.getCode();
                error = itemComments.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return itemComments;
        }

        @Override
        protected void onPostExecute(ItemCommentsResponse itemCommentsResponse) {
            // Cleared before the result is checked, so a failed request does not block later
            // loads.
            mIsDataLoading = false;

            if (code == 200) {
                mRentStoryAdapter.mComments = itemCommentsResponse.getItemCommentInfoList();
                mRentStoryAdapter.mTotalCommentCount = itemCommentsResponse.getTotal();
                // For example 10 comments returned with total 25 gives mHasMore true, so the
                // footer shows loading and scrolling to it fetches more.
                mRentStoryAdapter.mHasMore = mRentStoryAdapter.getDataCount() < mRentStoryAdapter.mTotalCommentCount;
                mRentStoryAdapter.notifyDataSetChanged();
                updateRentStoryCount();
            } else {
                // The notice needs an attached activity; if the fragment has been removed it is
                // dropped.
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }

    /**
     * Fetches the next page from the current loaded count and appends it.
     */
    private class LoadMoreItemCommentsTask extends AsyncTask<Void, Void, ItemCommentsResponse> {
        private int code;
        private String error;

        @Override
        protected ItemCommentsResponse doInBackground(Void... params) {
            // Offset equals the comments already held: with 10 loaded, the request asks for up to
            // 10 comments starting at offset 10.
            mStartPosition = mRentStoryAdapter.getDataCount();
            ItemCommentsResponse itemComments = null;

            try {
                itemComments = ApiServiceManager.getInstance().getApiService(ItemCommentApiService.class)
                        .getItemComments(mItemId, mStartPosition, SIZE_GET_COMMENT_PER_TIME);
                code = itemComments.getCode();
                error = itemComments.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return itemComments;
        }

        @Override
        protected void onPostExecute(ItemCommentsResponse itemCommentsResponse) {
            mIsDataLoading = false;

            if (code == 200) {
                // Appends to the list installed by InitItemCommentsTask, so that task must have
                // succeeded first. Continuing the example, 20 of 25 keeps mHasMore true and 25 of
                // 25 turns it false, replacing the loading footer with the last-comment layout.
                mRentStoryAdapter.mComments.addAll(itemCommentsResponse.getItemCommentInfoList());
                mRentStoryAdapter.mTotalCommentCount = itemCommentsResponse.getTotal();
                mRentStoryAdapter.mHasMore = mRentStoryAdapter.getDataCount() < mRentStoryAdapter.mTotalCommentCount;
                mRentStoryAdapter.notifyDataSetChanged();
                updateRentStoryCount();
            } else {
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        }
    }
}
