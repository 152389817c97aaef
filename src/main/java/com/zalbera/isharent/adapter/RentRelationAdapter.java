/*
 * Feeds a RecyclerView a sectioned list of rental orders: an optional header, a processing-count
 * label, the processing orders, a completed-count label, the completed orders, and a load-more
 * footer while more data may follow. getItemCount, getItemViewType and getOrderInfoAt each rebuild
 * that layout from the same fields, so the list and counts must agree before a refresh. Each order
 * row shows lend or borrow, the pay date, the item title, and a status text and color. A tap hands
 * the row's OrderInfo to the listener.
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
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.TimeUtils;

import java.util.List;

/**
 * 我的共享关系适配
 */
public class RentRelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RentRelationAdapter";

    /**
     * Orders in display order. The index arithmetic in getOrderInfoAt assumes the first mIngCount
     * entries are processing orders and the rest are completed ones.
     */
    private List<OrderInfo> mOrderInfoList;
    /**
     * This is only tested for being above zero, to decide whether the first slot after the header
     * is a label. It is never added to getItemCount.
     */
    private int mTotalOrderCount = 0;
    private int mIngCount = 0; // 处理中订单
    private int mCompleteCount = 0; // 已结束订单

    /**
     * While true, one footer slot is appended after the last row. It also makes getItemCount
     * return 0 while no list is set.
     */
    private boolean mHasMore = true;// 默认有更多数据

    /**
     * Picks the row kind from the position alone. Example with a header, mIngCount 2 and
     * mCompleteCount 3: slot 0 is the header, 1 a label, 2-3 processing rows, 4 a label (mIngCount
     * + 2), 5-7 completed rows, and 8 the footer if mHasMore. The second label exists only when
     * both counts are above zero. Labels are tested before the footer, so a label position is
     * never turned into the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0 && mHeaderView != null) {
            viewType = VIEW_TYPE_HEADER;
        } else if ((mHeaderView == null && ((position == 0 && mTotalOrderCount > 0) || (mIngCount > 0 && position == (mIngCount + 1) && mCompleteCount > 0)))
                //第一个标签下的第一个item或者第二个标签下的第一个item
                ||
                (mHeaderView != null && ((position == 1 && mTotalOrderCount > 0) || (mIngCount > 0 && position == (mIngCount + 2) && mCompleteCount > 0)))
                ) {
            //第一个标签下的第一个item或者第二个标签下的第一个item有header，加1
            viewType = VIEW_TYPE_LABEL;
        } else if (mHasMore && position == getItemCount() - 1) {
            viewType = VIEW_TYPE_FOOTER;
        } else {
            viewType = VIEW_TYPE_RENT_RELATION;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent seen supplies the context used later for inflation, strings, colors and
        // the user lookup, unless setContext already set one.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // The header holder wraps the stored header view itself rather than inflating a
                // new one.
                holder = new HeaderViewHolder(mHeaderView);
                break;
            case VIEW_TYPE_LABEL:
                View labelView = LayoutInflater.from(mContext).inflate(R.layout.rent_relation_label, parent, false);
                holder = new LabelViewHolder(labelView);
                break;
            case VIEW_TYPE_RENT_RELATION:
                View rentRelationView = LayoutInflater.from(mContext).inflate(R.layout.rent_relation_item, parent, false);
                holder = new RentRelationViewHolder(rentRelationView);
                break;
            case VIEW_TYPE_FOOTER:
                View loadMoreFooterView = LayoutInflater.from(mContext).inflate(R.layout.list_item_common_footer, parent, false);
                holder = new FooterViewHolder(loadMoreFooterView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // The type is recomputed from the position so the casts below match it. Header and footer
       // rows get no binding.
       int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RENT_RELATION) {
            RentRelationViewHolder rentRelationViewHolder = (RentRelationViewHolder)holder;
            final OrderInfo orderInfo = getOrderInfoAt(position);
            // The order's userId is passed as the renter id. With role -1, neither branch below
            // sets the mode text or background.
            int rentRole = getRentRole(orderInfo.getUserId(),orderInfo.getOwnerId()); // 1 我是出租人；2 我是租人；-1出错
            if (rentRole == 2) { // 我是租人
                rentRelationViewHolder.mRentModeTextView.setText(R.string.label_borrow); // 借入
                rentRelationViewHolder.mRentModeTextView.setBackgroundResource(R.drawable.bg_rent_relation_borrow);
            } else if (rentRole == 1) { // 我是出租人
                rentRelationViewHolder.mRentModeTextView.setText(R.string.label_lend); // 借出
                rentRelationViewHolder.mRentModeTextView.setBackgroundResource(R.drawable.bg_rent_relation_lend);
            }
            // The pay time is formatted by TimeUtils.formatDate and inserted into the
            // label_deposit_paid_date_when format string.
            rentRelationViewHolder.mDepositPaidDateTextView.setText(mContext.getString(R.string.label_deposit_paid_date_when, TimeUtils.formatDate(orderInfo.getPayTime())));
            rentRelationViewHolder.mItemTitleTextView.setText(orderInfo.getItem().getTitle());

            int rentStatus = orderInfo.getStatus();
            int ownerCommentStatus = orderInfo.getOwnerCommentStatus();
            int renterCommentStatus = orderInfo.getRenterCommentStatus();
            rentRelationViewHolder.mRentStatusTextView.setText(getRentStatusText(rentRole, rentStatus, ownerCommentStatus, renterCommentStatus));
            rentRelationViewHolder.mRentStatusTextView.setTextColor(getRentStatusTextColor(rentRole, rentStatus, ownerCommentStatus, renterCommentStatus));

            // The listener field is read at click time, so a listener set after binding still
            // receives the captured order.
            rentRelationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRentRelationItemClickListener != null) {
                        mOnRentRelationItemClickListener.onRentRelationItemClicked(orderInfo);
                    }
                }
            });
        } else if (viewType == VIEW_TYPE_LABEL) {
            LabelViewHolder labelViewHolder = (LabelViewHolder)holder;
            // The first label slot (0, or 1 with a header) shows the processing count when there
            // are processing orders. Any other label shows the completed count, including the
            // first slot when mIngCount is 0.
            if ((mIngCount > 0 && mHeaderView == null && position == 0) || (mIngCount > 0 && mHeaderView != null && position == 1)) {//处理中标签
                ((TextView)labelViewHolder.itemView).setText(mContext.getString(R.string.label_processing_count, mIngCount));
            } else {
                ((TextView)labelViewHolder.itemView).setText(mContext.getString(R.string.label_end_count, mCompleteCount));

            }
        }

    }

    /**
     * Maps an adapter position to a list index by subtracting the header and label slots before
     * it. Example without a header and mIngCount 2: positions 1-2 map to indexes 0-1 (minus 1),
     * and position 4, after the second label at 3, maps to index 2 (minus 2). With mIngCount 0
     * there is only one label, so every row subtracts just that label plus the header.
     */
    private OrderInfo getOrderInfoAt(int position) {
        OrderInfo orderInfo;
        if (mHeaderView != null) {//有header
            if ((mIngCount > 0 && position < (mIngCount + 2)) || (mIngCount == 0)) {
                //第一个标签下的item，减2
                orderInfo = mOrderInfoList.get(position - 2);
            } else {
                //第二个标签下的item，减3
                orderInfo = mOrderInfoList.get(position - 3);
            }
        } else {
            if ((mIngCount > 0 && position < (mIngCount + 1)) || (mIngCount == 0)) {
                //第一个标签下的item，减1
                orderInfo = mOrderInfoList.get(position - 1);
            } else {
                //第二个标签下的item，减2
                orderInfo = mOrderInfoList.get(position - 2);
            }
        }
        return orderInfo;
    }

    /**
     * Number of orders held, or 0 when no list is set.
     */
    public int getDataCount() {
        return mOrderInfoList != null ? mOrderInfoList.size() : 0;
    }
    /**
     * Shared by every string, color and user lookup. It is null until onCreateViewHolder or
     * setContext supplies it.
     */
    private Context mContext;

    /**
     * 判断当前角色
     * @return 1 我是出租人；2 我是租人；-1出错了
     */
    private int getRentRole(Long renterId, Long ownerId) {
        // The renter check runs first, so a local user matching both ids gets role 2. Matching
        // neither id leaves -1.
        int rentRole = -1;
        UserService userService = UserService.getInstance(mContext);
        Long localUserId = userService.getLocalUserInfo().getUserId();
        if (localUserId.equals(renterId)) {// 我是租人
            rentRole = 2;
        } else if (localUserId.equals(ownerId)) {// 我是出租人
            rentRole = 1;
        }
        return rentRole;
    }

    /**
     * 获取租赁关系的状态文本
     *
     * @param rentRole  1 我是出租人；2 我是租人；-1出错了
     * @param rentStatus 租借状态
     * @param ownerCommentStatus 出租人是否评价
     * @param renterCommentStatus 租人是否评价
     */
    private String getRentStatusText(int rentRole, int rentStatus, int ownerCommentStatus, int renterCommentStatus) {
        // Statuses other than 2, 5, 6 and 7, and role -1, return the empty string. For a renter, a
        // comment status other than 0 switches status 6 to waiting for the deposit and status 7 to
        // finished. For an owner, statuses 6 and 7 share the same text.
        String resultText = "";
        if (rentRole == 2) {// 我是租人
            switch (rentStatus) {
                case 2:// 已付保证金
                    resultText = mContext.getString(R.string.deposit_guarantee_paid);
                    break;
                case 5:// 已归还并等待出租人确认
                    resultText = mContext.getString(R.string.wait_for_confirm_returned);
                    break;
                case 6:// 出租人确认已归还
                    if (renterCommentStatus == 0) { // 租人未评价
                        resultText = mContext.getString(R.string.rent_end_and_wait_your_comment);
                    } else {
                        resultText = mContext.getString(R.string.rent_end_and_wait_deposit_returned);
                    }
                    break;
                case 7: // 已退还保证金
                    if (renterCommentStatus == 0) { // 租人未评价
                        resultText = mContext.getString(R.string.deposit_returned_and_wait_your_comment);

                    } else {
                        resultText = mContext.getString(R.string.rent_end);
                    }
                    break;

            }
        } else if (rentRole == 1) {// 我是出租人
            switch (rentStatus) {
                case 2:// 已付保证金
                    resultText = mContext.getString(R.string.deposit_paid_please_lend);
                    break;
                case 5:// 已归还并等待出租人确认
                    resultText = mContext.getString(R.string.claim_returned_please_confirm);
                    break;
                case 6:// 出租人确认已归还，待退还保证金
                case 7:// 已退还保证金
                    if (ownerCommentStatus == 0) { // 出租人未评价
                        resultText = mContext.getString(R.string.lend_end_and_wait_your_comment);
                    } else {
                        resultText = mContext.getString(R.string.lend_end);

                    }
                    break;

            }
        }
        return resultText;
    }

    /**
     * 获取租赁关系的状态文本的颜色
     *
     * @param rentRole  1 我是出租人；2 我是租人；-1出错了
     * @param rentStatus 租借状态
     * @param ownerCommentStatus 出租人是否评价
     * @param renterCommentStatus 租人是否评价
     */
    private int getRentStatusTextColor(int rentRole, int rentStatus, int ownerCommentStatus, int renterCommentStatus) {
        // Green is the fallback for unmatched roles or statuses. Red marks rows that wait on the
        // local user: an owner at status 5, or either side at status 6 or 7 whose own comment
        // status is 0. Gray marks status 6 or 7 once that side has commented.
        int resultColor = mContext.getResources().getColor(R.color.js_font_green);
        if (rentRole == 2) {// 我是租人
            switch (rentStatus) {
                case 2:// 已付保证金
                case 5:// 已归还并等待出租人确认
                    resultColor = mContext.getResources().getColor(R.color.js_font_green);
                    break;
                case 6:// 出租人确认已归还
                case 7: // 已退还保证金
                    if (renterCommentStatus == 0) { // 未评价
                        resultColor = mContext.getResources().getColor(R.color.js_font_red);
                    } else {
                        resultColor = mContext.getResources().getColor(R.color.js_font_gray_dark);
                    }
                    break;
            }
        } else if (rentRole == 1) {// 我是出租人
            switch (rentStatus) {
                case 2:// 已付保证金
                    resultColor = mContext.getResources().getColor(R.color.js_font_green);
                    break;
                case 5:// 已归还并等待出租人确认
                    resultColor = mContext.getResources().getColor(R.color.js_font_red);
                    break;
                case 6:// 出租人确认已归还，待退还保证金
                case 7:// 已退还保证金
                    if (ownerCommentStatus == 0) { // 未评价
                        resultColor = mContext.getResources().getColor(R.color.js_font_red);
                    } else {
                        resultColor = mContext.getResources().getColor(R.color.js_font_gray_dark);

                    }
                    break;

            }
        }
        return resultColor;
    }

    @Override
    public int getItemCount() {
        int itemCount;
        // Counts the orders plus one slot each for the header, the processing label, the completed
        // label and the footer. Example: 5 orders with a header, both counts above zero and more
        // to load gives 9. A null list with mHasMore true yields 0. With mHasMore false, a null
        // list counts as 0 orders and only the header and labels remain.
        if (mOrderInfoList != null || !mHasMore) {
            itemCount = getDataCount();
            if (mHeaderView != null) {
                itemCount = itemCount + 1;
            }
            if (mIngCount > 0) {
                itemCount = itemCount + 1;
            }
            if (mCompleteCount > 0) {
                itemCount = itemCount + 1;
            }
            if (mHasMore) {
                itemCount = itemCount + 1;
            }

        } else {
            itemCount = 0;
        }
        return itemCount;
    }

    public List<OrderInfo> getOrderInfoList() {
        return mOrderInfoList;
    }

    /**
     * Only the reference is stored and nothing here notifies the RecyclerView, so a refresh has to
     * follow any change to the list or counts.
     */
    public void setOrderInfoList(List<OrderInfo> orderInfoList) {
        mOrderInfoList = orderInfoList;
    }

    public int getTotalOrderCount() {
        return mTotalOrderCount;
    }

    public void setTotalOrderCount(int totalOrderCount) {
        this.mTotalOrderCount = totalOrderCount;
    }

    public int getIngCount() {
        return mIngCount;
    }

    /**
     * This count positions the second label and splits the index mapping, so it must equal the
     * number of processing orders at the head of the list.
     */
    public void setIngCount(int ingCount) {
        this.mIngCount = ingCount;
    }

    public int getCompleteCount() {
        return mCompleteCount;
    }

    public void setCompleteCount(int completeCount) {
        this.mCompleteCount = completeCount;
    }

    /**
     * Label rows are bound by casting itemView to TextView, so the root of rent_relation_label
     * must be a TextView.
     */
    public class LabelViewHolder extends RecyclerView.ViewHolder {

        public LabelViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These are the values getItemViewType returns and onCreateViewHolder switches on.
     */
    public static final int VIEW_TYPE_HEADER = 0;//头部
    public static final int VIEW_TYPE_LABEL = 1;//标签
    public static final int VIEW_TYPE_RENT_RELATION = 2;//正常项
    public static final int VIEW_TYPE_FOOTER = 3;//底部
    private View mHeaderView;

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    /**
     * Adds or removes the footer slot, and with a null list switches getItemCount between 0 and
     * the header and label slots.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public class RentRelationViewHolder extends RecyclerView.ViewHolder{

        @InjectView(R.id.tv_item_title)
        TextView mItemTitleTextView;

        @InjectView(R.id.text_deposit_paid_date)
        TextView mDepositPaidDateTextView;

        @InjectView(R.id.text_rent_status)
        TextView mRentStatusTextView;

        @InjectView(R.id.text_rent_mode)
        TextView mRentModeTextView;

        public RentRelationViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated text views from itemView. They are package-visible so the
            // injector can assign them.
            ButterKnife.inject(this, itemView);

        }
    }

    /**
     * Receives the OrderInfo of a tapped order row.
     */
    public interface OnRentRelationItemClickListener {
        void onRentRelationItemClicked(OrderInfo orderInfo);
    }
    private OnRentRelationItemClickListener mOnRentRelationItemClickListener;

    public void setOnRentRelationItemClickListener(OnRentRelationItemClickListener onRentRelationItemClickListener) {
        mOnRentRelationItemClickListener = onRentRelationItemClickListener;
    }
}
