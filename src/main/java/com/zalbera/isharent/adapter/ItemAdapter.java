/*
 * Feeds a RecyclerView a list of ItemInfo entries, framed by an optional header view at position 0
 * and by one footer at the last position that shows loading, no more results or an empty message.
 * Because the header shifts every data index by one, getItemInfoAt, setItemInfoAt,
 * removeItemInfoAt and getPositionByItemId all translate between adapter positions and list
 * indices the same way. Each item row shows a title, a distance from the last location given to
 * setCurrentLocation and a discussion count. It loads the cover and owner avatar with Picasso and
 * hands the cover bitmap and its window bounds to the click listener. setItems, setHasMore and
 * setHeaderView do not notify the RecyclerView; only setCurrentLocation calls
 * notifyDataSetChanged.
 */
package com.zalbera.isharent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ItemAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_LOAD_MORE_FOOTER = 2;

    private Context mContext;
    /**
     * Starts true, so before any items are set getItemCount returns 0 and no footer shows; once
     * false, the footer shows the no-more or nothing view instead of loading.
     */
    private boolean hasMore = true;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.sriv_item_image_cover)SelectableRoundedImageView mImageViewItemCover;
        @InjectView(R.id.tv_item_title)TextView mTextViewItemTitle;
        @InjectView(R.id.tv_item_short_info)TextView mTextViewItemShortInfo;
        @InjectView(R.id.riv_item_user_avatar)ImageView mUserAvatar;

        public ItemViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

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

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemInfo item, Bitmap bitmap, int x, int y, int imgWidth, int imgHeight);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Only stored and returned; getItemCount does not use it.
     */
    private int mTotalItemCount;
    private List<ItemInfo> items;
    private View headerView;
    /**
     * Boxed so that null means no location yet; onBindItemViewHolder also treats a zero coordinate
     * as unknown.
     */
    private Double longitude;
    private Double latitude;
    private String mNothingText;

    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.mTotalItemCount = totalItemCount;
    }

    public void setNothingText(String nothingText) {
        this.mNothingText = nothingText;
    }

    public OnItemClickListener getOnItemClickListener() {
        if (mOnItemClickListener != null) {
            return mOnItemClickListener;
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ItemInfo> items) {
        this.items = items;
    }

    /**
     * Rebinds every row so that each distance is recomputed from the new point.
     */
    public synchronized void setCurrentLocation(double longitude,double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        notifyDataSetChanged();
    }

    /**
     * The header check comes first, and the last position is always the footer. Example with a
     * header and 3 items: count 5, so position 0 is the header, 1 to 3 are items and 4 is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        if(headerView != null && position == 0){
            return VIEW_TYPE_HEADER;
        }
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOAD_MORE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Only valid for item positions; the footer position maps past the end of the list.
     */
    @Override
    public long getItemId(int position) {
        return getItemInfoAt(position).getItemId();
    }

    /**
     * The context is taken from the first parent when setContext was not called, because item
     * binding reads mContext.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        RecyclerView.ViewHolder mViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                mViewHolder = onCreateHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_ITEM:
                mViewHolder = onCreateItemViewHolder(parent);
                break;
            case VIEW_TYPE_LOAD_MORE_FOOTER:
                mViewHolder = onCreateFooterViewHolder(parent);
                break;
            default:
                break;
        }
        return mViewHolder;
    }

    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent){
        // Wraps the same headerView instance each time, with no inflation.
        return new HeaderViewHolder(headerView);
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_common_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent){
        View loadMoreFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
        return new FooterViewHolder(loadMoreFooterView);
    }

    /**
     * Header rows are left as supplied; only item and footer rows are bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(1 == viewType){
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }else if(2 == viewType){
            onBindFooterViewHolder((FooterViewHolder) holder);
        }
    }

    protected void onBindItemViewHolder(ItemViewHolder itemViewHolder, final int position){
        final ItemInfo item = getItemInfoAt(position);
        itemViewHolder.mTextViewItemTitle.setText(item.getTitle());
        String distance = mContext.getString(R.string.label_unknown_distance);
        // With no location, or a zero longitude or latitude, the row keeps the unknown-distance
        // label.
        if(longitude != null && longitude != 0 && latitude != null && latitude != 0) {
            distance = DistanceUtils.getDistanceString(longitude, latitude, item.getLongitude(), item.getLatitude());
        }
        itemViewHolder.mTextViewItemShortInfo.setText(mContext.getString(R.string.item_distance_and_discussion_count, distance, item.getTotalDiscussions()));
        Picasso.with(mContext)
                .load(ImageHelper.getItemCoverThumb(item.getImageCover()))
                .placeholder(R.drawable.ic_pic_ph)
                .fit().into(itemViewHolder.mImageViewItemCover);
        // Set user avatar
        if(item.getOwner() != null){
            String userAvatarUrl = item.getOwner().getAvatar();
            if(StringUtils.isBlank(userAvatarUrl)){
                userAvatarUrl = "http://cdn.example/web_image/20150331/defualt_user.png";
            }
            Picasso.with(mContext)
                    .load(ImageHelper.getUserAvatarThumb(userAvatarUrl))
                    .placeholder(R.drawable.ic_pic_profile)
                    .fit().into(itemViewHolder.mUserAvatar);
        } else {
            // Cancelling stops a pending avatar load from an earlier binding of this recycled
            // holder landing in a row that has no owner.
            Picasso.with(mContext).cancelRequest(itemViewHolder.mUserAvatar);
            itemViewHolder.mUserAvatar.setImageResource(R.drawable.ic_pic_profile);
        }

        // The cover and item are captured here so the click handler reads the cover as drawn at
        // click time and reports its window x, y, width and height.
        final SelectableRoundedImageView itemImageCover = itemViewHolder.mImageViewItemCover;
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so one set after binding is still
                // called.
                if (getOnItemClickListener() != null) {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(itemImageCover.getOriginalDrawable());
                    int[] cor = new int[2];
                    itemImageCover.getLocationInWindow(cor);
                    int width = itemImageCover.getWidth();
                    int height = itemImageCover.getHeight();
                    getOnItemClickListener().onItemClick(item, bitmap, cor[0], cor[1], width, height);
                }
            }
        });
    }

    protected void onBindFooterViewHolder(FooterViewHolder footerViewHolder){
        // A recycled holder may carry an earlier state, so all three views are hidden and then
        // exactly one is shown: loading while hasMore, no-more when items exist, otherwise the
        // nothing view, with mNothingText replacing the layout text only when set.
        footerViewHolder.loadingView.setVisibility(View.GONE);
        footerViewHolder.noMoreView.setVisibility(View.GONE);
        footerViewHolder.nothingView.setVisibility(View.GONE);

        if(hasMore){
            footerViewHolder.loadingView.setVisibility(View.VISIBLE);
        }else if(items != null && items.size() > 0){
            footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
        }else{
            if (mNothingText != null) {
                footerViewHolder.nothingView.setText(mNothingText);
            }
            footerViewHolder.nothingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a header, adapter position 1 maps to items index 0; without one, position and index are
     * equal.
     */
    private ItemInfo getItemInfoAt(int position){

        ItemInfo item = null;
        if(headerView != null) {
            item = items.get(position - 1);
        }else {
            item = items.get(position);
        }

        return item;
    }

    public void setItemInfoAt(int position, ItemInfo itemInfo){

        if(headerView != null) {
            items.set(position - 1, itemInfo);
        }else {
            items.set(position, itemInfo);
        }
    }

    /**
     * The adapter is not notified here; the caller must report the removal at the same adapter
     * position.
     */
    public void removeItemInfoAt(int position){

        if(headerView != null) {
            items.remove(position - 1);
        }else {
            items.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        // as we need to add a footer for Loading/No more results view
        // the count should be datas' count add 1
        int count = 0;
        // With items null and hasMore true there are 0 rows, so neither header nor footer shows
        // before the first load. With items null and hasMore false the footer alone gives 1, plus
        // 1 for a header.
        if (items == null && hasMore) {
            count = 0;
        } else {
            count = getDataCount() + 1;
            if (headerView != null) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Returns the adapter position of the first item whose id equals itemId, or -1. itemId must
     * not be null since equals is called on it. With a header, a match at index 2 gives 3.
     */
    public int getPositionByItemId(Long itemId){
        int position = -1;

        for(int i=0;i<getDataCount();i++){
            if(itemId.equals(items.get(i).getItemId())){
                if(headerView != null) {
                    position = i + 1;
                }else {
                    position = i;
                }
                break;
            }
        }

        return position;
    }

    /**
     * Null items count as 0, which keeps the footer logic and the id search from touching a null
     * list.
     */
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        // Setting or clearing the header shifts every position by one, yet no notification is
        // sent.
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
}
