/*
 * Adapts a list of collected items to a RecyclerView. The list can have an optional header at
 * position 0 and has a footer as its last row. Adapter positions map to list indexes by
 * subtracting one when a header is set; getItemCount, getItemViewType, getItemInfoAt and the set,
 * remove and lookup helpers all share this rule. Item rows show title, distance from the current
 * location, discussion count and a cover thumbnail, and they forward clicks to an
 * OnItemClickListener. The footer shows loading, no-more or nothing-found, chosen from hasMore and
 * the list size. setItems, setHasMore and setHeaderView do not notify the RecyclerView, so callers
 * must do that themselves.
 */
package com.zalbera.isharent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MyCollectionAdapter";
    /**
     * Held by reference, so the list the caller passes to setItems is read and changed in place by
     * set and remove.
     */
    private List<ItemInfo> items;
    /**
     * Taken from the first parent in onCreateViewHolder unless setContext ran first. Item binding
     * needs it for the format string and for Picasso.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shown in the footer's nothing view when there are no items and no more to load. While it is
     * null, the layout's own text stays.
     */
    private String mNothingText;

    public interface OnItemClickListener {
        void onItemClick(ItemInfo itemInfo, Bitmap itemImageCover, int left, int top, int width, int height);
        void onCancelCollectionClick(Long itemId);
    }

    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }

    private int mTotalItemCount;

    public void setNothingText(String nothingText){
        mNothingText = nothingText;
    }

    public OnItemClickListener getOnItemClickListener() {
        if(mOnItemClickListener != null){
            return mOnItemClickListener;
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ItemInfo> items) {
        this.items = items;
    }

    /**
     * Null until setCurrentLocation runs. Binding treats null or zero as unknown and shows "--
     * km".
     */
    private Double longitude;
    private Double latitude;

    /**
     * Rebinds every row so the distances shown are recomputed from the new location.
     */
    public synchronized void setCurrentLocation(double longitude, double latitude){
        this.longitude = longitude;
        this.latitude = latitude;
        notifyDataSetChanged();
    }

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_LOAD_MORE_FOOTER = 2;

    /**
     * Starts true so the footer shows loading before the first page arrives. While items is still
     * null, it also keeps getItemCount at zero.
     */
    private boolean hasMore = true;
    private View headerView;

    /**
     * Worked example: with a header and 3 items the count is 5, so position 0 is the header, 1 to
     * 3 are items and 4 is the footer. The header check comes first, so with a header and an empty
     * list position 0 stays the header and 1 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = VIEW_TYPE_ITEM;

        if(headerView != null && position == 0){
            itemViewType = VIEW_TYPE_HEADER;
        } else if(position == (getItemCount() - 1)){
            itemViewType = VIEW_TYPE_LOAD_MORE_FOOTER;
        }

        return itemViewType;
    }

    /**
     * Expects an item row position, because it goes through the same header shift as
     * getItemInfoAt.
     */
    @Override
    public long getItemId(int position) {
        ItemInfo itemInfo = getItemInfoAt(position);

        return itemInfo.getItemId();
    }

    /**
     * Only the three types from getItemViewType reach the switch. Any other value would return
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rvh = null;

        if(mContext == null){
            mContext = parent.getContext();
        }

        switch (viewType){
            case VIEW_TYPE_HEADER:
                rvh = onCreateHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_ITEM:
                rvh = onCreateItemViewHolder(parent);
                break;
            case VIEW_TYPE_LOAD_MORE_FOOTER:
                rvh = onCreateFooterViewHolder(parent);
                break;
        }

        return rvh;
    }

    /**
     * Wraps the view passed to setHeaderView. Headers are never bound in onBindViewHolder, so the
     * view shows whatever content it already has.
     */
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent){
        return new HeaderViewHolder(headerView);
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent){
        // 初始化
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_collection_item, parent, false);
        // 实例化自定义的ItemViewHolder对象
        return new ItemViewHolder(itemView);
    }

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(final ViewGroup parent){
        // 初始化
        View loadMoreFooterView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_footer, parent, false);
        // 实例化自定义的FooterViewHolder对象
        return new FooterViewHolder(loadMoreFooterView);
    }

    /**
     * Picks the holder's kind again from the position instead of checking the holder, so the two
     * must agree. Header rows are skipped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if(VIEW_TYPE_ITEM == viewType){
            // 通过viewHolder与ListItem的控件建立连接以赋值
            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            onBindItemViewHolder(itemHolder, position);
        } else if(VIEW_TYPE_LOAD_MORE_FOOTER == viewType){
            FooterViewHolder loadMoreFooterHolder = (FooterViewHolder)holder;
            onBindFooterViewHolder(loadMoreFooterHolder);
        }
    }

    /**
     * Listeners are set again on every bind and capture this row's ItemInfo, so a recycled holder
     * always reports the item it is currently showing.
     */
    protected void onBindItemViewHolder(final ItemViewHolder itemViewHolder, final int position){
        final ItemInfo itemInfo = getItemInfoAt(position);

        itemViewHolder.mTextViewItemTitle.setText(itemInfo.getTitle());
        String dist = "-- km";
        // A coordinate of exactly 0 counts as missing, just as null does, and leaves the
        // placeholder distance.
        if(longitude != null && longitude != 0
                && latitude != null && latitude != 0) {
            dist = DistanceUtils.getDistanceString(longitude, latitude, itemInfo.getLongitude(), itemInfo.getLatitude());
        }
        // The format string receives the distance text first and the discussion count second.
        itemViewHolder.mTextViewItemShortInfo.setText(
                String.format(mContext.getString(R.string.item_distance_and_discussion_count),
                        dist, itemInfo.getTotalDiscussions()));

        Picasso.with(mContext)
                .load(ImageHelper.getItemCoverThumb(itemInfo.getImageCover()))
                .placeholder(R.drawable.ic_pic_ph)
                .fit()
                .into(itemViewHolder.mImageViewItemCover);
        // 点击事件
        final SelectableRoundedImageView itemImageCover = itemViewHolder.mImageViewItemCover;
        // On click, the listener gets the cover as a bitmap, its position in the window, and the
        // width and height from its layout params. These are the declared sizes, not the measured
        // ones.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // The listener is read at click time, so a listener set after binding still
                // receives the click.
                if(getOnItemClickListener() != null) {
                    Bitmap bitmapItemImageCover = BitmapUtils.drawableToBitmap(itemImageCover.getOriginalDrawable());
                    int[] cor = new int[2];
                    itemImageCover.getLocationInWindow(cor);
                    int left = cor[0];
                    int top = cor[1];
                    int width = itemImageCover.getLayoutParams().width;
                    int height = itemImageCover.getLayoutParams().height;
                    getOnItemClickListener().onItemClick(itemInfo, bitmapItemImageCover, left, top, width, height);
                }
            }
        });
        itemViewHolder.mTextViewItemCancelCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getOnItemClickListener() != null) {
                    getOnItemClickListener().onCancelCollectionClick(itemInfo.getItemId());
                }
            }
        });
    }

    /**
     * All three views are hidden first because a recycled footer may still show an earlier state.
     * Exactly one is then shown: loading while hasMore is true, otherwise no-more if the list has
     * items, otherwise the nothing view.
     */
    protected void onBindFooterViewHolder(FooterViewHolder footerViewHolder){
        footerViewHolder.loadingView.setVisibility(View.GONE);
        footerViewHolder.noMoreView.setVisibility(View.GONE);
        footerViewHolder.nothingView.setVisibility(View.GONE);

        if(hasMore) {
            footerViewHolder.loadingView.setVisibility(View.VISIBLE);
        } else if(items != null && items.size() > 0) {
            footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
        } else {
            if(mNothingText != null) {
                footerViewHolder.nothingView.setText(mNothingText);
            }
            footerViewHolder.nothingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts an adapter position to a list index. For example, with a header, position 1 reads
     * index 0.
     */
    private ItemInfo getItemInfoAt(int position){
        ItemInfo itemInfo;

        if(headerView != null){
            itemInfo = items.get(position - 1);
        } else {
            itemInfo = items.get(position);
        }

        return itemInfo;
    }

    /**
     * Uses the same position shift as getItemInfoAt, and does not notify the RecyclerView.
     */
    public void setItemInfoAt(int position, ItemInfo itemInfo){
        if(headerView != null){
            items.set(position - 1, itemInfo);
        } else {
            items.set(position, itemInfo);
        }
    }

    /**
     * Removes through the same position shift. The caller must notify the RecyclerView, for
     * example with notifyItemRemoved at the same position.
     */
    public void removeItemInfoAt(int position){
        if(headerView != null){
            items.remove(position - 1);
        } else {
            items.remove(position);
        }
    }

    /**
     * Returns zero, with not even a footer, only while items is null and hasMore is true.
     * Otherwise the count is data plus one footer plus one if there is a header. For example, a
     * null list with hasMore false and no header gives 1, a lone footer showing the nothing view.
     */
    @Override
    public int getItemCount() {
        int count;

        if(items == null && hasMore) {
            count = 0;
        }
        else {
            count = getDataCount();

            ++count;

            if(headerView != null){
                ++count;
            }
        }

        return count;
    }

    /**
     * Scans the list in order and returns the first match as an adapter position (index plus one
     * when there is a header), or -1 if none is found. itemId must be non-null because equals is
     * called on it.
     */
    public int getPositionByItemId(Long itemId){
        int position = -1;

        for(int i = 0; i < getDataCount(); ++i){
            if(itemId.equals(items.get(i).getItemId())){
                if(headerView != null){
                    position = (i + 1);
                } else {
                    position = i;
                }
                break;
            }
        }

        return position;
    }

    /**
     * A null list counts as zero items.
     */
    public int getDataCount(){
        int count;

        count = (items != null) ? items.size() : 0;

        return count;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * ButterKnife.inject fills the three fields below from the footer layout. Binding then
     * switches which one is visible.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.layout_in_loading)
        View loadingView;
        @InjectView(R.id.layout_no_more)
        TextView noMoreView;
        @InjectView(R.id.layout_nothing)
        TextView nothingView;

        public FooterViewHolder(View v) {
            super(v);

            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holds the caller's header view as is, with no fields.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Its fields are filled by ButterKnife.inject from the row layout and are read in
     * onBindItemViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.sriv_item_image_cover)
        SelectableRoundedImageView mImageViewItemCover;
        @InjectView(R.id.tv_item_title)
        TextView mTextViewItemTitle;
        @InjectView(R.id.tv_item_short_info)
        TextView mTextViewItemShortInfo;
        @InjectView(R.id.text_item_cancel_collection)
        TextView mTextViewItemCancelCollection;

        public ItemViewHolder(View v) {
            super(v);

            ButterKnife.inject(this, v);
        }
    }
}
