/*
 * Feeds a RecyclerView a mixed list of rows. The list can hold an optional header at position 0,
 * an optional unread-tips row, feed rows for published items and borrow requests, a looping banner
 * pager placed right after the fifth feed, and an optional footer for the loading, empty or
 * change-location states. Every position lookup depends on mHasHeaderView, mHasFeedTipsReaded and
 * hasBannerElement, so getItemCount, getItemViewType, getFeedByPosition and the find and delete
 * helpers all share one offset scheme. onBindViewHolder fills each holder and sends every click
 * through getFeedClickListener, which falls back to DefaultFeedClickListener. The banner holder
 * pages itself through BannerHandler messages and pauses while the user drags.
 */
package com.zalbera.isharent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.BannerInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Caps the responder avatars shown in a request row's grid; the count text next to the grid
     * still uses the request's full response count.
     */
    private static final int MAX_RESP_USER_FOR_DISPLAY = 6;
    /**
     * Message codes for BannerHandler: MSG_UPDATE advances the banner one page, MSG_KEEP_SILENT
     * only cancels a pending advance, and MSG_BREAK_SILENT schedules the next advance.
     */
    private static final int MSG_UPDATE = 0x00;
    private static final int MSG_KEEP_SILENT = 0x01;
    private static final int MSG_BREAK_SILENT = 0x02;
    /**
     * Delay in milliseconds between automatic banner page changes.
     */
    private static final int TIME_BANNER_CHANGE = 4000;

    private Context mContext;
    private FeedClickListener mFeedClickListener;
    /**
     * Feed data in display order. It is null until first set, and getItemCount treats that as
     * still loading while mHasMore is true.
     */
    private List<FeedEntity> mFeedEntities;
    private DefaultFeedClickListener mDefaultFeedClickListener;
    /**
     * True while more pages can be loaded. It decides whether the footer exists and, if so, takes
     * priority as the load-more panel.
     */
    private boolean mHasMore = true;
    /**
     * False means a tips row is shown, at position 0 or at position 1 behind the header, and every
     * feed row shifts down by one.
     */
    private boolean mHasFeedTipsReaded = true;
    private boolean mShowChangeLocation = false;
    /**
     * Viewer coordinates. While either one is 0, no distance is written into item rows.
     */
    private double mLng;
    private double mLat;
    private boolean mHasHeaderView = false;
    /**
     * Banner elements. The banner row appears only when this list is non-empty and at least five
     * feeds exist.
     */
    private List<BannerInfo.Element> mBannerElementList;

    public boolean isShowChangeLocation() {
        return mShowChangeLocation;
    }

    /**
     * Changes whether a footer exists and which panel it shows, but calls no notify method, so the
     * list changes only at its next refresh.
     */
    public void setShowChangeLocation(boolean showChangeLocation) {
        this.mShowChangeLocation = showChangeLocation;
    }

    /**
     * 处理Feed对应事件的回调接口
     */
    public interface FeedClickListener {
        /**
         * Each callback gets the adapter position captured when the row was bound, plus that row's
         * data.
         */
        void onCLickUserAvatar(int position, Long userId, String userNickname);

        void onClickFeedItemPub(int position, SelectableRoundedImageView imagePreview, ItemInfo itemInfo);

        void onClickFeedItemRequest(int position, ItemRequest itemRequest);

        void onClickTipsReaded();

        void onClickRequestResponsers(int position, ItemRequest itemRequest);

        void onClickFeedCommentItemPub(int position, SelectableRoundedImageView imageCover, ItemInfo itemInfo);

        void onClickFeedCommentItemRequest(int position, ItemRequest itemRequest);

        void onClickFeedItemRequestIHave(int position, FeedEntity feedEntity, ItemRequest itemRequest);

        void onClickPubItemOrRequest();

        void onClickChangeLocation();

        /**
         * y is the tapped banner image's top edge in window coordinates, and height is its height
         * in pixels.
         */
        void onClickBannerElement(BannerInfo.ElementType elementType, Long elementId, int y, int height);
    }

    public void setFeedClickListener(FeedClickListener feedClickListener) {
        this.mFeedClickListener = feedClickListener;
    }

    /**
     * Returns the caller's listener if one is set. Otherwise it builds a DefaultFeedClickListener
     * from mContext the first time it is needed and keeps it. It returns null only when no
     * listener was set and no context is known yet; onCreateViewHolder fills mContext, so clicks
     * on rows that have been created find a context.
     */
    public FeedClickListener getFeedClickListener() {
        if (this.mFeedClickListener != null) {
            return mFeedClickListener;
        } else if (this.mDefaultFeedClickListener != null) {
            return mDefaultFeedClickListener;
        } else {
            if (mContext != null) {
                mDefaultFeedClickListener = new DefaultFeedClickListener(mContext);
                return mDefaultFeedClickListener;
            }
        }
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public boolean isHasFeedTipsReaded() {
        return mHasFeedTipsReaded;
    }

    /**
     * A footer row exists while more data can load, when loading ended with no feeds, or while the
     * change-location prompt is on. onBindViewHolder checks the same three conditions in that
     * order to choose the panel.
     */
    public boolean hasFooter() {
        return this.mHasMore || this.isEmpty() || mShowChangeLocation;
    }

    /**
     * True only before the first list arrives; getItemCount then reports 0, so not even the footer
     * is shown.
     */
    public boolean isBeforeDataLoading() {
        return mFeedEntities == null && mHasMore;
    }

    /**
     * Empty means loading has finished with no feeds; a null list counts as zero feeds.
     */
    public boolean isEmpty() {
        return !mHasMore && this.getFeedCount() == 0;
    }

    public List<FeedEntity> getFeedEntities() {
        return mFeedEntities;
    }

    /**
     * Like the other setters except setLocation, this can change the row count but does not notify
     * the RecyclerView.
     */
    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public void setHasFeedTipsReaded(boolean hasFeedTipsReaded) {
        this.mHasFeedTipsReaded = hasFeedTipsReaded;
    }

    /**
     * Keeps the given list itself, so later edits through addNewFeedAtBeginning or the delete
     * methods also change the caller's list. No notify call is made here.
     */
    public void setFeedEntities(List<FeedEntity> feedEntities) {
        this.mFeedEntities = feedEntities;
    }

    public List<BannerInfo.Element> getBannerElementList()
    {
        return this.mBannerElementList;
    }

    public void setBannerElementList(List<BannerInfo.Element> bannerElementList)
    {
        this.mBannerElementList = bannerElementList;
    }

    /**
     * Turning the header on shifts every other row down by one; nothing is notified here.
     */
    public void setHasHeaderView(boolean hasHeaderView) {
        mHasHeaderView = hasHeaderView;
    }

    /**
     * Maps an adapter position to a feed index by subtracting the rows above it. The offset is 0
     * with no header and tips read, 2 with a header and unread tips, and 1 with exactly one of
     * them, plus 1 more past the banner row at 5, 7 or 6 respectively. Example with a header,
     * unread tips and a banner: position 9 minus 2 minus 1 gives feed 6. Callers must pass a feed
     * row; a header, tips, banner or footer position yields a wrong index or an out-of-range
     * error.
     */
    public FeedEntity getFeedByPosition(int position) {
        if (!mHasHeaderView && mHasFeedTipsReaded) {
            if(hasBannerElement() && position > 5)
                return mFeedEntities.get(position - 1);
            else
                return mFeedEntities.get(position);
        } else if (mHasHeaderView && !mHasFeedTipsReaded) {
            if(hasBannerElement() && position > 7)
                return mFeedEntities.get(position - 3);
            else
                return mFeedEntities.get(position - 2);
        } else {
            if(hasBannerElement() && position > 6)
                return mFeedEntities.get(position - 2);
            else
                return mFeedEntities.get(position - 1);
        }
    }

    /**
     * Get item feed position.
     *
     * @param itemId
     * @return the return value might be -1 which means the item feed doesn't exist.
     */
    public int getItemFeedPosition(Long itemId) {
        // Scans for the first item feed whose ItemInfo id equals itemId, skipping feeds of other
        // types. A null id never matches.
        int q = -1;
        for (int i = 0; i < mFeedEntities.size(); i++) {
            FeedEntity f = mFeedEntities.get(i);
            if (f.getContentType() == FeedEntity.ContentType.item) {
                ItemInfo item = (ItemInfo) f.getContent().get("item");
                if (item.getItemId().equals(itemId)) {
                    q = i;
                    break;
                }
            }
        }
        // Turns the feed index back into an adapter position, the inverse of getFeedByPosition: it
        // adds the header and tips rows, plus one more for the banner when the index is 5 or
        // higher. Example with no header, tips read and a banner: index 5 lands on position 6
        // because the banner occupies 5, while index 4 stays at 4.
        if (q >= 0) {
            if (!mHasHeaderView && mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 1;
            } else if (mHasHeaderView && !mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 3;
                else
                    q += 2;
            } else if(hasBannerElement() && q >= 5){
                q += 2;
            }else
                q += 1;
        }
        return q;
    }

    /**
     * Removes the first item feed with this id and returns the adapter position it held, or -1 if
     * none matched. Nothing is notified, so the caller is left to update the RecyclerView. If
     * fewer than five feeds remain, hasBannerElement turns false and the banner row disappears
     * too.
     */
    public int deleteItemFeed(Long itemId) {
        int q = -1;
        for (int i = 0; i < mFeedEntities.size(); i++) {
            FeedEntity f = mFeedEntities.get(i);
            if (f.getContentType() == FeedEntity.ContentType.item) {
                ItemInfo item = (ItemInfo) f.getContent().get("item");
                if (item.getItemId().equals(itemId)) {
                    q = i;
                    break;
                }
            }
        }
        if (q >= 0) {
            // The removal happens before the offset is added, so the banner check below already
            // sees the shortened list.
            mFeedEntities.remove(q);
            if (!mHasHeaderView && mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 1;
            } else if (mHasHeaderView && !mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 3;
                else
                    q += 2;
            } else if(hasBannerElement() && q >= 5){
                q += 2;
            }else
                q += 1;
        }
        return q;
    }

    /**
     * Get item request feed position
     *
     * @param itemRequestId
     * @return the return value might be -1 which means the item request doesn't exist.
     */
    public int getItemRequestFeedPosition(Long itemRequestId) {
        int q = -1;
        for (int i = 0; i < mFeedEntities.size(); i++) {
            FeedEntity f = mFeedEntities.get(i);
            if (f.getContentType() == FeedEntity.ContentType.itemRequest) {
                ItemRequest itemRequest = (ItemRequest) f.getContent().get("itemRequest");
                if (itemRequest.getId() == itemRequestId) {
                    q = i;
                    break;
                }
            }
        }
        if (q >= 0) {
            if (!mHasHeaderView && mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 1;
            } else if (mHasHeaderView && !mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 3;
                else
                    q += 2;
            } else if(hasBannerElement() && q >= 5){
                q += 2;
            }else
                q += 1;
        }
        return q;
    }

    /**
     * Request counterpart of deleteItemFeed: it removes the first matching request feed and
     * returns its former adapter position, or -1, without notifying.
     */
    public int deleteItemRequestFeed(Long itemRequestId) {
        int q = -1;
        for (int i = 0; i < mFeedEntities.size(); i++) {
            FeedEntity f = mFeedEntities.get(i);
            if (f.getContentType() == FeedEntity.ContentType.itemRequest) {
                ItemRequest itemRequest = (ItemRequest) f.getContent().get("itemRequest");
                if (itemRequest.getId() == itemRequestId) {
                    q = i;
                    break;
                }
            }
        }
        if (q >= 0) {
            mFeedEntities.remove(q);
            if (!mHasHeaderView && mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 1;
            } else if (mHasHeaderView && !mHasFeedTipsReaded) {
                if(hasBannerElement() && q >= 5)
                    q += 3;
                else
                    q += 2;
            } else if(hasBannerElement() && q >= 5){
                q += 2;
            }else
                q += 1;
        }
        return q;
    }

    /**
     * Stores the viewer location and rebinds every row so the distance labels are recomputed.
     */
    public void setLocation(double lng, double lat) {
        mLng = lng;
        mLat = lat;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top of the shared list without notifying. Every row after it shifts by one,
     * and the banner now follows the new fifth feed.
     */
    public void addNewFeedAtBeginning(FeedEntity f) {
        mFeedEntities.add(0, f);
    }

    /**
     * When enabled, the header always occupies position 0.
     */
    private boolean isHeader(int position) {
        return mHasHeaderView && position == 0;
    }

    /**
     * The tips row takes position 0, or position 1 when a header holds 0, and exists only while
     * tips are unread.
     */
    private boolean isFeedTip(int position) {
        return !mHasFeedTipsReaded && ((position == 0 && !mHasHeaderView) || (position == 1 && mHasHeaderView));
    }

    /**
     * Strategy: show the footer as the value of the #hasFooter().
     * @param position
     * @return
     */
    private boolean isFooter(int position) {
        // The footer is the last row, which relies on getItemCount already counting it.
        return hasFooter() && (position == getItemCount() - 1);
    }

    /**
     * The banner follows the first five feeds, so its position is 5 plus the rows above the feeds:
     * 5 with none, 6 with a header or tips alone, 7 with both.
     */
    private boolean isBanner(int position) {
        return hasBannerElement() && (
                        (!mHasHeaderView && mHasFeedTipsReaded && position == 5)
                        || (((mHasHeaderView && mHasFeedTipsReaded)
                            || (!mHasHeaderView && !mHasFeedTipsReaded)) && position == 6)
                        || (mHasHeaderView && !mHasFeedTipsReaded  && position == 7));
    }

    /**
     * Returns -1 when tips are read, otherwise 0, or 1 if a header is present.
     */
    public int getFeedTipsPosition() {
        int position = -1;
        if(!mHasFeedTipsReaded){
            if(!mHasHeaderView)
                position = 0;
            else
                position = 1;
        }
        return position;
    }
    /**
     * Get the index of the first feed in the recycler view.
     *
     * @return
     */
    public int getFirstFeedPosition() {
        // Position of feed 0: 0 with no header and tips read, 2 with a header and unread tips,
        // otherwise 1.
        return !mHasHeaderView && isHasFeedTipsReaded() ? 0 : mHasHeaderView && !isHasFeedTipsReaded() ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        int feedType = FeedType.FEED_NOT_SUPPORT;
        if (isHeader(position)) {
            feedType = FeedType.FEED_HEADER;
        } else if (isFeedTip(position)) {
            feedType = FeedType.FEED_TIPS;
        } else if (isFooter(position)) {
            feedType = FeedType.FEED_FOOTER;
        } else if (isBanner(position)) {
            feedType = FeedType.FEED_BANNER;
        } else {
            FeedEntity feed = getFeedByPosition(position);
            switch (feed.getContentType()) {
                case item:
                    feedType = FeedType.FEED_PUB_ITEM;
                    break;
                case itemRequest:
                    feedType = FeedType.FEED_REQUEST;
                    break;
                case text:
                    feedType = FeedType.FEED_TEXT;
                    break;
                default:
                    feedType = FeedType.FEED_NOT_SUPPORT;
                    break;
            }
        }
        return feedType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When no context was set, the first holder created supplies one. Image loads, string
        // lookups and the default listener all use mContext afterwards.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case FeedType.FEED_HEADER:
                vh = onCreateHeaderViewHolder();
                break;
            case FeedType.FEED_TIPS:
                View feedTipsView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_tips, parent, false);
                vh = new FeedTipsViewHolder(feedTipsView);
                break;
            case FeedType.FEED_PUB_ITEM:
                View itemPubView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_publish_item, parent, false);
                vh = new FeedPubItemViewHolder(itemPubView);
                break;
            case FeedType.FEED_REQUEST:
                View itemRequestView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_request_borrow, parent, false);
                vh = new FeedRequestRentViewHolder(itemRequestView);
                break;
            case FeedType.FEED_FOOTER:
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_footer, parent, false);
                vh = new FooterViewHolder(footerView);
                break;
            case FeedType.FEED_BANNER:
                View bannerView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_banner, parent, false);
                vh = new BannerViewHolder(bannerView);
                break;
            // FEED_TEXT and FEED_NOT_SUPPORT both land here and get the placeholder layout.
            default:
                View notSupportedView = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_not_supported, parent, false);
                vh = new UnsupportedViewHolder(notSupportedView);
                break;
        }
        return vh;
    }

    /**
     * The header row is a bare View with no content, and onBindHeaderViewHolder leaves it
     * untouched.
     */
    public RecyclerView.ViewHolder onCreateHeaderViewHolder() {
        return new DefaultHeaderViewHolder(new View(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position, so each case can cast the holder to the
        // class onCreateViewHolder built for that type. FEED_TEXT and FEED_NOT_SUPPORT have no
        // case and stay unbound.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case FeedType.FEED_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case FeedType.FEED_TIPS:
                FeedTipsViewHolder tipsViewHolder = (FeedTipsViewHolder) holder;
                tipsViewHolder.buttonFeedTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onClickTipsReaded();
                    }
                });
                break;
            case FeedType.FEED_BANNER:
                // Each bind builds a fresh page list and pager adapter from mBannerElementList,
                // with views and elements kept at matching indexes.
                final BannerViewHolder viewHolder = (BannerViewHolder)holder;
                final List<View> vpViews = new ArrayList<View>();
                final List<BannerInfo.Element> bannerElementList = new ArrayList<BannerInfo.Element>();

                /**
                 * With more than one element the pages wrap around:
                 * the last element comes first, then all elements, then the first one again.
                 */
                int bannerSize = this.getBannerElementCount();
                // Example with three elements A, B and C: the pages hold C, A, B, C, A, five in
                // all, and the pager starts on page 1 (A). With a single element only one page is
                // built and nothing wraps.
                if(bannerSize > 0){
                    View vpView = LayoutInflater.from(mContext).inflate(R.layout.vp_item_feed_banner, null);
                    vpViews.add(vpView);
                    bannerElementList.add(mBannerElementList.get(bannerSize - 1));

                    if(bannerSize > 1){
                        for(int i = 0; i < bannerSize; i++){
                            vpView = LayoutInflater.from(mContext).inflate(R.layout.vp_item_feed_banner, null);
                            vpViews.add(vpView);
                            bannerElementList.add(mBannerElementList.get(i));
                        }

                        View lastVpView = LayoutInflater.from(mContext).inflate(R.layout.vp_item_feed_banner, null);
                        vpViews.add(lastVpView);
                        bannerElementList.add(mBannerElementList.get(0));
                    }
                }
                // The anonymous subclass overrides the adapter's empty onPageScrollStateChanged.
                // State 0 (idle) restarts the auto-advance timer, and state 1 (dragging) sends a
                // message that only cancels the pending advance, so the banner does not advance
                // while it is being dragged.
                final BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(viewHolder.mViewPager, vpViews, bannerElementList){
                    @Override
                    public void onPageScrollStateChanged( int state ) {
                        switch (state)
                        {
                            case 0:
                                viewHolder.mAutoChangeBannerHandler.sendEmptyMessage(MSG_BREAK_SILENT);
                                break;
                            case 1:
                                viewHolder.mAutoChangeBannerHandler.sendEmptyMessage(MSG_KEEP_SILENT);
                                break;
                            default:
                                break;
                        }
                    }
                };

                // The same object serves as page adapter and page-change listener, so its
                // onPageScrolled can move the pager off the duplicate end pages.
                viewHolder.mViewPager.setAdapter(bannerPagerAdapter);
                viewHolder.mViewPager.setOnPageChangeListener(bannerPagerAdapter);
                // Page 1 holds the first element; page 0 is the wrap-around copy of the last.
                viewHolder.mViewPager.setCurrentItem(1, false);
                /** banner touch listener */
                viewHolder.mViewPager.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch( View v, MotionEvent event )
                    {
                        // On touch down, a pager resting on a duplicate end page jumps without
                        // animation to the real page with the same element, so the drag starts
                        // from a page with neighbours on both sides. With five pages, page 0 moves
                        // to 3 and page 4 moves to 1. Returning false leaves the touch to the
                        // pager.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            final int size = bannerPagerAdapter.getCount();
                            if (size > 1)
                            {
                                int position = viewHolder.mViewPager.getCurrentItem();
                                if (position == 0)
                                {
                                    position = size - 2;
                                    viewHolder.mViewPager.setCurrentItem(position, false);
                                }
                                else if (position == (size - 1))
                                {
                                    position = 1;
                                    viewHolder.mViewPager.setCurrentItem(position, false);
                                }
                            }
                        }
                        return false;
                    }
                });
                // Starts the timer. BannerHandler removes any pending advance first, so repeated
                // binds of the same holder keep a single scheduled page change.
                viewHolder.mAutoChangeBannerHandler.sendEmptyMessage(MSG_BREAK_SILENT);
                break;
            case FeedType.FEED_PUB_ITEM:
                // Item feeds carry their ItemInfo under the key "item" in the content map.
                final FeedEntity pubItemFeed = getFeedByPosition(position);
                final FeedPubItemViewHolder pubItemHolder = (FeedPubItemViewHolder) holder;
                final ItemInfo itemInfo = (ItemInfo) pubItemFeed.getContent().get("item");

                Picasso.with(mContext).load(ImageHelper.getUserAvatarThumb(pubItemFeed.getUser().getAvatar()))
                        .placeholder(R.drawable.ic_pic_profile).fit().into(pubItemHolder.imgUserAvatar);
                Picasso.with(mContext).load(ImageHelper.getItemCoverThumb(itemInfo.getImageCover()))
                        .placeholder(R.drawable.ic_pic_ph).fit().into(pubItemHolder.imgItemCover);
                pubItemHolder.textUserNickname.setText(pubItemFeed.getUser().getNickname());
                pubItemHolder.textItemTitle.setText(itemInfo.getTitle());
                pubItemHolder.textItemDesc.setText(itemInfo.getDescription());
                // The deposit is printed with no decimals plus a fixed suffix. Java's formatter
                // rounds half up here, so 99.5 shows as 100.
                pubItemHolder.textItemDeposit.setText(String.format("%.0f 元", itemInfo.getDeposit()));
                pubItemHolder.textPubTime.setText(TimeUtils.formatPublishTime(mContext, pubItemFeed.getCreateTime()) + " 上传了物品");
                pubItemHolder.buttonComment.setText(mContext.getString(R.string.btn_number_comment, pubItemFeed.getCommentCount()));

                // Distance is filled only when both viewer coordinates are non-zero; otherwise the
                // label keeps whatever text it already had.
                if (mLat != 0d && mLng != 0d) {
                    String distance = DistanceUtils.getDistanceString(mLng, mLat, itemInfo.getLongitude(), itemInfo.getLatitude());
                    pubItemHolder.textItemDistance.setText(distance);
                }
                // The cover view goes to the listener so the default handler can cache its
                // drawable and read its size and window position.
                final SelectableRoundedImageView imageView = pubItemHolder.imgItemCover;
                // The click handlers capture this bind's position and data, and each one calls
                // getFeedClickListener at click time, so a listener set after binding still
                // receives the click.
                pubItemHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onCLickUserAvatar(position, pubItemFeed.getUserId(), pubItemFeed.getUser().getNickname());
                    }
                });

                pubItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onClickFeedItemPub(position, imageView, itemInfo);
                    }
                });

                pubItemHolder.buttonComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onClickFeedCommentItemPub(position, imageView, itemInfo);
                    }
                });
                break;
            case FeedType.FEED_REQUEST:
                final FeedEntity requestFeed = getFeedByPosition(position);
                FeedRequestRentViewHolder requestHolder = (FeedRequestRentViewHolder) holder;
                // Request feeds carry their ItemRequest under the key "itemRequest".
                final ItemRequest itemRequest = (ItemRequest) requestFeed.getContent().get("itemRequest");
                requestHolder.textUserNickname.setText(requestFeed.getUser().getNickname());
                requestHolder.textBorrowItemName.setText(mContext.getString(R.string.label_want_to_borrow) + itemRequest.getTitle());
                // A blank statement hides the description; a non-blank one sets it visible again,
                // which matters because holders are reused between rows.
                if (StringUtils.isBlank(itemRequest.getStatement())) {
                    requestHolder.textRequestDesc.setVisibility(View.GONE);
                } else {
                    requestHolder.textRequestDesc.setText(itemRequest.getStatement());
                    requestHolder.textRequestDesc.setVisibility(View.VISIBLE);
                }
                requestHolder.textDuration.setText(mContext.getString(R.string.anticipated_rent_duration_how_long, RentTimeHelper.formatRentTime(mContext, itemRequest.getDuration())));
                requestHolder.textPubTime.setText(TimeUtils.formatPublishTime(mContext, requestFeed.getCreateTime()) + " 想借");
                Picasso.with(mContext).load(ImageHelper.getUserAvatarThumb(requestFeed.getUser().getAvatar()))
                        .placeholder(R.drawable.ic_pic_profile)
                        .fit().into(requestHolder.imgUserAvatar);
                requestHolder.buttonComment.setText(mContext.getString(R.string.btn_number_comment, requestFeed.getCommentCount()));

                // The responder panel is hidden first and shown only when the request has
                // responders, so a reused holder drops an earlier row's panel.
                requestHolder.responseLayout.setVisibility(View.GONE);
                if (itemRequest.getResponseUserList() != null && itemRequest.getResponseUserList().size() > 0) {
                    requestHolder.responseLayout.setVisibility(View.VISIBLE);
                    requestHolder.responseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFeedClickListener().onClickRequestResponsers(position, itemRequest);
                        }
                    });
                    List<String> respUserAvatars = new ArrayList<String>();
                    List<UserInfo> respUserForDisplay = new ArrayList<UserInfo>();
                    // At most MAX_RESP_USER_FOR_DISPLAY responders are taken, in list order. The
                    // avatar list and the user list share indexes, so a tap in the grid maps back
                    // to the right user.
                    for (int i = 0; i < itemRequest.getResponseUserList().size() && i < MAX_RESP_USER_FOR_DISPLAY; i++) {
                        respUserAvatars.add(ImageHelper.getUserAvatarThumb(itemRequest.getResponseUserList().get(i).getAvatar()));
                        respUserForDisplay.add(itemRequest.getResponseUserList().get(i));
                    }
                    GridViewAdapter imageAdapter = new GridViewAdapter();
                    imageAdapter.imageUrls = respUserAvatars;
                    // The grid is sized to its content, with one column and 28 dp of width per
                    // avatar. Example: 9 responders give 6 columns and 6 × dp2px(28) pixels, while
                    // the count text uses getResponseUserCount.
                    requestHolder.responserGrid.getLayoutParams().width = (respUserAvatars.size() * ScreenUtils.dp2px(28));
                    requestHolder.responserGrid.setNumColumns(respUserAvatars.size());
                    requestHolder.responserGrid.setAdapter(imageAdapter);
                    requestHolder.responserGrid.setOnItemClickListener(new OnRespUserAvatarClickListener(respUserForDisplay));
                    requestHolder.textRespUserCount.setText(mContext.getString(R.string.text_user_resp_count, itemRequest.getResponseUserCount()));
                }

                requestHolder.imgUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onCLickUserAvatar(position, itemRequest.getUserId(), itemRequest.getUser().getNickname());
                    }
                });

                requestHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onClickFeedItemRequest(position, itemRequest);
                    }
                });

                requestHolder.buttonComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFeedClickListener().onClickFeedCommentItemRequest(position, itemRequest);
                    }
                });

                // Hides the I-have button on the viewer's own request; otherwise it shows the
                // button and attaches its click handler.
                if (UserService.getInstance(mContext).isSelf(itemRequest.getUserId())) {
                    requestHolder.buttonIHave.setVisibility(View.GONE);
                } else {
                    requestHolder.buttonIHave.setVisibility(View.VISIBLE);
                    requestHolder.buttonIHave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFeedClickListener().onClickFeedItemRequestIHave(position, requestFeed, itemRequest);
                        }
                    });
                }
                break;
            case FeedType.FEED_FOOTER:
                final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // All three panels are hidden first, then one is shown: load-more while more data
                // can come, else the change-location panel if it is enabled, else the empty panel.
                footerViewHolder.layoutEmpty.setVisibility(View.GONE);
                footerViewHolder.layoutLoadMore.setVisibility(View.GONE);
                footerViewHolder.layoutChangeLocation.setVisibility(View.GONE);
                if (this.mHasMore) {
                    footerViewHolder.layoutLoadMore.setVisibility(View.VISIBLE);
                } else if (mShowChangeLocation) {
                    footerViewHolder.layoutChangeLocation.setVisibility(View.VISIBLE);
                    footerViewHolder.textViewChangeLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFeedClickListener().onClickChangeLocation();
                        }
                    });
                    footerViewHolder.textViewPubItemOrRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFeedClickListener().onClickPubItemOrRequest();
                        }
                    });
                } else {
                    footerViewHolder.layoutEmpty.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        int total = this.getFeedCount();
        if (this.isBeforeDataLoading()) {
            total = 0;
        } else {
            if (mHasHeaderView) {
                total += 1;
            }
            if (!mHasFeedTipsReaded) {
                total += 1;
            }
            if (hasBannerElement()) {
                total += 1;
            }
            if (hasFooter()) {
                total += 1;
            }
        }

        return total;
    }

    public int getFeedCount() {
        return mFeedEntities != null ? mFeedEntities.size() : 0;
    }

    private int getBannerElementCount()
    {
        return mBannerElementList != null ? mBannerElementList.size() : 0;
    }

    private boolean hasBannerElement(){
        // The banner needs at least one element and at least five feeds, because it sits right
        // after the fifth feed.
        return getBannerElementCount() > 0 && getFeedCount() >= 5;
    }

    public class FeedTipsViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.btn_feed_tips_readed)
        Button buttonFeedTips;

        public FeedTipsViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.vp_feed_banner)
        ViewPager mViewPager;
        /**
         * Each banner holder owns its handler, and the handler refers back to the holder only
         * weakly. The handler is bound to the looper of the thread that creates the holder.
         */
        private Handler mAutoChangeBannerHandler = new BannerHandler(this);

        public BannerViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);

            // The pager spans the screen width, and its height is 0.46875 of that width cut to an
            // int: 1080 px wide gives 506 px high.
            final int viewPagerWidth = ScreenUtils.getScreenWidthAsPx();
            final int viewPagerHeight = (int) (viewPagerWidth * 0.46875f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerHeight);
            mViewPager.setLayoutParams(lp);
        }
    }

    /**
     * Holds the three footer panels, of which onBindViewHolder shows one, and the two action texts
     * used by the change-location panel.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.layout_feed_list_empty)
        View layoutEmpty;
        @InjectView(R.id.layout_feed_load_more)
        View layoutLoadMore;
        @InjectView(R.id.layout_feed_change_location)
        View layoutChangeLocation;
        @InjectView(R.id.action_pub_item_or_request)
        TextView textViewPubItemOrRequest;
        @InjectView(R.id.action_change_location)
        TextView textViewChangeLoc;

        public FooterViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

    public class DefaultHeaderViewHolder extends RecyclerView.ViewHolder {
        public DefaultHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FeedPubItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.img_feed_publish_item_item_user_avatar)
        ImageView imgUserAvatar;
        @InjectView(R.id.text_feed_publish_item_item_user_nickname)
        TextView textUserNickname;
        @InjectView(R.id.text_feed_publish_item_item_publish_time)
        TextView textPubTime;
        @InjectView(R.id.text_feed_publish_item_item_description)
        TextView textItemDesc;
        @InjectView(R.id.img_feed_publish_item_item_image_cover)
        SelectableRoundedImageView imgItemCover;
        @InjectView(R.id.text_feed_publish_item_item_title)
        TextView textItemTitle;
        @InjectView(R.id.text_feed_publish_item_item_distance_value)
        TextView textItemDistance;
        @InjectView(R.id.text_feed_publish_item_item_deposit_value)
        TextView textItemDeposit;
        @InjectView(R.id.btn_comment)
        Button buttonComment;

        public FeedPubItemViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public class FeedRequestRentViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.img_feed_request_borrow_item_user_avatar)
        ImageView imgUserAvatar;
        @InjectView(R.id.text_feed_request_borrow_item_user_nickname)
        TextView textUserNickname;
        @InjectView(R.id.text_feed_request_borrow_item_publish_time)
        TextView textPubTime;
        @InjectView(R.id.text_feed_request_borrow_item_name)
        TextView textBorrowItemName;
        @InjectView(R.id.text_feed_request_borrow_item_description)
        TextView textRequestDesc;
        @InjectView(R.id.text_feed_request_borrow_time_period)
        TextView textDuration;
        @InjectView(R.id.layout_request_response)
        View responseLayout;
        @InjectView(R.id.text_resp_user_count)
        TextView textRespUserCount;
        @InjectView(R.id.gridview_user_response_to_item_request)
        GridView responserGrid;
        @InjectView(R.id.btn_comment)
        Button buttonComment;
        @InjectView(R.id.btn_i_have)
        Button buttonIHave;

        public FeedRequestRentViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Used for text and unknown feed types, and binds nothing.
     */
    public class UnsupportedViewHolder extends RecyclerView.ViewHolder {
        public UnsupportedViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Supplies responder avatar URLs to the grid. imageUrls must be set before the grid asks for
     * its count, and getItem and getItemId both return the position.
     */
    private class GridViewAdapter extends BaseAdapter {
        List<String> imageUrls;

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoundedImageView imageview;
            // A new rounded 24 dp image view is built only when no recycled view is given; a
            // recycled one is reused and only gets a new image load.
            if (convertView == null) {
                imageview = new RoundedImageView(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24));
                imageview.setLayoutParams(params);
                imageview.setCornerRadius((float) ScreenUtils.dp2px(24));
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageview = (RoundedImageView) convertView;
            }
            Picasso.with(mContext).load(imageUrls.get(position)).into(imageview);
            return imageview;
        }
    }

    /**
     * View type codes. The footer and not-supported codes use 99 and 98, well apart from the
     * content types.
     */
    public interface FeedType {
        int FEED_HEADER = 0;
        int FEED_TIPS = 1;
        int FEED_PUB_ITEM = 2;
        int FEED_REQUEST = 3;
        int FEED_TEXT = 4;
        int FEED_BANNER = 5;

        int FEED_FOOTER = 99;
        int FEED_NOT_SUPPORT = 98;
    }

    /**
     * Fallback click handling that starts activities from the given context. The request handlers
     * cast that context to Activity, so it must be an Activity for those clicks. The tips,
     * publish, change-location and banner callbacks do nothing.
     */
    public static class DefaultFeedClickListener implements FeedClickListener {
        private Context mContext;

        public DefaultFeedClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onCLickUserAvatar(int position, Long userId, String userNickname) {
            // Tapping the viewer's own avatar opens the viewer's own detail screen; any other
            // avatar opens the user detail screen with that user's id and nickname.
            if (UserService.getInstance(mContext).isSelf(userId)) {
                Intent intent = new Intent(mContext, MyDetailActivity.class);
                mContext.startActivity(intent);
            } else {
                UserDetailActivity.show(mContext, userId, userNickname);
            }
        }

        /**
         * Opens the item detail screen with the item's id, title, deposit and gallery, plus the
         * cover's window position and size. When the cover holds a drawable, it is saved as a
         * bitmap in the memory cache under "cache_item_cover_" plus the item id, and that key is
         * passed as image_cache_key. Animation is turned off on the intent and, for an Activity
         * context, on its window.
         */
        private void startItemActivity(SelectableRoundedImageView imagePreview, ItemInfo itemInfo, int showFragPage, boolean hideTop) {
            String imageCoverCacheKey = null;
            if (imagePreview.getOriginalDrawable() != null) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(imagePreview.getOriginalDrawable());
                imageCoverCacheKey = "cache_item_cover_" + itemInfo.getItemId();
                BitmapUtils.getInstance(mContext).saveToMemory(imageCoverCacheKey, bitmap);
            }
            int[] cor = new int[2];
            imagePreview.getLocationInWindow(cor);
            // The gallery list is copied into an array for the intent extra; an item with no
            // gallery entries gets an empty array.
            String[] gallery = new String[itemInfo.getGallery().size()];
            for (int i = 0; i < itemInfo.getGallery().size(); i++) {
                gallery[i] = itemInfo.getGallery().get(i);
            }
            Intent intent = new Intent(mContext, ItemDetailActivity.class);
            intent.putExtra("item_id", itemInfo.getItemId());
            intent.putExtra("item_title", itemInfo.getTitle());
            intent.putExtra("item_deposit", itemInfo.getDeposit());
            intent.putExtra("item_gallery", gallery);
            intent.putExtra("x", cor[0]);
            intent.putExtra("y", cor[1]);
            intent.putExtra("width", imagePreview.getWidth());
            intent.putExtra("height", imagePreview.getHeight());
            if(imageCoverCacheKey != null){
                intent.putExtra("image_cache_key", imageCoverCacheKey);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().setWindowAnimations(0);
            }
            mContext.startActivity(intent);
        }

        @Override
        public void onClickFeedItemPub(int position, SelectableRoundedImageView imagePreview, ItemInfo itemInfo) {
            startItemActivity(imagePreview, itemInfo, 0, false);
        }

        @Override
        public void onClickFeedItemRequest(int position, ItemRequest itemRequest) {
            // The request handlers differ only in the two trailing arguments they pass to
            // RequestBorrowDetailActivity.start: (0, false) here, (1, true) for responders and
            // I-have, and (0, true) for comments.
            RequestBorrowDetailActivity.start((Activity) mContext, itemRequest, 0, false);
        }

        @Override
        public void onClickTipsReaded() {

        }

        @Override
        public void onClickRequestResponsers(int position, ItemRequest itemRequest) {
            RequestBorrowDetailActivity.start((Activity) mContext, itemRequest, 1, true);
        }

        @Override
        public void onClickFeedCommentItemPub(int position, SelectableRoundedImageView imageCover, ItemInfo itemInfo) {
            // Opens the same item detail screen as a cover tap but with no cached cover or
            // position extras, adding show_page 0 and hide_top true; the window animation is left
            // as it is.
            String[] gallery = new String[itemInfo.getGallery().size()];
            for (int i = 0; i < itemInfo.getGallery().size(); i++) {
                gallery[i] = itemInfo.getGallery().get(i);
            }
            Intent intent = new Intent(mContext, ItemDetailActivity.class);
            intent.putExtra("item_id", itemInfo.getItemId());
            intent.putExtra("item_title", itemInfo.getTitle());
            intent.putExtra("item_deposit", itemInfo.getDeposit());
            intent.putExtra("item_gallery", gallery);
            intent.putExtra("show_page", 0);
            intent.putExtra("hide_top", true);
            mContext.startActivity(intent);
        }

        @Override
        public void onClickFeedCommentItemRequest(int position, ItemRequest itemRequest) {
            RequestBorrowDetailActivity.start((Activity) mContext, itemRequest, 0, true);
        }

        @Override
        public void onClickFeedItemRequestIHave(int position, FeedEntity feedEntity, ItemRequest itemRequest) {
            RequestBorrowDetailActivity.start((Activity) mContext, itemRequest, 1, true);
        }

        @Override
        public void onClickPubItemOrRequest() {

        }

        @Override
        public void onClickChangeLocation() {

        }

        @Override
        public void onClickBannerElement(BannerInfo.ElementType elementType, Long elementId, int y, int height) {
        }
    }

    /**
     * Maps a tap in the responder grid to the user at the same index in the capped display list,
     * then opens either the viewer's own page or that user's page.
     */
    private class OnRespUserAvatarClickListener implements AdapterView.OnItemClickListener {
        private List<UserInfo> users;

        private OnRespUserAvatarClickListener(List<UserInfo> users) {
            this.users = users;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo u = this.users.get(position);
            if (UserService.getInstance(mContext).isSelf(u.getUserId())) {
                MyDetailActivity.show(mContext, 0);
            } else {
                UserDetailActivity.show(mContext, u.getUserId(), u.getNickname());
            }
        }
    }

    /**
     * Runs the banner's auto-paging. It reaches the holder through a weak reference and drops
     * messages once the holder is gone. Every message first removes a pending MSG_UPDATE, so at
     * most one advance is queued at a time.
     */
    private static class BannerHandler extends Handler
    {
        private WeakReference<BannerViewHolder> mBannerViewHolderWeakReference;

        public BannerHandler(BannerViewHolder bannerViewHolder)
        {
            mBannerViewHolderWeakReference = new WeakReference<BannerViewHolder>(bannerViewHolder);
        }

        public void handleMessage( Message msg )
        {
            BannerViewHolder headerViewHolder = mBannerViewHolderWeakReference.get();
            if(headerViewHolder != null){
                if (headerViewHolder.mAutoChangeBannerHandler.hasMessages(MSG_UPDATE))
                    headerViewHolder.mAutoChangeBannerHandler.removeMessages(MSG_UPDATE);

                switch (msg.what)
                {
                    case MSG_UPDATE:
                        // Advances one page with animation and queues the next advance; when the
                        // pager lands on the end copy, onPageScrolled moves it back to page 1.
                        headerViewHolder.mViewPager.setCurrentItem(headerViewHolder.mViewPager.getCurrentItem() + 1);
                        headerViewHolder.mAutoChangeBannerHandler.sendEmptyMessageDelayed(MSG_UPDATE, TIME_BANNER_CHANGE);
                        break;

                    case MSG_BREAK_SILENT:
                        // Schedules the next advance TIME_BANNER_CHANGE ms later. This message is
                        // sent on each bind and whenever scrolling comes to rest.
                        headerViewHolder.mAutoChangeBannerHandler.sendEmptyMessageDelayed(MSG_UPDATE, TIME_BANNER_CHANGE);
                        break;

                    // Nothing is queued, so the only effect is the removal above, which pauses
                    // auto-paging until the next MSG_BREAK_SILENT.
                    case MSG_KEEP_SILENT:
                        break;

                        default:
                }
            }
        }
    }

    /**
     * Shows one prebuilt view per page, reading mViews and mBannerElementList at the same index.
     * It also acts as the pager's page-change listener to move off the duplicate end pages.
     */
    private class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private ViewPager mViewPager;
        private List<View> mViews;
        private List<BannerInfo.Element> mBannerElementList;

        public BannerPagerAdapter(ViewPager viewPager, List<View> views, List<BannerInfo.Element> bannerElementList){
            this.mViewPager   = viewPager;
            this.mViews       = views;
            this.mBannerElementList = bannerElementList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page view; the view stays in mViews and is added again if the page
            // is instantiated later.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = mViews.get(position);
            // The element at the page's index supplies both the image and the click data.
            final BannerInfo.Element bannerElement = mBannerElementList.get(position);
            final ImageView imageView = (ImageView) view.findViewById(R.id.img_banner_vp_item);

            /**
             * Load banner item image
             */
            Picasso.with(mContext)
                    .load(ImageHelper.getScHeaderThumb(bannerElement.getPicUrl()))
                    .placeholder(R.drawable.placeholder_subject)
                    .fit()
                    .into(imageView);

            // A tap reports the element's type and id, plus the image's top edge in window
            // coordinates and its height.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerInfo.ElementType elementType = bannerElement.getElementType();
                    int[] cor = new int[2];
                    imageView.getLocationInWindow(cor);
                    getFeedClickListener().onClickBannerElement(elementType,
                                                                bannerElement.getElementId(),
                                                                cor[1],
                                                                imageView.getHeight());
                }
            });
            // The container gets the view itself, and isViewFromObject compares by identity
            // against this returned view.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // The count includes the two duplicate end pages whenever there is more than one
            // element.
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel) {
            // Once the pager rests fully on a duplicate end page (offsetPixel 0), it jumps without
            // animation to the real page with the same element: page 0 goes to size - 2, and page
            // size - 1 goes to 1. With three elements, page 0 (the copy of C) goes to 3 and page 4
            // (the copy of A) goes to 1. A single page has no copies, so nothing jumps.
            final int size = mViews.size();
            if (size > 1)
            {
                if ((position == 0) && (offsetPixel <= 0))
                {
                    mViewPager.setCurrentItem(size - 2, false);
                }
                else if ((position == size - 1) && (offsetPixel <= 0))
                {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
