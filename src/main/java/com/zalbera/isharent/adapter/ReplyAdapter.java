/*
 * Feeds a RecyclerView a list of replies, with an optional header view at position 0 and a footer
 * row at the end that shows either a loading state or an empty state. getItemCount,
 * getItemViewType and the get, set, remove and add helpers share one position scheme: when a
 * header is set, list index i sits at adapter position i + 1. onCreateViewHolder builds one holder
 * per view type, and onBindViewHolder fills reply rows from ReplyInfo and routes taps to an
 * OnReplyClickListener. The setters for the list, header and hasMore flag do not notify the
 * adapter.
 */
package com.zalbera.isharent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ReplyInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ReplyAdapter";

	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_REPLY = 1;
	public static final int VIEW_TYPE_FOOTER = 2;

	private List<ReplyInfo> mReplyInfoList;
    /**
     * Starts true, so a null list yields zero rows before data arrives; once false, the footer row
     * is counted only while the list is empty.
     */
    private boolean mHasMore = true;
    private View mHeaderView;

    private OnReplyClickListener mOnReplyClickListener;

    private Context mContext;
    /**
     * Only stored and returned for callers; row counts come from the list size, not from this
     * value.
     */
    private int mTotalReplyCount;

    /**
     * Receives taps from bound reply rows; the call sites decide what each argument carries, as
     * traced in onBindViewHolder.
     */
    public interface OnReplyClickListener {
        int REPLY_OPERATION_REPLY = 0;
        int REPLY_OPERATION_COPY = 1;
        int REPLY_OPERATION_DELETE = 2;

        public void onOwnReplyClick(Long replyId, String currentNickName);
        public void onOthersReplyClick(Long userId, String nickname, String currentNickName);
        public void onAvatarClick(Long userId, String currentNickName);
    }

    public ReplyAdapter() {
    }

    public ReplyAdapter(List<ReplyInfo> replyInfoList) {
        this.mReplyInfoList = replyInfoList;
    }

    public int getTotalReplyCount() {
        return mTotalReplyCount;
    }

    public void setTotalReplyCount(int totalReplyCount) {
        this.mTotalReplyCount = totalReplyCount;
    }


    public List<ReplyInfo> getReplyInfoList() {
        return mReplyInfoList;
    }

    public void setReplyInfoList(List<ReplyInfo> replyInfoList) {
        this.mReplyInfoList = replyInfoList;
    }

    public OnReplyClickListener getOnReplyClickListener() {
        return mOnReplyClickListener;
    }

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.mOnReplyClickListener = onReplyClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_HEADER is 0, so this compares the position with 0 and the header can only be
        // the first row.
        if (null != mHeaderView && position == VIEW_TYPE_HEADER) {
            return VIEW_TYPE_HEADER;
        } else if ((!mHasMore && getDataCount() != 0) || position != getItemCount() - 1) {
            return VIEW_TYPE_REPLY;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // Caches the parent's context on first creation, so binding has one for Picasso, TimeUtils
        // and UserService even if setContext was never called.
        if (null == mContext) {
            mContext = parent.getContext();
        }

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // Wraps the shared mHeaderView instance itself instead of inflating a new view.
                holder = new HeaderViewHolder(mHeaderView);
                break;
            case VIEW_TYPE_REPLY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_common_item, parent, false);
                holder = new ReplyViewHolder(v);
                break;
            } case VIEW_TYPE_FOOTER:{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            } default:
                holder = null;
        }

        // A viewType other than the three constants produces a null holder.
        return holder;
    }

    /**
     * Its fields are filled by ButterKnife.inject in the constructor, through the generated
     * injector for this class.
     */
    public class ReplyViewHolder extends  RecyclerView.ViewHolder {

        @InjectView(R.id.img_reply_user_avatar)
        RoundedImageView mAvatarImageView;

        @InjectView(R.id.text_reply_user_nickname)
        TextView mNickNameTextView;

        @InjectView(R.id.text_reply_date)
        TextView mDateTextView;

        @InjectView(R.id.text_reply_contents)
        TextView mContentsTextView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

    }

    public class FooterViewHolder extends  RecyclerView.ViewHolder {

        @InjectView(R.id.layout_in_loading)
        View mLoadingView;

        @InjectView(R.id.layout_nothing)
        View mNothingView;

        public FooterViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Has no bound children; onBindViewHolder does nothing for the header type.
     */
    public class HeaderViewHolder extends  RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Re-derives the type from the position and the current counts instead of reading it from
        // the holder.
        int viewType = getItemViewType(position);

        if (VIEW_TYPE_REPLY == viewType) {
            final ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
            // getReplyInfoAt shifts the position down by one when a header is set.
            final ReplyInfo replyInfo = getReplyInfoAt(position);
            // Shows the placeholder until the avatar thumbnail loads; fit() scales the image to
            // the avatar view's size.
            Picasso.with(mContext)
                    .load(ImageHelper.getUserAvatarThumb(replyInfo.getUser().getAvatar()))
                    .placeholder(R.drawable.ic_pic_profile)
                    .fit()
                    .into(replyViewHolder.mAvatarImageView);
            replyViewHolder.mNickNameTextView.setText(replyInfo.getUser().getNickname());
            replyViewHolder.mDateTextView.setText(TimeUtils.formatCommentTime(mContext, replyInfo.getCreateTime()));
            replyViewHolder.mContentsTextView.setText(replyInfo.getBody());
            // Set on every bind, replacing the previous listener, so a recycled holder always
            // reports the reply bound to it last.
            replyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after binding still receives
                    // taps.
                    if (null != mOnReplyClickListener) {
                        // 用户自己对评论选择操作
                        if (UserService.getInstance(mContext).isSelf(replyInfo.getUserId())) {
                            // For the user's own reply it passes the reply's post id and, as the
                            // second argument, the reply body.
                            mOnReplyClickListener.onOwnReplyClick(replyInfo.getPostId(), replyInfo.getBody());
                        } else { // 非用户自己对他人评论的操作
                            // For another user's reply it passes the author id, the author's
                            // nickname and the reply body.
                            mOnReplyClickListener.onOthersReplyClick(replyInfo.getUserId(), replyInfo.getUser().getNickname(), replyInfo.getBody());
                        }
                    }
                }
            });

            // 点击用户头像
            replyViewHolder.mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mOnReplyClickListener) {
                        // Passes the author id and nickname of the reply bound to this row.
                        mOnReplyClickListener.onAvatarClick(replyInfo.getUserId(), replyInfo.getUser().getNickname());
                    }
                }
            });

        } else if(VIEW_TYPE_FOOTER == viewType) {
            final ReplyAdapter.FooterViewHolder footerViewHolder = (ReplyAdapter.FooterViewHolder) holder;
            // Both views are hidden first so a recycled footer never shows both; exactly one is
            // then made visible.
            footerViewHolder.mLoadingView.setVisibility(View.GONE);
            footerViewHolder.mNothingView.setVisibility(View.GONE);
            if (mHasMore) {
                footerViewHolder.mLoadingView.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.mNothingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scans the list for a matching post id and returns its adapter position (index plus one when
     * a header is set), or -1 if absent; a null replyId throws NullPointerException once the list
     * has entries.
     */
    public int getPositionByReplyId(Long replyId) {
        int result = -1;
        for (int i = 0; i < getDataCount(); i++) {
            if (replyId.equals(mReplyInfoList.get(i).getPostId())) {
                if (null != mHeaderView) {
                    result = i + 1;
                } else {
                    result = i;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Expects a reply position: with a header, position 0 would map to index -1 and List.get
     * throws.
     */
    private ReplyInfo getReplyInfoAt(int position) {
    	return null != mHeaderView ? mReplyInfoList.get(position - 1) : mReplyInfoList.get(position);
    }

    /**
     * Takes an adapter position, not a list index, and does not notify the adapter.
     */
    public void setReplyInfoAt(int position, ReplyInfo replyInfo) {
        if (null != mHeaderView) {
            mReplyInfoList.set(position - 1, replyInfo);
        } else {
            mReplyInfoList.set(position, replyInfo);
        }
    }

    public void removeReplyInfoAt(int position) {
        if (null != mHeaderView) {
            mReplyInfoList.remove(position - 1);
        } else {
            mReplyInfoList.remove(position);
        }
    }

    /**
     * Example with a header: adding at position 1 inserts at list index 0, just below the header.
     */
    public void addReplyInfoAt(int position, ReplyInfo replyInfo) {
        if (null != mHeaderView) {
            mReplyInfoList.add(position - 1, replyInfo);
        } else {
            mReplyInfoList.add(position, replyInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows only while the list is null and more may load; a null list with no more counts
        // as empty and still shows the header and footer.
        if (null == mReplyInfoList && mHasMore) {
            return 0;
        } else {
            int replyCount = getDataCount();
            int result = replyCount;
            if (null != mHeaderView) {
                result++;
            }
            // Footer View
            if (mHasMore || replyCount == 0) {
                // The footer row exists while more may load, or when there are no replies so the
                // empty view can show; example: no header, 0 replies, no more gives a count of 1.
                result++;
            }
            return result;
        }
    }

    public int getDataCount() {
        // A null list counts as zero replies.
        return null != mReplyInfoList ? mReplyInfoList.size() : 0;
    }

    public View getHeaderView() {
		return mHeaderView;
	}

	/**
	 * Toggling the header shifts every reply position by one, and this setter does not notify the
	 * adapter.
	 */
	public void setHeaderView(View headerView) {
		this.mHeaderView = headerView;
	}

	public boolean isHasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }
}
