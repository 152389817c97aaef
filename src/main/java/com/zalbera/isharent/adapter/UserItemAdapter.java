/*
 * Shows a user's items in a RecyclerView with an optional header at position 0 and a footer row
 * that is always appended; the footer shows loading, no more items, or an empty list.
 * getItemCount, getItemViewType and the item accessors share one position scheme: with a header,
 * list index i is adapter position i + 1. Item rows show the title, a distance from the current
 * location, the discussion count and a cover thumbnail, and with isSelf set, rented-out items show
 * a status label. A tap hands the item, its cover bitmap and the cover's window position and size
 * to an OnItemClickListener.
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

public class UserItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MyCollectionAdapter";

    public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_ITEM = 1;
	public static final int VIEW_TYPE_LOAD_MORE_FOOTER = 2;

	private Context mContext;

	private List<ItemInfo> items;
    private boolean hasMore = true;
    private boolean isSelf = false;
    private View headerView;

    /**
     * Boxed so null means the location is unknown; rows show "-- km" until setCurrentLocation
     * supplies non-zero values.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Optional text for the empty-state footer; while null, the footer keeps the layout's own
     * text.
     */
    private String mNothingText;

    private OnItemClickListener mOnItemClickListener;

    private int mTotalItemCount;

    /**
     * Decides whether rows may show the rented-out label; when false, the label is always hidden.
     */
    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.mTotalItemCount = totalItemCount;
    }

    public void setNothingText(String nothingText) {
        this.mNothingText = nothingText;
    }

    public static interface OnItemClickListener {
        public void onItemClick(ItemInfo item, Bitmap bitmap, int locationX, int locationY, int width, int height);
    }

    public OnItemClickListener getOnItemClickListener() {
        if (null != mOnItemClickListener) {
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
     * Stores both coordinates and refreshes every row so the distances are recomputed.
     */
    public synchronized void setCurrentLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (null != headerView && position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position != getItemCount() - 1 ){
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOAD_MORE_FOOTER;
        }
    }

    /**
     * Expects an item position: the id comes from the ItemInfo at the header-shifted list index.
     */
    @Override
    public long getItemId(int position) {
        return getItemInfoAt(position).getItemId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Caches the parent's context on first creation for use by binding, which needs it for
        // Picasso and string resources.
        if (null == mContext) {
            mContext = parent.getContext();
        }
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = onCreateHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_ITEM:
                holder = onCreateItemViewHolder(parent);
                break;
            case VIEW_TYPE_LOAD_MORE_FOOTER:
                holder = onCreateFooterViewHolder(parent);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Protected hooks for each view type, so a subclass can supply different holders or layouts.
     */
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(headerView);
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_item, parent, false);
        return new ItemViewHolder(v);
    }

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View loadMoreFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
        return new FooterViewHolder(loadMoreFooterView);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {super(v);}
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.sriv_item_image_cover)
        SelectableRoundedImageView mImageViewItemCover;

        @InjectView(R.id.tv_item_title)
        TextView mTextViewItemTitle;

        @InjectView(R.id.tv_item_short_info)
        TextView mTextViewItemShortInfo;

        @InjectView(R.id.text_status_rent_out)
        TextView mTextViewStatusRentOut;

        public ItemViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

    public class FooterViewHolder extends  RecyclerView.ViewHolder {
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header type binds nothing; only item and footer rows are filled.
        final int viewType = getItemViewType(position);

        if (VIEW_TYPE_ITEM == viewType) {
            onBindItemViewHolder((ItemViewHolder)holder, position);
        } else if (VIEW_TYPE_LOAD_MORE_FOOTER == viewType) {
            onBindFooterViewHolder((FooterViewHolder) holder);
        }
    }

    protected void onBindItemViewHolder(ItemViewHolder itemViewHolder, int position) {
        final ItemInfo item = getItemInfoAt(position);
        itemViewHolder.mTextViewItemTitle.setText(item.getTitle());

        // The check treats a zero longitude or latitude as unknown; setCurrentLocation(0, 0) keeps
        // "-- km".
        String distance = "-- km";
        if (longitude != null && longitude != 0 && latitude != null && latitude != 0) {
            distance = DistanceUtils.getDistanceString(longitude, latitude, item.getLongitude() ,item.getLatitude());
        }
        // The format string receives the distance text first and the discussion count second.
        itemViewHolder.mTextViewItemShortInfo.setText(
                String.format(mContext.getString(R.string.item_distance_and_discussion_count),
                        distance, item.getTotalDiscussions())
        );
        Picasso.with(mContext)
                .load(ImageHelper.getItemCoverThumb(item.getImageCover()))
                .placeholder(R.drawable.ic_pic_ph)
                .fit()
                .into(itemViewHolder.mImageViewItemCover);
        // Captured as a final local so the click listener reads the cover view of the holder it
        // was bound with.
        final SelectableRoundedImageView itemImageCover = itemViewHolder.mImageViewItemCover;
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener() != null) {
                    // The bitmap is built at tap time from the cover's original drawable, not when
                    // the row is bound.
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(
                            itemImageCover.getOriginalDrawable()
                    ) ;

                    int[] cor = new int[2];
                    itemImageCover.getLocationInWindow(cor);
                    // Width and height come from the layout params, not the measured size, so they
                    // are the declared values and can be the MATCH_PARENT or WRAP_CONTENT
                    // constants.
                    int width = itemImageCover.getLayoutParams().width;
                    int height = itemImageCover.getLayoutParams().height;

                    getOnItemClickListener().onItemClick(item, bitmap, cor[0], cor[1], width, height);
                }
            }
        });

        // 已经被租的物品，显示状态
        if (isSelf) {
            // The label is shown only when renterId is non-null and non-zero.
            if (null != item.getRenterId() && 0 != item.getRenterId()) {
                itemViewHolder.mTextViewStatusRentOut.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.mTextViewStatusRentOut.setVisibility(View.GONE);
            }
        } else {
            // Set in every branch because recycled holders keep the visibility from their previous
            // item.
            itemViewHolder.mTextViewStatusRentOut.setVisibility(View.GONE);
        }

    }

    protected void onBindFooterViewHolder(FooterViewHolder footerViewHolder) {
        // All three views are hidden first; exactly one is then shown.
        footerViewHolder.loadingView.setVisibility(View.GONE);
        footerViewHolder.noMoreView.setVisibility(View.GONE);
        footerViewHolder.nothingView.setVisibility(View.GONE);
        if (hasMore) {
            footerViewHolder.loadingView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty list shows the nothing view with the custom text if set; otherwise
            // the list has ended and the no-more view shows.
            if (items == null || items.size() <= 0) {
                if (mNothingText != null) {
                    footerViewHolder.nothingView.setText(mNothingText);
                }
                footerViewHolder.nothingView.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
            }

        }
    }

    private ItemInfo getItemInfoAt(int position) {
    	// Precondition: position is an item position; with a header, position 0 would map to index
    	// -1.
    	return null != headerView ? items.get(position - 1) : items.get(position);
    }

    /**
     * Takes an adapter position, not a list index, and does not notify the adapter.
     */
    public void setItemInfoAt(int position, ItemInfo itemInfo) {
        if (null != headerView) {
            items.set(position - 1, itemInfo);
        } else {
            items.set(position, itemInfo);
        }
    }

    public void removeItemInfoAt(int position) {
        if (null != headerView) {
            items.remove(position - 1);
        } else {
            items.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows only while the list is null and more may load; otherwise there is always one
        // footer row, so a null list with no more gives 1 row without a header.
        if (null == items && hasMore) {
            return 0;

        } else {
            int result = getDataCount();
            result++;
            if (null != headerView) {
                result++;
            }
            return result;
        }
    }

    /**
     * Scans for a matching item id and returns its adapter position (index plus one with a
     * header), or -1; a null itemId throws once the list has entries.
     */
    public int getPositionByItemId(Long itemId) {
        int result = -1;
        for (int i = 0; i < getDataCount(); i++) {
            if (itemId.equals(items.get(i).getItemId())) {
                if (null != headerView) {
                    result = i + 1;
                } else {
                    result = i;
                }
                break;
            }
        }
        return result;
    }

    public int getDataCount() {
        // A null list counts as zero items.
        return null != items ? items.size() : 0;
    }

    public View getHeaderView() {
		return headerView;
	}

	/**
	 * Does not notify the adapter, though setting or clearing the header shifts every item
	 * position by one.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public boolean isHasMore() {
        return hasMore;
    }

    /**
     * The footer only reflects the new value once it is bound again.
     */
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
