/*
 * Shows the home screen as one scrolling list built from a single home request: an optional
 * recommended item, an optional row of tags and, for each special collection, a title row followed
 * by three item rows. onCreateView binds the list, reads login state and the user's interest, sets
 * up the adapter, and starts a location request and the first data load. Data is loaded again when
 * login state changes on resume or when a synced interest differs, and mIsDataLoading stops two
 * loads from overlapping. Location and interest arrive through EventBus between onStart and
 * onStop. The adapter maps each list position to a row type and its data by arithmetic on the list
 * sizes.
 */
package com.zalbera.isharent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.YouAreGoingToAdapter;
import com.zalbera.isharent.entity.HomeSpecialInfo;
import com.zalbera.isharent.entity.HomeTagInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.LocalUserInfoSyncEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.HomeApiService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.STagActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.activity.YouAreGoingToActivity;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.HomeResponse;
import com.zalbera.isharent.vo.InterestItemResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Set by ButterKnife.inject in onCreateView and null before that call.
     */
    @InjectView(R.id.rv_home_tab)
    RecyclerView mRvHome;

    private HomeTabAdapter mHomeTabAdapter;

    /**
     * Login state as of the last check; onResume compares against it to decide whether to reload.
     */
    private boolean mIsLogin;

    /**
     * Interest of the logged-in user, read at view creation or taken from the last sync event that
     * caused a reload; it stays null when the user is not logged in.
     */
    private String mInterest;

    /**
     * Stops a second home request from starting while one is running. It is set in initData and
     * cleared on success or failure.
     */
    private boolean mIsDataLoading = false;

    private JSLoadingHelper mLoadingHelper;

    /**
     * Kept from onCreateView so the adapter can inflate its row layouts.
     */
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Interest is read only when logged in, so otherwise mInterest stays null and the first
     * LocalUserInfoSyncEvent triggers a reload. initViews runs after injection because it uses
     * mRvHome.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        View homeView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.inject(this, homeView);
        mIsLogin = UserService.getInstance(getActivity()).isLogin();
        if(mIsLogin) {
            mInterest = UserService.getInstance(getActivity()).getLocalUserInfo().getInterest();
        }
        initViews(homeView);
        return homeView;
    }

    /**
     * Registering as sticky delivers the most recent LocationEvent and LocalUserInfoSyncEvent
     * already posted right away, so a location found before this fragment started still reaches
     * the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Unregistering stops event delivery while the fragment is stopped; sticky events posted
     * meanwhile are delivered again on the next onStart.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A login or logout made on another screen is detected here: when the current state differs
     * from mIsLogin the home data is reloaded, and mIsLogin is updated afterwards so each change
     * causes one reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = UserService.getInstance(getActivity()).isLogin();
        if(isLogin != mIsLogin) {
            initData();
            mIsLogin = isLogin;
        }
    }

    /**
     * Stores the new coordinates and redraws every row, because the distances on both the
     * recommended row and the item rows are computed from them at bind time.
     */
    public void onEventMainThread(LocationEvent event) {
        if(this.mHomeTabAdapter != null) {
            mHomeTabAdapter.setCurrentLocation(event.getLongitude(), event.getLatitude());
            mHomeTabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads when no interest was known yet, or when the synced interest is non-null and differs.
     * Example: mInterest is "a" and the event carries "b", so the data reloads and mInterest
     * becomes "b"; an event with a null interest leaves a known interest and the data unchanged.
     */
    public void onEventMainThread(LocalUserInfoSyncEvent event) {
        String interest = event.getInterest();
        if(mInterest == null || (interest != null && !interest.equals(mInterest))) {
            initData();
            mInterest = interest;
        }
    }

    /**
     * The adapter is attached empty; getItemCount returns 0 until the first home response fills
     * its lists. The loading helper wraps the fragment view and is handed to the home task.
     */
    private void initViews(View view) {
        mRvHome.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHomeTabAdapter = new HomeTabAdapter();
        mRvHome.setAdapter(mHomeTabAdapter);
        mLoadingHelper = new JSLoadingHelper(view);
        requestLocation();
        initData();
    }

    /**
     * The location is requested only while the fragment is attached, because getActivity is passed
     * to the service; the result comes back as a LocationEvent.
     */
    private void requestLocation() {
        if(isAdded()) {
            LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
        }
    }

    /**
     * A call made while a load is running is dropped, not queued, so a change that arrives
     * mid-load is not fetched again.
     */
    private void initData() {
        if(!mIsDataLoading) {
            mIsDataLoading = true;
            new InitHomePageTask(getActivity(), mLoadingHelper).execute();
        }
    }

    /**
     * Fetches the home data in the background through ApiCallAsyncTask and, on success, hands the
     * lists to the adapter; the base class also receives the loading helper.
     */
    private class InitHomePageTask extends ApiCallAsyncTask<HomeApiService, HomeResponse> {

        protected InitHomePageTask(Context ctx, JSLoadingHelper loadingHelper) {
            super(ctx, loadingHelper);
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected BasicResponse callApi() throws JSClientException {
            return api.getHomeInfo();
        }

        /**
         * Replaces all three lists and restarts the recommendation at index 0, because the old
         * index may be past the end of the new list. mHasMoreItem keeps its previous value when
         * the response leaves it null. One full refresh follows, since the row count and layout
         * may change.
         */
        @Override
        protected void onSuccess(HomeResponse homeResponse) {
            mIsDataLoading = false;
            mHomeTabAdapter.mInterestItemList = homeResponse.getInterestItemList();
            mHomeTabAdapter.mCurrentInterestIndex = 0;

            Boolean hasMoreItem = homeResponse.getHasMoreItem();
            if(hasMoreItem != null) {
                mHomeTabAdapter.mHasMoreItem = hasMoreItem;
            }

            mHomeTabAdapter.mTagList = homeResponse.getTagInfo().getTagList();
            mHomeTabAdapter.mSpecialList = homeResponse.getSpecialList();
            mHomeTabAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onFail(int code, String error) {
            // Only the loading flag is cleared, so the next trigger can retry; the adapter keeps
            // showing any earlier data.
            mIsDataLoading = false;
        }

    }

    /**
     * Rows come in a fixed order: position 0 holds the recommended item if there are interest
     * items, then one tag row if there are tags, then four rows per special. With h header rows
     * (0, 1 or 2), the title of special k sits at h + 4k and its three items follow it.
     */
    public class HomeTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row types returned by getItemViewType and used in onCreateViewHolder to pick a layout.
         */
        private static final int VIEW_TYPE_RECOMMEND_ITEM = 0;
        private static final int VIEW_TYPE_YOU_ARE_GOING_TO = 1;
        private static final int VIEW_TYPE_SPECIAL_TITLE = 2;
        private static final int VIEW_TYPE_ITEM = 3;

        /**
         * Interest items shown one at a time in the recommended row; further pages are appended by
         * LoadMoreInterestItemTask.
         */
        private List<ItemInfo> mInterestItemList;
        private ArrayList<HomeTagInfo.Tag> mTagList;
        private List<HomeSpecialInfo> mSpecialList;
        /**
         * Whether the server has more interest items; it starts true, so the first step past the
         * end of the list asks the server.
         */
        private boolean mHasMoreItem = true;

        /**
         * Index into mInterestItemList of the item currently shown in the recommended row.
         */
        private int mCurrentInterestIndex = 0;
        /**
         * Prevents two load-more requests from overlapping.
         */
        private boolean mIsInterestItemLoading = false;

        /**
         * Both stay 0 until a LocationEvent arrives, and a 0 in either one is read as an unknown
         * location at bind time.
         */
        private double mLongitude;
        private double mLatitude;

        public void setCurrentLocation(double longitude, double latitude) {
            this.mLongitude = longitude;
            this.mLatitude = latitude;
        }

        /**
         * Each known view type inflates its own layout through the fragment's inflater; any other
         * type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_RECOMMEND_ITEM: {
                    View recommendItemView = mInflater.inflate(R.layout.list_item_home_item_recommend, parent, false);
                    holder = new RecommendItemViewHolder(recommendItemView);
                    break;
                }
                case VIEW_TYPE_YOU_ARE_GOING_TO: {
                    View youAreGoingToView = mInflater.inflate(R.layout.list_item_home_you_are_going_to, parent, false);
                    holder = new YouAreGoingToViewHolder(youAreGoingToView);
                    break;
                }
                case VIEW_TYPE_SPECIAL_TITLE: {
                    View moduleTitleView = mInflater.inflate(R.layout.list_item_home_special_title, parent, false);
                    holder = new SpecialTitleViewHolder(moduleTitleView);
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    View itemView = mInflater.inflate(R.layout.list_item_home_iteminfo, parent, false);
                    holder = new ItemViewHolder(itemView);
                    break;
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case VIEW_TYPE_RECOMMEND_ITEM: {
                    RecommendItemViewHolder recommendItemViewHolder = (RecommendItemViewHolder) holder;
                    // The row shows the item at mCurrentInterestIndex, not the item at the
                    // position; the change-one button moves that index and rebinds only position
                    // 0.
                    final ItemInfo recommendItem = mInterestItemList.get(mCurrentInterestIndex);

                    Picasso.with(HomeFragment.this.getActivity())
                            .load(ImageHelper.getItemCoverThumb(recommendItem.getImageCover()))
                            .placeholder(R.drawable.ic_pic_ph)
                            .fit()
                            .into(recommendItemViewHolder.mSrivImageCover);

                    recommendItemViewHolder.mTvTitle.setText(recommendItem.getTitle());
                    // The deposit is shown as a whole number through longValue, which drops any
                    // fraction.
                    recommendItemViewHolder.mTvDepositValue.setText(HomeFragment.this.getString(R.string.how_much_yuan, recommendItem.getDeposit().longValue()));

                    // Distance is computed only when both of the user's coordinates are non-zero;
                    // the item's coordinates are unboxed here, so they must be non-null.
                    if(mLongitude != 0 && mLatitude != 0) {
                        recommendItemViewHolder.mTvDistanceValue.setText(
                                DistanceUtils.getDistanceString(mLongitude, mLatitude, recommendItem.getLongitude().doubleValue(), recommendItem.getLatitude().doubleValue()));
                    } else {
                        recommendItemViewHolder.mTvDistanceValue.setText(R.string.label_unknown_distance);
                    }

                    // Captured as final so the click handler reads the cover's drawable, window
                    // position and size at tap time, not at bind time.
                    final SelectableRoundedImageView srivImageCover = recommendItemViewHolder.mSrivImageCover;
                    recommendItemViewHolder.mLLContainerItemBasic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(srivImageCover.getOriginalDrawable());
                            int[] cor = new int[2];
                            srivImageCover.getLocationInWindow(cor);
                            // The detail screen gets the item's fields plus the cover bitmap and
                            // its window position and size; the last two arguments are fixed at 0
                            // and false for this row.
                            ItemDetailActivity.startWithAnim(HomeFragment.this.getActivity(), recommendItem.getItemId(),
                                    recommendItem.getTitle(), recommendItem.getDeposit(), recommendItem.getGallery(),
                                    bitmap,
                                    cor[0], cor[1], srivImageCover.getWidth(), srivImageCover.getHeight(),
                                    0,
                                    false
                            );
                        }
                    });

                    recommendItemViewHolder.mTvFromTagName.setText(recommendItem.getStandardTag());
                    // Opens the tag screen for the item's standard tag under the extra key
                    // stag_name.
                    recommendItemViewHolder.mTvFromTagName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeFragment.this.getActivity(), STagActivity.class);
                            intent.putExtra("stag_name", recommendItem.getStandardTag());
                            startActivity(intent);
                        }
                    });

                    // Cycles through the interest items. Example with 3 items: taps move the index
                    // from 0 to 1 to 2; at 2, if mHasMoreItem is set the next page is requested,
                    // otherwise the index wraps to 0 and the same items repeat.
                    recommendItemViewHolder.mBtnChangeOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mCurrentInterestIndex < getInterestItemCount() - 1) {
                                ++mCurrentInterestIndex;
                                notifyRecommendItemChanged();
                            } else {
                                if(mHasMoreItem) { //has more item, request more
                                    loadMoreInterestItem();
                                } else {  //no more, reuse current
                                    mCurrentInterestIndex = 0;
                                    notifyRecommendItemChanged();
                                }
                            }
                        }
                    });

                    break;
                }
                case VIEW_TYPE_YOU_ARE_GOING_TO: {
                    YouAreGoingToViewHolder youAreGoingToViewHolder = (YouAreGoingToViewHolder) holder;
                    youAreGoingToViewHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    // A new grid adapter is built from the current mTagList on every bind, so a
                    // reloaded tag list shows after the next bind.
                    final YouAreGoingToAdapter youAreGoingToAdapter = new YouAreGoingToAdapter(mTagList);
                    youAreGoingToViewHolder.mGvYouAreGoingTo.setAdapter(youAreGoingToAdapter);
                    youAreGoingToViewHolder.mGvYouAreGoingTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(HomeFragment.this.getActivity(), STagActivity.class);
                            // The tapped cell's tag is read from the grid adapter by position and
                            // passed as stag_name.
                            intent.putExtra("stag_name", ((HomeTagInfo.Tag) youAreGoingToAdapter.getItem(position)).getTag());
                            startActivity(intent);
                        }
                    });

                    // Both the more button and the view-more text open the full tag screen,
                    // passing the whole tag list as a parcelable list under tag_list.
                    View.OnClickListener viewMoreClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeFragment.this.getActivity(), YouAreGoingToActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("tag_list", mTagList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    };

                    youAreGoingToViewHolder.mBtnMore.setOnClickListener(viewMoreClickListener);
                    youAreGoingToViewHolder.mTvViewMore.setOnClickListener(viewMoreClickListener);

                    break;
                }
                case VIEW_TYPE_SPECIAL_TITLE: {
                    SpecialTitleViewHolder specialTitleViewHolder = (SpecialTitleViewHolder) holder;
                    // The special is chosen from the position through getSpecialIndex, so this row
                    // must sit at a title position.
                    final HomeSpecialInfo special = getSpecialAt(position);

                    specialTitleViewHolder.mTvLabelSpecialTitle.setText(special.getTitle());

                    final View specialTitleView = specialTitleViewHolder.itemView;
                    specialTitleViewHolder.mBtnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click can come after the fragment is detached, and the launch
                            // passes getActivity, so nothing happens then.
                            if(isAdded()) {
                                int[] cor = new int[2];
                                specialTitleView.getLocationInWindow(cor);

                                // Only the title row's vertical window position and its height are
                                // passed, along with the collection id.
                                SpecialCollectionActivity.startWithAnim(HomeFragment.this.getActivity(),
                                        special.getScId(),
                                        cor[1], specialTitleView.getHeight());
                            }
                        }
                    });

                    break;
                }
                case VIEW_TYPE_ITEM: {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // getItemAt returns one of the three items that follow this special's title
                    // row.
                    final ItemInfo item = getItemAt(position);

                    Picasso.with(HomeFragment.this.getActivity())
                            .load(ImageHelper.getItemCoverThumb(item.getImageCover()))
                            .placeholder(R.drawable.ic_pic_ph)
                            .fit()
                            .into(itemViewHolder.mSrivItemImageCover);

                    itemViewHolder.mTvItemTitle.setText(item.getTitle());

                    // Falls back to the unknown-distance label unless both of the user's
                    // coordinates are non-zero, then fills the short-info template with the
                    // distance text and the discussion count.
                    String distance = HomeFragment.this.getString(R.string.label_unknown_distance);
                    if(mLongitude != 0 && mLatitude != 0) {
                        distance = DistanceUtils.getDistanceString(mLongitude, mLatitude, item.getLongitude(), item.getLatitude());
                    }

                    itemViewHolder.mTvItemShortInfo.setText(HomeFragment.this.getString(R.string.item_distance_and_discussion_count,
                            distance,
                            item.getTotalDiscussions()));

                    // The owner's avatar shows a profile placeholder while it loads.
                    Picasso.with(HomeFragment.this.getActivity())
                            .load(ImageHelper.getUserAvatarThumb(item.getOwner().getAvatar()))
                            .placeholder(R.drawable.ic_pic_profile)
                            .fit()
                            .into(itemViewHolder.mRivItemUserAvatar);

                    final SelectableRoundedImageView itemImageCover = itemViewHolder.mSrivItemImageCover;
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(itemImageCover.getOriginalDrawable());
                            int[] cor = new int[2];
                            itemImageCover.getLocationInWindow(cor);
                            ItemDetailActivity.startWithAnim(HomeFragment.this.getActivity(), item.getItemId(),
                                    item.getTitle(), item.getDeposit(), item.getGallery(),
                                    bitmap,
                                    cor[0], cor[1], itemImageCover.getWidth(), itemImageCover.getHeight(),
                                    0,
                                    false
                            );
                        }

                    });
                    break;
                }
            }
        }

        /**
         * Example: 5 interest items, 8 tags and 2 specials give 1 + 1 + 2 * 4 = 10 rows; with no
         * interest items and no tags, the same specials give 8. The interest and tag list sizes
         * only matter as zero or non-zero.
         */
        @Override
        public int getItemCount() {
            int totalCount = 0;
            if(getInterestItemCount() > 0) {
                ++totalCount;
            }

            if(getTagCount() > 0) {
                ++totalCount;
            }

            // each special takes four rows: its title and three items
            int specialCount = getSpecialCount();
            if(specialCount > 0) {
                totalCount += specialCount * 4;
            }

            return totalCount;
        }

        public int getInterestItemCount() {
            return this.mInterestItemList != null ? this.mInterestItemList.size() : 0;
        }

        public int getTagCount() {
            return this.mTagList != null ? this.mTagList.size() : 0;
        }

        public int getSpecialCount() {
            return this.mSpecialList != null ? this.mSpecialList.size() : 0;
        }

        private boolean hasInterestItem() {
            return getInterestItemCount() > 0;
        }

        private boolean hasTag() {
            return getTagCount() > 0;
        }

        private boolean hasSpecial() {
            return getSpecialCount() > 0;
        }

        /**
         * Position 0 is the recommended row whenever at least one interest item exists.
         */
        private boolean isRecommendItem(int position) {
            return hasInterestItem() && position == 0;
        }

        /**
         * The tag row follows the recommended row if there is one, so it is at 0 without interest
         * items and at 1 with them.
         */
        private boolean isYouAreGoingTo(int position) {
            return hasTag() && ((position == 0 && !hasInterestItem()) || (position == 1 && hasInterestItem()));
        }

        /**
         * A title sits where position minus the number of header rows is a multiple of four.
         * Example with both headers and two specials: titles are at 2 and 6, and items are at 3 to
         * 5 and 7 to 9.
         */
        private boolean isSpecialTitle(int position) {
            return hasSpecial() && ((position % 4 == 0 && !hasInterestItem() && !hasTag())
                    || (position % 4 == 1 && ((!hasInterestItem() && hasTag()) || (hasInterestItem() && !hasTag())))
                    || (position % 4 == 2 && hasInterestItem() && hasTag()));
        }

        /**
         * The checks run in order, so a position that matches none of the header or title tests is
         * an item row; this relies on getItemCount keeping positions in range.
         */
        @Override
        public int getItemViewType(int position) {
            return isRecommendItem(position) ? VIEW_TYPE_RECOMMEND_ITEM :
                    (isYouAreGoingTo(position) ? VIEW_TYPE_YOU_ARE_GOING_TO :
                            (isSpecialTitle(position) ? VIEW_TYPE_SPECIAL_TITLE :
                                    VIEW_TYPE_ITEM));
        }

        /**
         * Valid only at positions inside a special's block; with no specials the index is -1.
         */
        private HomeSpecialInfo getSpecialAt(int position) {
            return mSpecialList.get(getSpecialIndex(position));
        }

        /**
         * Subtracts the header rows and divides by four. Example with both headers: position 7
         * gives (7 - 2) / 4 = 1, the second special; with no headers, position 3 gives 0.
         */
        private int getSpecialIndex(int position) {
            return !hasSpecial() ? -1 :
                    (!hasInterestItem() && !hasTag() ? position / 4 :
                            ((!hasInterestItem() && hasTag())
                                    || (hasInterestItem() && !hasTag())) ? (position - 1) / 4 : (position - 2) / 4);
        }

        /**
         * Subtracts the start of the special's block plus one for its title row. Example with both
         * headers: position 9 lies in special 1, whose title is at 1 * 4 + 2 = 6, so the row shows
         * item 9 - (4 + 3) = 2. Each special's item list must hold at least three items, because
         * getItemCount reserves three rows for every special.
         */
        private ItemInfo getItemAt(int position) {
            return !hasSpecial() ? null :
                    (!hasInterestItem() && !hasTag() ? getSpecialAt(position).getItemList().get((position - (getSpecialIndex(position) * 4 + 1))) :
                            (((!hasInterestItem() && hasTag())
                                    || (hasInterestItem() && !hasTag())) ? getSpecialAt(position).getItemList().get((position - (getSpecialIndex(position) * 4 + 2))) : getSpecialAt(position).getItemList().get((position - (getSpecialIndex(position) * 4 + 3)))));
        }

        /**
         * Rebinds only row 0, which is the recommended row exactly when interest items exist;
         * otherwise nothing happens.
         */
        private void notifyRecommendItemChanged() {
            if(getInterestItemCount() > 0) {
                this.notifyItemChanged(0);
            }
        }

        /**
         * Requests are not queued: a tap while one is running does nothing.
         */
        private void loadMoreInterestItem() {
            if(!this.mIsInterestItemLoading) {
                this.mIsInterestItemLoading = true;
                new LoadMoreInterestItemTask(HomeFragment.this.getActivity()).execute();
            }
        }

        /**
         * Fetches the next page of interest items; unlike the home task, it is created without a
         * loading helper.
         */
        private class LoadMoreInterestItemTask extends ApiCallAsyncTask<HomeApiService, InterestItemResponse> {

            protected LoadMoreInterestItemTask(Context ctx) {
                super(ctx);
            }

            @Override
            protected void onPrepare() {

            }

            @Override
            protected BasicResponse callApi() throws JSClientException {
                return api.getMoreInterestItem();
            }

            /**
             * New items are appended and the index moves one past the old last item, onto the
             * first new item. Example: with 3 items shown at index 2, a page of 2 arrives, the
             * list grows to 5 and the index becomes 3. An empty page wraps the index back to 0.
             * Only row 0 is rebound.
             */
            @Override
            protected void onSuccess(InterestItemResponse interestItemResponse) {
                mIsInterestItemLoading = false;

                Boolean hasMoreItem = interestItemResponse.getHasMoreItem();
                if(hasMoreItem != null) {
                    mHomeTabAdapter.mHasMoreItem = hasMoreItem;
                }

                List<ItemInfo> interestItemList = interestItemResponse.getInterestItemList();
                if(interestItemList != null && interestItemList.size() > 0) {
                    mInterestItemList.addAll(interestItemList);
                    ++HomeFragment.this.mHomeTabAdapter.mCurrentInterestIndex;
                } else { //reuse current
                    mCurrentInterestIndex = 0;
                }

                HomeFragment.this.mHomeTabAdapter.notifyRecommendItemChanged();
            }

            @Override
            protected void onFail(int code, String error) {
                // Only the flag is cleared; the index stays on the last item, so the next tap asks
                // again.
                mIsInterestItemLoading = false;
            }

        }

        /**
         * Its fields are filled by ButterKnife.inject in the constructor, so they are set before
         * onBindViewHolder runs.
         */
        public class RecommendItemViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.ll_container_item_basic)
            View mLLContainerItemBasic;

            @InjectView(R.id.sriv_item_basic_image_cover)
            SelectableRoundedImageView mSrivImageCover;

            @InjectView(R.id.tv_item_basic_title)
            TextView mTvTitle;

            @InjectView(R.id.tv_item_basic_deposit_value)
            TextView mTvDepositValue;

            @InjectView(R.id.tv_item_basic_distance_value)
            TextView mTvDistanceValue;

            @InjectView(R.id.tv_from_tag_name)
            TextView mTvFromTagName;

            @InjectView(R.id.btn_change_one)
            TextView mBtnChangeOne;

            public RecommendItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

        }

        /**
         * Once bound, the more button and the view-more text both open the full tag screen.
         */
        public class YouAreGoingToViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.gv_you_are_going_to)
            JSGridView mGvYouAreGoingTo;

            @InjectView(R.id.btn_more)
            TextView mBtnMore;

            @InjectView(R.id.tv_view_more)
            TextView mTvViewMore;

            public YouAreGoingToViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

        }

        public class SpecialTitleViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.tv_label_special_title)
            TextView mTvLabelSpecialTitle;

            @InjectView(R.id.btn_more)
            TextView mBtnMore;

            public SpecialTitleViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

        }

        /**
         * Item row under a special title, showing the cover, the title, a line with distance and
         * discussion count, and the owner's avatar.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.sriv_item_image_cover)
            SelectableRoundedImageView mSrivItemImageCover;

            @InjectView(R.id.tv_item_title)
            TextView mTvItemTitle;

            @InjectView(R.id.tv_item_short_info)
            TextView mTvItemShortInfo;

            @InjectView(R.id.riv_item_user_avatar)
            RoundedImageView mRivItemUserAvatar;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

        }

    }

}
