/*
 * Shows a pull-to-refresh list of special collections that keeps loading pages from the API
 * service, 20 at a time. initViews wires the refresh gesture and a bottom-of-list scroll check to
 * loadData, which starts a LoadScTask only when none is running. The task fetches on a background
 * thread. Back on the main thread it either replaces or appends the adapter's list, depending on
 * whether mLastScId still holds the default. ScAdapter shows one row per collection, plus a footer
 * row while more remain, and is wrapped in AnimationAdapter so rows slide in.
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
import com.zalbera.isharent.entity.SpecialCollectionInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.SpecialCollectionApiService;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.SpecialCollectionsResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScListFragment extends Fragment {

    /**
     * Cursor value meaning "start from the beginning". onPostExecute compares mLastScId against it
     * with equals to tell a first load or refresh from a page append.
     */
    private static final Long DEFAULT_LAST_SC_ID = 0l;

    /**
     * Page size passed to each list request.
     */
    private static final int SIZE_GET_SC_PER_TIME = 20;

    @InjectView(R.id.srl_sc_list)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.rv_sc_list)
    RecyclerView mRecyclerView;

    /**
     * Kept so the scroll listener can ask for the last visible position.
     */
    private LinearLayoutManager mLayoutManager;

    private ScAdapter mScAdapter;

    /**
     * Saved in onCreateView so ScAdapter can inflate its rows with it.
     */
    private LayoutInflater mInflater;

    /**
     * Paging cursor sent with each request: zero for the first page, otherwise the id of the last
     * collection loaded.
     */
    private Long mLastScId = DEFAULT_LAST_SC_ID;

    /**
     * Keeps loadData from starting a second request. It is true from loadData until
     * onPostExecute.
     */
    private boolean mIsDataLoading = false;

    /**
     * Wraps mScAdapter and is the adapter the RecyclerView actually displays. Its start position
     * is reset on refresh.
     */
    private AnimationAdapter mAnimationAdapter;

    /**
     * Shows the loading animation before a request and stops the loading or refresh indicator
     * after it.
     */
    private JSLoadingHelper mLoadingHelper;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Public no-argument constructor, which the framework needs when it recreates the fragment.
     */
    public ScListFragment(){}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without attaching, because the container attaches the returned view itself.
        View scView = mInflater.inflate(R.layout.fragment_sc_list, container, false);
        // Injection must run before initViews, which uses the injected swipe layout, list and
        // loading image.
        ButterKnife.inject(this, scView);
        initViews();
        return scView;
    }

    private void initViews() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh during a running load is ignored, not queued. Otherwise the cursor
                // would be reset under a request that still reads it, and its result would replace
                // the list.
                if (mIsDataLoading) {
                    return;
                }
                // With the default cursor, the next result replaces the list instead of being
                // appended to it.
                mLastScId = DEFAULT_LAST_SC_ID;
                mAnimationAdapter.setStartPosition(-1); // 重置：刷新的时候重新加载scadapter
                loadData();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        mScAdapter = new ScAdapter();

        mAnimationAdapter = new AnimationAdapter(mScAdapter);
        mAnimationAdapter.setAnimationResourceId(R.anim.rv_sc_online_slidein_anim);
        mAnimationAdapter.setInterpolator(new DecelerateInterpolator());

        mRecyclerView.setAdapter(mAnimationAdapter);
        // Loads the next page once scrolling stops with the last item visible.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mScAdapter.getItemCount();
                    // The count includes the footer. Example: with 20 collections and a footer the
                    // count is 21, so the check passes once position 20, the footer, is visible.
                    if (lastVisibleItem >= currentItemCount - 1) {
                        // 到了底部
                        if (mScAdapter.mHasMore) {
                            loadData();
                        }
                    }
                }
            }
        });

        // The helper needs both injected views, so it is built here. The first load then starts
        // from the default cursor.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
        mLastScId = DEFAULT_LAST_SC_ID;
        loadData();
    }


    /**
     * 加载SC数据
     */
    private void loadData() {
        if (mIsDataLoading) {
            return; // 正在加载数据，本次加载无效
        }
        // Set before the task starts, so refresh and scroll triggers arriving meanwhile return
        // early. onPostExecute clears it.
        mIsDataLoading = true;
        new LoadScTask().execute();
    }

    /**
     * Fetches the page after mLastScId on a background thread and applies it to the adapter on the
     * main thread.
     */
    private class LoadScTask extends AsyncTask<Void, Void, SpecialCollectionsResponse> {

        /**
         * code and error carry the result status from doInBackground to onPostExecute. They come
         * either from the response or from the caught JSClientException.
         */
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected SpecialCollectionsResponse doInBackground(Void... params) {
            // Stays null when the request throws; code then holds the exception's code.
            SpecialCollectionsResponse specialCollectionList = null;
            SpecialCollectionApiService specialCollectionApiService =
                    ApiServiceManager.getInstance().getApiService(SpecialCollectionApiService.class);
            try {
                specialCollectionList =
                        specialCollectionApiService.getSpecialCollectionList(
                                mLastScId, SIZE_GET_SC_PER_TIME, false);
                code = specialCollectionList.getCode();
                error = specialCollectionList.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return specialCollectionList;
        }

        @Override
        protected void onPostExecute(SpecialCollectionsResponse specialCollectionsResponse) {

            mLoadingHelper.stopLoadingOrRefresh();

            // Cleared before the result is applied, so a new load may start right after.
            mIsDataLoading = false;
            // Only a 200 code reads the response body. Any other code, including one from a caught
            // exception, shows the error text instead.
            if (code == 200) {
                List<SpecialCollectionInfo> scInfoList = specialCollectionsResponse.getSpecialCollectionInfoList();
                // The default cursor means a first load or refresh, so the new page replaces the
                // list. Otherwise it is appended to the pages already shown.
                if(mLastScId.equals(DEFAULT_LAST_SC_ID)) {   // 表示当前是刷新，或者是第一次加载
                    mScAdapter.mScInfoList = scInfoList;
                } else {
                   mScAdapter.mScInfoList.addAll(scInfoList);
                }

                // More remain while fewer collections are held than the server's total. For
                // example, 40 held of 45 keeps the footer; 45 of 45 removes it.
                mScAdapter.mHasMore = mScAdapter.mScInfoList.size() < specialCollectionsResponse.getTotal();

                // Notifies the wrapping adapter the list displays, not mScAdapter directly.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The cursor moves to the last id of this page. An empty page leaves it unchanged.
                if (scInfoList.size() > 0) {
                    mLastScId = scInfoList.get(scInfoList.size() - 1).getScId();
                }
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * SC的adapter
     */
    public class ScAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * 正常的SC
         */
        private static final int VIEW_TYPE_SC_ITEM = 0;

        /**
         * footer，用来加载更多
         */
        private static final int VIEW_TYPE_FOOTER = 1;


        /**
         * True while the server reports more collections than are held. It adds the footer row to
         * the count and lets scrolling trigger another load.
         */
        private boolean mHasMore;

        /**
         * Null until the first successful load; getItemCount treats null as empty.
         */
        private List<SpecialCollectionInfo> mScInfoList;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType produces only the two view types handled here.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_SC_ITEM:
                    // 创建view
                    View scItemView = mInflater.inflate(R.layout.sc_or_activity_rv_item, parent, false);
                    holder = new ScViewHolder(scItemView);
                    break;
                case VIEW_TYPE_FOOTER:
                    // 创建footer view
                    View footerView = mInflater.inflate(
                            R.layout.list_item_common_footer, parent, false);
                    holder = new LoadMoreFooterViewHolder(footerView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_SC_ITEM:
                    ScViewHolder viewHolder = (ScViewHolder) holder;
                    // Item rows sit at positions below the footer, so a position indexes the list
                    // directly.
                    final SpecialCollectionInfo scInfo = mScInfoList.get(position);

                    Picasso.with(getActivity())
                            .load(ImageHelper.getScHeaderThumb(scInfo.getLargePicUrl()))
                            .placeholder(R.drawable.placeholder_subject)
                            .fit()
                            .into(viewHolder.mImageView);
                    viewHolder.mTitleTextView.setText(scInfo.getTitle());

                    // Captured as final so the click handler can read the image's position in the
                    // window.
                    final SelectableRoundedImageView imageView = viewHolder.mImageView;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLocationInWindow fills in the image's x and y. The y value and
                            // the image height are passed so the next screen can animate out of
                            // this row.
                            int[] cor = new int[2];
                            imageView.getLocationInWindow(cor);
                            SpecialCollectionActivity.startWithAnim(getActivity(), scInfo.getScId(), cor[1],
                                    imageView.getHeight());
                        }
                    });
                    break;
                case VIEW_TYPE_FOOTER:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if (mScInfoList != null) {
                size = mScInfoList.size();
            }
            // Example: 20 collections with mHasMore set gives 21, and the last position is the
            // footer.
            return mHasMore ? (size + 1) : size;
        }

        @Override
        public int getItemViewType(int position) {
            // While more remain, the last position is the footer: with 21 items, position 20 is
            // the footer and 0 to 19 are collections.
            return (mHasMore && position == getItemCount() - 1) ?
                    VIEW_TYPE_FOOTER : VIEW_TYPE_SC_ITEM;
        }

        /**
         * item的ViewHolder，持有布局中各种控件的引用，用来高效加载数据
         */
        public class ScViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.img_sc_or_activity)
            SelectableRoundedImageView mImageView;

            @InjectView(R.id.text_sc_or_activity_title)
            TextView mTitleTextView;

            public ScViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

                // set image view size
                int scImageWidth = ScreenUtils.getScreenWidthAsPx() - ((RecyclerView.LayoutParams) itemView.getLayoutParams()).leftMargin
                        - ((RecyclerView.LayoutParams) itemView.getLayoutParams()).rightMargin;
                // Height is 0.46875 of the width; for example, a 1080 px wide image gets 506 px.
                mImageView.getLayoutParams().height = (int) (scImageWidth * 0.46875f);
            }
        }

        public class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.text_load_more)
            TextView mLoadMoreTextView;

            public LoadMoreFooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }



}
