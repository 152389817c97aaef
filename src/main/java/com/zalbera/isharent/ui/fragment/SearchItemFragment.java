/*
 * Shows search results for SearchActivity in a paged list and asks that activity for the next page
 * when the user scrolls to the end. The activity pushes data in through two methods.
 * setSearchItemResult replaces the list and jumps back to the top, while loadMoreQueryItemResult
 * appends. Both store the next cursor and the hasMore flag, which the scroll listener sends back
 * through onQueryMoreItems. The adapter gets mItems and starts with an empty header frame that
 * leaves room above the first result.
 */
package com.zalbera.isharent.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ItemAdapter;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.SearchActivity;
import com.zalbera.isharent.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchItemFragment extends Fragment {

    private static final String TAG = "SearchItemFragment";

    @InjectView(R.id.recyclerview_items)
    RecyclerView mItemsRecyclerView;

    private List<ItemInfo> mItems = new ArrayList<>();

    /**
     * Cursor mark sent with the next load-more request; each pushed result replaces it.
     */
    private String mNextCursor = "*";

    /**
     * Starts true and is replaced by each pushed result. When false, scrolling requests nothing
     * more.
     */
    private boolean mHasMore = true;

    private ItemAdapter mAdapter = new ItemAdapter();

    public RecyclerView getItemsRecyclerView() {
        return mItemsRecyclerView;
    }

    public void setItemsRecyclerView(RecyclerView itemsRecyclerView) {
        mItemsRecyclerView = itemsRecyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scView = inflater.inflate(R.layout.fragment_search_items, container, false);
        ButterKnife.inject(this, scView);

        inflater.inflate(R.layout.layout_search_items_header, null, false);
        mAdapter.setHeaderView(createEmptyHeaderView());
        mAdapter.setOnItemClickListener(new OnItemClickListener());
        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mItemsRecyclerView.setAdapter(mAdapter);
        mItemsRecyclerView.addOnScrollListener(new OnScrollListener());

        // getParent casts the host activity, so this step fails when the host is not a
        // SearchActivity.
        getParent().enableTopBarAutoHide(mItemsRecyclerView);

        return scView;
    }

    private View createEmptyHeaderView() {
        FrameLayout emptyFrame = new FrameLayout(getActivity());
        // 104 dp of blank space, converted to pixels, sits above the first result.
        int paddingHeight = ScreenUtils.dp2px(104);
        emptyFrame.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight));
        return emptyFrame;
    }

    private SearchActivity getParent() {
        return (SearchActivity) getActivity();
    }

    public void setSearchItemResult(List<ItemInfo> itemList, String nextCursorMark, boolean hasMore) {
        // mItems is cleared and refilled, never reassigned, so it stays the same list object.
        mItems.clear();
        mItems.addAll(itemList);
        mNextCursor = nextCursorMark;
        mHasMore = hasMore;

        mAdapter.setItems(mItems);
        mAdapter.setHasMore(mHasMore);
        mAdapter.notifyDataSetChanged();

        // Results can arrive before onCreateView has injected the list, in which case the scroll
        // is skipped.
        if (mItemsRecyclerView != null) {
            mItemsRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Appends instead of clearing, and leaves the scroll position where it is.
     */
    public void loadMoreQueryItemResult(List<ItemInfo> itemList, String nextCursorMark, boolean hasMore) {
        mItems.addAll(itemList);
        mNextCursor = nextCursorMark;
        mHasMore = hasMore;

        mAdapter.setItems(mItems);
        mAdapter.setHasMore(mHasMore);
        mAdapter.notifyDataSetChanged();
    }

    public void setCurrentLocation(double lon, double lat) {
        mAdapter.setCurrentLocation(lon, lat);
    }

    class OnItemClickListener implements ItemAdapter.OnItemClickListener {
        @Override
        public void onItemClick(ItemInfo item, Bitmap firstImg, int firstImgLeft, int firstImgTop, int firstImgWidth, int firstImgHeight) {
            ItemDetailActivity.startWithAnim(getActivity(), item.getItemId(), item.getTitle(), item.getDeposit(),
                    item.getGallery(), firstImg, firstImgLeft, firstImgTop, firstImgWidth, firstImgHeight, 0, false);
        }
    }


    class OnScrollListener extends RecyclerView.OnScrollListener {
        int deltaY = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            deltaY += dy;
            pullUpToLoadMore(dy);

        }

        /**
         * Asks for more only on downward scrolling (dy > 0) with the last item visible. For
         * example, with 21 items the request fires once position 20 is shown. The offset passed is
         * the number of results already held.
         */
        public void pullUpToLoadMore(int dy) {
            if (mHasMore) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mItemsRecyclerView.getLayoutManager());

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItem = mItemsRecyclerView.getLayoutManager().getItemCount();

                if (dy > 0 && lastVisibleItem >= totalItem - 1) {
                    // enable loading more query results
                    getParent().onQueryMoreItems(mNextCursor, mItems.size());
                }
            }
        }
    }

}
