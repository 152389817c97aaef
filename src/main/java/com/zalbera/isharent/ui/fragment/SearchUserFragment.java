/*
 * Shows user search results in a vertical list made of a blank fixed-height header, one row per
 * user and a footer that reports load state. The hosting SearchActivity pushes a first page
 * through setSearchUserResult and later pages through loadMoreQueryUserResult. Both methods
 * compare the reported total with the list size to set the adapter's hasMore flag. The scroll
 * listener reads that flag, and once the footer comes into view during a downward scroll it asks
 * the activity for more users, starting at the current list size.
 */
package com.zalbera.isharent.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.ui.activity.SearchActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends Fragment {

    /**
     * Adapter positions map to these types: 0 is the header, the last position is the footer, and
     * every position between them is a user row.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_USER = 2;
    public static final int VIEW_TYPE_FOOTER = 3;
    private static final String TAG = "SearchUserFragment";
    @InjectView(R.id.recyclerview_users)
    RecyclerView mUsersRecyclerView;
    /**
     * Created in onCreateView and null until then; setSearchUserResult checks for null, but
     * loadMoreQueryUserResult does not.
     */
    private UserAdapter mAdapter;

    public RecyclerView getUsersRecyclerView() {
        return mUsersRecyclerView;
    }

    public void setUsersRecyclerView(RecyclerView usersRecyclerView) {
        mUsersRecyclerView = usersRecyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View scView = inflater.inflate(R.layout.fragment_search_users, container, false);
        // The list field must be bound before the steps below use it.
        ButterKnife.inject(this, scView);

        mAdapter = new UserAdapter();
        mAdapter.setHeaderView(createEmptyHeaderView());
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUsersRecyclerView.setAdapter(mAdapter);
        mUsersRecyclerView.addOnScrollListener(new OnScrollListener());
        // Hands the list to the hosting activity so its top bar can react to scrolling.
        getParent().enableTopBarAutoHide(mUsersRecyclerView);
        return scView;
    }

    /**
     * Builds a blank, full-width frame 104dp tall for the list header, converting that height to
     * pixels for the screen density.
     */
    private View createEmptyHeaderView() {
        FrameLayout emptyFrame = new FrameLayout(getActivity());
        int paddingHeight = ScreenUtils.dp2px(104);
        emptyFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, paddingHeight));
        return emptyFrame;
    }

    /**
     * Casts without a check, so this fragment works only inside a SearchActivity.
     */
    private SearchActivity getParent() {
        return (SearchActivity)getActivity();
    }

    /**
     * Replaces the list with a copy of the new page and recomputes hasMore. For example, a total
     * of 45 with 20 users gives true, and a total of 20 gives false. Calls made before the view
     * exists are ignored.
     */
    public void setSearchUserResult(List<UserInfo> userInfoList, int total) {
        if (mAdapter != null) {
            mAdapter.users = new ArrayList<>();
            mAdapter.users.addAll(userInfoList);
            mAdapter.hasMore = total > mAdapter.users.size();
            mAdapter.notifyDataSetChanged();
            mUsersRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Appends a further page. users must already have been set by setSearchUserResult, and hasMore
     * turns false once the list holds the total, for example 20 + 20 users against a total of 40.
     */
    public void loadMoreQueryUserResult(List<UserInfo> userInfoList, int total) {
        mAdapter.users.addAll(userInfoList);
        mAdapter.hasMore = total > mAdapter.users.size();
        mAdapter.notifyDataSetChanged();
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
         * Asks for more only when more pages exist, the user is scrolling down (dy > 0) and the
         * last visible position is the footer. With 20 users the item count is 22 and the footer
         * sits at 21, so a last visible position of 21 requests more with offset 20.
         */
        public void pullUpToLoadMore(int dy) {
            if (mAdapter.hasMore) {
                int lastVisibleItem = ((LinearLayoutManager) mUsersRecyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
                int totalItem = mUsersRecyclerView.getLayoutManager().getItemCount();
                if (dy > 0) {
                    if (lastVisibleItem >= totalItem - 1) {
                        getParent().onQueryMoreUsers(mAdapter.users.size());
                    }
                }

            }
        }
    }

    class UserItemHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.img_avatar)
        ImageView avatar;

        @InjectView(R.id.text_user_nickname)
        TextView nickname;

        @InjectView(R.id.text_user_item_count)
        TextView itemCount;

        public UserItemHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.layout_in_loading)
        View loadingView;

        @InjectView(R.id.layout_no_more)
        TextView noMoreView;

        @InjectView(R.id.layout_nothing)
        TextView nothingView;

        public LoadMoreFooterViewHolder(View loadMoreFooterView) {
            super(loadMoreFooterView);
            // After super runs, itemView is the footer view passed in, so binding against it is
            // the same as binding the argument.
            ButterKnife.inject(this, itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

    /**
     * users is null until the first result arrives; hasMore drives both the footer text and the
     * load-more trigger.
     */
    class UserAdapter extends RecyclerView.Adapter {

        List<UserInfo> users;
        boolean hasMore;
        private View headerView;

        @Override
        public int getItemCount() {
            if (users == null) return 0;
            // Adds one slot for the header and one for the footer, so an empty result still shows
            // 2 items.
            return users.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return VIEW_TYPE_HEADER;
            // With 3 users the footer is at position 4, and users fill positions 1 to 3.
            if (position == users.size() + 1) return VIEW_TYPE_FOOTER;
            return VIEW_TYPE_USER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
                case VIEW_TYPE_USER:
                    View itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.list_item_search_user_item, viewGroup, false);
                    viewHolder = new UserItemHolder(itemView);
                    break;
                case VIEW_TYPE_FOOTER:
                    View loadMoreFooterView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.list_item_search_user_footer, viewGroup, false);
                    viewHolder = new LoadMoreFooterViewHolder(loadMoreFooterView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    break;
                case VIEW_TYPE_USER: {
                    // Shifts by one to skip the header, so position 1 shows users.get(0).
                    final UserInfo user = users.get(position - 1);
                    UserItemHolder userViewHolder = (UserItemHolder) viewHolder;
                    userViewHolder.nickname.setText(user.getNickname());
                    Picasso.with(getActivity()).load(ImageHelper.getUserAvatarThumb(user.getAvatar()))
                            .into(userViewHolder.avatar);
                    userViewHolder.itemCount.setText(getString(R.string.text_user_has_item_count,
                            (user.getItemCount() == null ? 0 : user.getItemCount())));
                    userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDetailActivity.show(getActivity(), user.getUserId(), user.getNickname());
                        }
                    });
                    break;
                }
                case VIEW_TYPE_FOOTER: {
                    LoadMoreFooterViewHolder footerViewHolder = (LoadMoreFooterViewHolder) viewHolder;
                    // All three states are hidden first because a recycled footer may still show
                    // its previous state.
                    footerViewHolder.loadingView.setVisibility(View.GONE);
                    footerViewHolder.noMoreView.setVisibility(View.GONE);
                    footerViewHolder.nothingView.setVisibility(View.GONE);
                    // The loading view takes priority. When there are no more pages, an empty list
                    // shows the nothing view and a non-empty list shows the no-more view.
                    if (hasMore) {
                        footerViewHolder.loadingView.setVisibility(View.VISIBLE);
                    } else if (users.size() == 0) {
                        footerViewHolder.nothingView.setVisibility(View.VISIBLE);
                    } else {
                        footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        /**
         * Must be called before the adapter creates its header holder, because that holder wraps
         * whatever view is set here.
         */
        public void setHeaderView(View headerView) {
            this.headerView = headerView;
        }
    }
}
