/*
 * Shows one pre-order, whose id comes from the launch intent, by loading it from the server and
 * letting a status-specific handler fill in the screen. onCreate binds the views, reads the
 * current user and the order id, and starts a LoadOrderInfoTask. That task fetches the detail off
 * the main thread and, on a 200 code, stores it in mOrder and calls onOrderLoaded. onOrderLoaded
 * wires the avatar click and passes the activity and the order to the handler that
 * OrderHandlerFactory picks for the order's status. While the activity is started, it listens on
 * EventBus for order messages about the same order and reloads when one arrives.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.event.IMNewMessageEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.service.order.OrderHandlerFactory;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Bound view fields are package-private rather than private because the generated injector in this
 * package assigns them directly.
 */
public class PreOrderDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the order id; both launch helpers put a Long under it, and onCreate
     * reads it back with getLongExtra.
     */
    public static final String PARAM_ORDER_ID = "order_id";

    private static final String TAG = "PreOrderDetailActivity";

    @InjectView(R.id.btn_owner_agree)
    Button mBtnOwnerAccept;
    @InjectView(R.id.btn_action_owner_decline)
    Button mBtnOwnerDecline;
    @InjectView(R.id.btn_owner_reject)
    Button mBtnOwnerReject;
    @InjectView(R.id.btn_renter_cancel)
    Button mBtnRenterCancel;
    @InjectView(R.id.check_box_use_credit_score)
    CheckBox mCheckBoxUseCreditScore;
    @InjectView(R.id.btn_action_renter_cancel_after_owner_accept)
    Button mBtnRenterCancelAfterOwnerAccept;
    @InjectView(R.id.btn_renter_pay)
    Button mBtnRenterPay;
    @InjectView(R.id.btn_renter_resend_order)
    Button mBtnRenterResendOrder;
    @InjectView(R.id.text_hint_your_credit_score)
    TextView mTextYourCreditScore;
    @InjectView(R.id.btn_show_order_detail)
    Button mBtnShowOrderDetail;
    @InjectView(R.id.loading_container)
    View mViewLoading;
    @InjectView(R.id.layout_pre_order_header)
    View mViewOrderHeader;
    @InjectView(R.id.layout_pre_order_controller_container)
    View mViewOrderCtlsContainer;
    @InjectView(R.id.layout_pre_order_info)
    View mViewOrderInfo;
    @InjectView(R.id.renter_controllers_in_renter_created_status)
    View mViewRenterCtlsInRenterCreatedStatus;
    @InjectView(R.id.renter_controllers_in_owner_accept_status)
    View mViewRenterCtlsInOwnerAcceptedStatus;
    @InjectView(R.id.owner_controllers_in_renter_created_status)
    View mViewOwnerCtlsInRenterCreatedStatus;
    @InjectView(R.id.owner_controllers_in_owner_accept_status)
    View mViewOwnerCtlsInOwnerAcceptStatus;
    @InjectView(R.id.controllers_in_renter_paid_status)
    View mViewCtlsInRenterPaidStatus;
    @InjectView(R.id.riv_user_avatar)
    ImageView mImgUserAvatar;
    @InjectView(R.id.tv_item_title)
    TextView mTextItemTitle;
    @InjectView(R.id.text_order_status_info)
    TextView mTextOrderStatusInfo;
    @InjectView(R.id.text_order_status_info_2)
    TextView mTextOrderStatusInfo2;
    @InjectView(R.id.text_order_status_desc)
    TextView mTextOrderDesc;
    @InjectView(R.id.text_order_send_time)
    TextView mTextViewSendTime;
    @InjectView(R.id.text_order_accept_time)
    TextView mTextViewAcceptTime;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;
    /**
     * Id of the locally stored user, read once in onCreate; isOwner compares it with the order's
     * owner id.
     */
    private Long mCurrentUserId;
    /**
     * Falls back to 0 when the intent lacks the extra, and in that case the load requests order 0.
     */
    private Long mOrderId;
    private boolean mInLoading;
    private JSLoadingHelper mLoadingHelper;
    /**
     * Null until the first load returns code 200; onOrderLoaded, isOwner and the avatar click all
     * dereference it, so they depend on a load having finished.
     */
    private OrderInfo mOrder;

    /**
     * Plain accessors that expose the bound views outside this class; each returns null if called
     * before onCreate has injected.
     */
    public View getViewLoading() {
        return mViewLoading;
    }

    public View getViewOrderHeader() {
        return mViewOrderHeader;
    }

    public View getViewOrderCtlsContainer() {
        return mViewOrderCtlsContainer;
    }

    public View getViewOrderInfo() {
        return mViewOrderInfo;
    }

    public View getViewRenterCtlsInRenterCreatedStatus() {
        return mViewRenterCtlsInRenterCreatedStatus;
    }

    public View getViewOwnerCtlsInRenterCreatedStatus() {
        return mViewOwnerCtlsInRenterCreatedStatus;
    }

    public View getViewRenterCtlsInOwnerAcceptedStatus() {
        return mViewRenterCtlsInOwnerAcceptedStatus;
    }

    public View getViewCtlsInRenterPaidStatus() {
        return mViewCtlsInRenterPaidStatus;
    }

    public View getViewOwnerCtlsInOwnerAcceptStatus() {
        return mViewOwnerCtlsInOwnerAcceptStatus;
    }

    public ImageView getImgUserAvatar() {
        return mImgUserAvatar;
    }

    public TextView getTextOrderDesc() {
        return mTextOrderDesc;
    }

    public TextView getTextItemTitle() {
        return mTextItemTitle;
    }

    public TextView getTextOrderStatusInfo() {
        return mTextOrderStatusInfo;
    }

    public TextView getTextOrderStatusInfo2() {
        return mTextOrderStatusInfo2;
    }

    public Button getBtnRenterResendOrder() {
        return mBtnRenterResendOrder;
    }

    public TextView getTextYourCreditScore() {
        return mTextYourCreditScore;
    }

    public Button getBtnRenterCancel() {
        return mBtnRenterCancel;
    }

    public Button getBtnOwnerReject() {
        return mBtnOwnerReject;
    }

    public Button getBtnOwnerAccept() {
        return mBtnOwnerAccept;
    }

    public Button getBtnOwnerDecline() {
        return mBtnOwnerDecline;
    }

    public Button getBtnShowOrderDetail() {
        return mBtnShowOrderDetail;
    }

    public CheckBox getCheckBoxUseCreditScore() {
        return mCheckBoxUseCreditScore;
    }

    public Button getBtnRenterCancelAfterOwnerAccept() {
        return mBtnRenterCancelAfterOwnerAccept;
    }

    public Button getBtnRenterPay() {
        return mBtnRenterPay;
    }

    public TextView getTextViewSendTime() {
        return mTextViewSendTime;
    }

    public TextView getTextViewAcceptTime() {
        return mTextViewAcceptTime;
    }

    /**
     * Starts this screen for one order, passing the id as a Long extra under PARAM_ORDER_ID.
     */
    public static void showOrderDetail(Activity from, Long orderId) {
        Intent intent = new Intent(from, PreOrderDetailActivity.class);
        intent.putExtra(PARAM_ORDER_ID, orderId);
        from.startActivity(intent);
    }

    /**
     * Same launch through startActivityForResult, so the caller's onActivityResult receives
     * requestCode when this screen finishes.
     */
    public static void showOrderDetailForResult(Activity from, Long orderId, int requestCode) {
        Intent intent = new Intent(from, PreOrderDetailActivity.class);
        intent.putExtra(PARAM_ORDER_ID, orderId);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.inject, because every required lookup
        // searches the inflated layout and throws if an id is missing.
        setContentView(R.layout.activity_pre_order);
        ButterKnife.inject(this);

        // getLocalUserInfo() must return a user here, because its result is dereferenced at once.
        mCurrentUserId = UserService.getInstance(this).getLocalUserInfo().getUserId();
        mOrderId = getIntent().getLongExtra(PARAM_ORDER_ID, 0L);

        // Must follow inject because the helper is given mLoadingAnimView, which is still null
        // before injection; the first argument is passed as null.
        mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);

        // First load; its result arrives in onPostExecute on the main thread after onCreate has
        // returned.
        new LoadOrderInfoTask().execute();

    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the latest sticky event of a handled type straight away, so
        // a message posted before this screen started still reaches onEvent.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onStart, so events reach onEvent only while
        // the activity is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page session to the Umeng analytics agent; the onResume call here is paired
        // with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only messages of type 100 are cast to AVIMOrderMessage, and other types are ignored. When
     * the message's order id equals mOrderId, for example a message for order 42 while order 42 is
     * shown, the order is reloaded; messages for other orders change nothing.
     */
    public void onEvent(IMNewMessageEvent event) {
        if (100 == event.getMessage().getMessageType()) {
            AVIMOrderMessage orderMessage = (AVIMOrderMessage) event.getMessage();
            // 如果为当前订单的通知，则刷新订单
            if (orderMessage.getOrder().getOrderId().equals(mOrderId))
                refresh();
        }
    }

    /* 订单加载成功后刷新界面 */
    private void onOrderLoaded() {
        // The listener reads mOrder when it is clicked, not when it is set, so after a refresh it
        // opens the user of the latest loaded order.
        mImgUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailActivity.show(PreOrderDetailActivity.this, mOrder.getUser().getUserId(), mOrder.getUser().getNickname());
            }
        });

        // Binding is delegated to the handler that OrderHandlerFactory returns for the order's
        // status, and both this activity and the order are passed in; a refresh that changes the
        // status picks a different handler.
        OrderHandlerFactory.getInstance().getOrderHandler(mOrder.getStatus()).onBindViewDataForPreOrderActivity(this, mOrder);
    }

    public boolean isOwner() {
        // Requires mOrder to be loaded. equals compares the Long values, so two equal ids held in
        // separate Long objects still match.
        return mCurrentUserId.equals(mOrder.getOwnerId());
    }

    /**
     * Hides the loading container and all three order sections.
     */
    public void hideAllView() {
        mViewLoading.setVisibility(View.GONE);
        mViewOrderHeader.setVisibility(View.GONE);
        mViewOrderInfo.setVisibility(View.GONE);
        mViewOrderCtlsContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the loading container and shows the header, info and controller container; the
     * controller groups inside keep their own visibility.
     */
    public void showOrderView() {
        mViewLoading.setVisibility(View.GONE);
        mViewOrderHeader.setVisibility(View.VISIBLE);
        mViewOrderInfo.setVisibility(View.VISIBLE);
        mViewOrderCtlsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all five per-status controller groups, so a caller can then make just one of them
     * visible.
     */
    public void hideAllController() {
        mViewRenterCtlsInRenterCreatedStatus.setVisibility(View.GONE);
        mViewOwnerCtlsInRenterCreatedStatus.setVisibility(View.GONE);
        mViewRenterCtlsInOwnerAcceptedStatus.setVisibility(View.GONE);
        mViewOwnerCtlsInOwnerAcceptStatus.setVisibility(View.GONE);
        mViewCtlsInRenterPaidStatus.setVisibility(View.GONE);
    }

    public void showError(String error) {
        UiNoticeUtils.notifyErrorInfo(this, error);
    }

    /**
     * Each call builds a new LoadOrderInfoTask, because one AsyncTask instance can execute only
     * once.
     */
    public void refresh() {
        new LoadOrderInfoTask().execute();
    }

    /**
     * A non-static inner class, so it reads and writes the activity's fields directly. error and
     * code are set in doInBackground on a worker thread and read in onPostExecute on the main
     * thread.
     */
    class LoadOrderInfoTask extends AsyncTask<String, Integer, OrderDetailResponse> {

        private String error;
        private int code;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work and starts the loading animation.
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected OrderDetailResponse doInBackground(String... params) {
            mInLoading = true;

            OrderDetailResponse response;
            // Both the success path and the catch branch set code and error, so onPostExecute
            // always has a code to branch on.
            try {
                // 从服务器拉取订单详情数据
                response = ApiServiceManager.getInstance().getApiService(OrderApiService.class)
                        .getOrderDetail(mOrderId);
                // 填充错误码和错误信息
                code = response.getCode();
                error = response.getError();

            } catch (JSClientException e) {
                // API 接口访问错误
                code = e.getCode();
                error = e.getError();
                Log.e(TAG, "API Connection error:" + e.getError(), e);
                // On failure the task returns null, and onPostExecute reads the response only when
                // code is 200.
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse orderDetailResponse) {
            // Stops the loading animation whatever the outcome, before either branch runs.
            mInLoading = false;
            mLoadingHelper.stopLoadingOrRefresh();
            // 成功则根据网络数据更新 UI
            if (code == 200) {
                // Replaces mOrder with the fresh order and then rebinds. For example, a code of
                // 200 fills mOrder, while a code of 500 leaves the previous order in place and
                // only shows the error text.
                mOrder = orderDetailResponse.getOrderInfo();
                onOrderLoaded();
            } else {
                UiNoticeUtils.notifyErrorInfo(PreOrderDetailActivity.this, error);
            }
        }
    }

    /**
     * Starts at 0; refresh and onOrderLoaded leave it untouched, so a value set through the setter
     * survives reloads.
     */
    private int useCreditScore = 0;
    public int getUseCreditScore() {
        return useCreditScore;
    }

    public void setUseCreditScore(int useCreditScore) {
        this.useCreditScore = useCreditScore;
    }
}
