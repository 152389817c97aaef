/*
 * Shows one rental order and, through the order's status handler, the actions available on it.
 * onCreate reads the order id from the intent, binds views and starts a background load. A
 * successful load stores the OrderInfo, works out whether the local user is owner or renter, and
 * fills the title, item, deposit and status views. While started, the activity listens on EventBus
 * and reloads when a status change for the same order arrives; mIsDataLoading allows one load at a
 * time.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.service.order.OrderHandlerFactory;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class RentDetailActivity extends BaseActivity {
	
	public static final String PARAM_ORDER_ID = "order_id";
	/**
	 * onActivityResult acts only on results that carry this request code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_COMMENT_RENT = 10000;
	
	/**
	 * Stays null when the intent has no extras. onEventMainThread compares incoming event ids
	 * against it with equals.
	 */
	private Long mOrderId;
	/**
	 * Keeps refreshOrderStatus from starting a second load while one is running. It is set before
	 * the task starts and cleared in onPostExecute.
	 */
	private boolean mIsDataLoading = false;
	
	/**
	 * Null until the first load succeeds, and replaced by the OrderInfo returned from
	 * onActivityResult.
	 */
	private OrderInfo mOrderInfo;
	// 1: the local user owns the item, 2: the local user rents it
	private int mUserRole;
	/**
	 * Created in initViews before the first task runs, because the task uses it in onPreExecute
	 * and onPostExecute.
	 */
	private JSLoadingHelper mLoadingHelper;
	
	/**
	 * getters
	 **/
	public View getOperationContainerView() {
		// These public getters let the handler that initRentStatus passes this activity to reach
		// the status views.
		return mOperationContainerView;
	}
	public TextView getOperationRentStatusTextView() {
		return mOperationRentStatusTextView;
	}
	public TextView getTargetTextView() {
		return mTargetTextView;
	}
	public TextView getPositiveButton() {
		return mPositiveButton;
	}
	public TextView getNegativeButton() {
		return mNegativeButton;
	}
	public View getNoticeContainerView() {
		return mNoticeContainerView;
	}
	public TextView getNoticeRentStatusTextView() {
		return mNoticeRentStatusTextView;
	}
	public TextView getRecommendStatusTextView() {
		return mRecommendStatusTextView;
	}

	/**
	 * The fields are not private because the generated injector assigns them directly from the
	 * same package.
	 */
	@InjectView(R.id.tv_item_title) TextView mItemTitleTextView;
	@InjectView(R.id.text_owner_or_renter_label) TextView mOwnerOrRenterLabelTextView;
	@InjectView(R.id.text_owner_or_renter_nickname) TextView mOwnerOrRenterNickNameTextView;
	@InjectView(R.id.text_max_rent_period_value) TextView mMaxRentTextView;
	@InjectView(R.id.text_deposit_value) TextView mDepositTextView;
	@InjectView(R.id.text_deposit_paid_date_value) TextView mDepositPaidDateTextView;
	
	@InjectView(R.id.rent_detail_operation_container) View mOperationContainerView;
	@InjectView(R.id.text_operation_rent_status) TextView mOperationRentStatusTextView;
	@InjectView(R.id.text_operation_target) TextView mTargetTextView;
	@InjectView(R.id.btn_positive) Button mPositiveButton;
	@InjectView(R.id.btn_negative) Button mNegativeButton;
	
	@InjectView(R.id.rent_detail_notice_container) View mNoticeContainerView;
	@InjectView(R.id.text_notice_rent_status) TextView mNoticeRentStatusTextView;
	@InjectView(R.id.text_notice_recommend_status) TextView mRecommendStatusTextView;
	
	@InjectView(R.id.iv_content_loading) ImageView mLoadingAnimView;
	
	/* Click Listeners */
	@OnClick(R.id.item_title_container)
	public void onItemTitleClicked() {
		// Guards against a tap before a load has succeeded.
		if(mOrderInfo == null) {
			return;
		}
		Intent intent = new Intent(this, ItemDetailActivity.class);
		intent.putExtra("item_id", mOrderInfo.getItemId());
		startActivity(intent);
	}
	
	@OnClick(R.id.owner_or_renter_container)
	public void onOwnerOrRenterClicked() {
		final Intent intent = new Intent(this, UserDetailActivity.class);
		// Role 2 (renter) opens the owner's profile and role 1 (owner) opens the renter's. Before
		// the first load mUserRole is 0, so neither branch runs.
		if(mUserRole == 2) {
			UserDetailActivity.show(this, mOrderInfo.getOwnerId(), mOrderInfo.getOwner().getNickname());
		}else if(mUserRole == 1) {
			UserDetailActivity.show(this, mOrderInfo.getUserId(), mOrderInfo.getUser().getNickname());
		}
	}
	
	/**
	 * Fetches the order off the main thread. Code and error are kept so that onPostExecute can
	 * choose between the success and error paths.
	 */
	private class LoadOrderInfoTask extends AsyncTask<String, Integer, OrderDetailResponse> {
		private int code;
		private String error;
		
		@Override
        protected void onPreExecute() {
			mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

		@Override
		protected OrderDetailResponse doInBackground(String... params) {
			OrderDetailResponse detailResponse = null;
			try {
				OrderApiService orderService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
				// If the client throws, detailResponse stays null and code comes from the
				// exception instead.
				detailResponse = orderService.getOrderDetail(mOrderId);
				this.code = detailResponse.getCode();
				this.error = detailResponse.getError();
			}catch(JSClientException exception) {
				this.code = exception.getCode();
				this.error = exception.getError();
			}
			return detailResponse;
		}
		
		@Override
		protected void onPostExecute(OrderDetailResponse response) {
			mLoadingHelper.stopLoadingOrRefresh();
			// Cleared before the result is handled, so any later status event can start a fresh
			// load.
			mIsDataLoading = false;
			// Only code 200 reads the response. The role is set first because the title and info
			// views depend on it.
			if(this.code == 200) {
				mOrderInfo = response.getOrderInfo();
				initUserRole();
				initTitle();
				initRentInfo();
				initRentStatus();
			}else {
				UiNoticeUtils.notifyErrorInfo(RentDetailActivity.this, error);
			}
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// With sticky registration, the latest sticky OrderStatusChangeEvent is delivered right
		// away, so a change posted while the activity was stopped still triggers a refresh.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * EventBus calls this on the main thread. Events for other orders are ignored.
	 */
	public void onEventMainThread(OrderStatusChangeEvent event) {
		if(event.getOrderId().equals(mOrderId)) {
			refreshOrderStatus();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_detail);
		// Injection must follow setContentView, because the views are looked up in that layout.
		ButterKnife.inject(this);
		Bundle extras = getIntent().getExtras();
		if(null != extras) {
			// Bundle.getLong returns 0 when the key is missing, so extras without this key give an
			// id of 0.
			this.mOrderId = extras.getLong(PARAM_ORDER_ID);
		}
		// Runs after mOrderId is set, because it starts the load.
		initViews();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

	/* Click Listeners() */
	@OnClick(R.id.btn_contact_cs)
	public void onContactCSClicked() {
		//Show a dialog to let user select a connect way to call CS team
		new MaterialDialog.Builder(this)
        .items(R.array.connect_cs_operation)
        .itemsCallback(new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,
					CharSequence text) {
				// The index matches the entries of R.array.connect_cs_operation. Entry 0 opens a
				// conversation, entry 1 opens the dialer, and any other index does nothing.
				switch(which) {
					case 0: {
						   UserCommunicationActivity.createWithUserId(RentDetailActivity.this, String.valueOf(14585L), "\u4eab\u501f", 0);
					};break;
					case 1: {
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
						RentDetailActivity.this.startActivity(intent);
					};break;
					default:break;
				}
			}
        	
        })
        .show();
	}
	
	@Override
	public void finish() {
		// Every exit reports RESULT_OK to the caller, however the screen was closed.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_COMMENT_RENT) {
			// The returned extra is read as a serialized OrderInfo and replaces the current order
			// before the status views are rebound.
			mOrderInfo = (OrderInfo) data.getSerializableExtra("order_id");
			updateRentStatus(mOrderInfo);
		}
	}
	
	private void initViews() {
		// The title stays hidden until initTitle has set the role-specific text.
		setTitleVisibility(View.INVISIBLE);
		mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);
		refreshOrderStatus();
	}
	
	private void initUserRole() {
		Long currentUserId = UserService.getInstance(this).getLocalUserInfo().getUserId();
		// Long.equals compares values, not boxed identity. For example, local user 7 and owner 7
		// give role 1; any other owner id, including null, gives 2.
		mUserRole = currentUserId.equals(mOrderInfo.getOwnerId()) ? 1 : 2;
	}
	
	private void initTitle() {
		if(mUserRole == 2) {
			setTitle(R.string.label_borrow);
		}else if(mUserRole == 1){
			setTitle(R.string.label_lend);
		}
		// Reveals the title hidden in initViews.
		setTitleVisibility(View.VISIBLE);
	}
	
	private void initRentInfo() {
		//Item Info
		mItemTitleTextView.setText(mOrderInfo.getItem().getTitle());		
		//Renter/Owner Info
		if(mUserRole == 2) {
			mOwnerOrRenterLabelTextView.setText(R.string.label_owner);
			mOwnerOrRenterNickNameTextView.setText(mOrderInfo.getOwner().getNickname());
		}else if(mUserRole == 1) {
			mOwnerOrRenterLabelTextView.setText(R.string.label_renter);
			mOwnerOrRenterNickNameTextView.setText(mOrderInfo.getUser().getNickname());
		}
		//Max Rent Period & Deposit
		mMaxRentTextView.setText(RentTimeHelper.formatRentTime(this, mOrderInfo.getItem().getMaxRentDays().intValue()));
		// The deposit is passed to the how_much_yuan format string as a Long.
		mDepositTextView.setText(String.format(getString(R.string.how_much_yuan), Long.valueOf(mOrderInfo.getOriginalDeposit().longValue())));
		mDepositPaidDateTextView.setText(TimeUtils.formatDate(mOrderInfo.getPayTime()));
	}
	
	private void initRentStatus() {
		// The handler is chosen by the order's status and binds the operation and notice views
		// through the public getters.
		OrderHandlerFactory.getInstance().getOrderHandler(mOrderInfo.getStatus())
				.onBindRentStatusInRentDetailActivity(this, mOrderInfo);
	}
	
	/**
	 * Same binding as initRentStatus, but for the order it is given. It does not store that order
	 * itself.
	 */
	public void updateRentStatus(OrderInfo orderInfo) {
		OrderHandlerFactory.getInstance().getOrderHandler(orderInfo.getStatus())
				.onBindRentStatusInRentDetailActivity(this, orderInfo);
	}
	
	private void refreshOrderStatus() {
		// A call made while a load is running is dropped, not queued.
		if(!mIsDataLoading) {
			mIsDataLoading = true;
			new LoadOrderInfoTask().execute();
		}
	}

}
