/*
 * Screen where a user writes a rental request for one item. onCreate reads the item id from the
 * intent extras and starts LoadItemDetailTask, which fetches the item in the background and fills
 * the views through bindItemInfo. The confirm menu entry checks that the text is not blank and
 * that mItemInfo has loaded, then runs BookOrderTask to send the request. On success it waits one
 * second, opens a conversation with the item's user and closes the screen. mItemInfo is written by
 * the load task and read by the booking task, so booking depends on the load finishing first.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.umeng.analytics.MobclickAgent;

public class RentIntentionActivity extends BaseActivity {

    /**
     * Intent extras key for the item id, which is read as a long.
     */
    public static final String PARAM_ITEM_ID = "item_id";

    @InjectView(R.id.tv_item_title)
    TextView mItemTitleTextView;
    @InjectView(R.id.text_owner_or_renter_nickname)
    TextView mOwnerNickNameTextView;
    @InjectView(R.id.text_deposit_value)
    TextView mDepositValueTextView;
    @InjectView(R.id.text_max_rent_period_value)
    TextView mMaxRentTextView;
    @InjectView(R.id.edit_rent_intention)
    EditText mEditText;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    private JSLoadingHelper mLoadingHelper;
    /**
     * Stays null when the intent carries no extras.
     */
    private Long mItemId;
    /**
     * Stays null until LoadItemDetailTask succeeds; the confirm action sends nothing while it is
     * null.
     */
    private ItemInfo mItemInfo;
    /**
     * Copied from the edit text on the main thread when confirm is tapped, and read later by
     * BookOrderTask's background thread.
     */
    private String mRentIntentionText;
    /**
     * Created in BookOrderTask.onPreExecute and dismissed in its onPostExecute, either at once on
     * failure or after the delay on success.
     */
    private Dialog mProgressDialog;

    @OnClick(R.id.img_deposit_label)
    public void onDepositImgLabelClick() {
        showDepositExplanationDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_intention);
        // Must come after setContentView, because the views are found in the inflated layout and
        // initViews needs mLoadingAnimView.
        ButterKnife.inject(this);

        // get item id
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when extras exist but this key is absent, so mItemId
            // becomes 0 instead of null in that case.
            mItemId = bundle.getLong(PARAM_ITEM_ID);
        }

        // init views
        initViews();
    }

    /**
     * 友盟统计
     */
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

    @Override
    public void onBackPressed() {
        // Any non-blank draft triggers a confirmation dialog, so typed text is not thrown away by
        // a single back press.
        if (StringUtils.isNotBlank(mEditText.getText().toString())) {
            showBackConfirmDialog();
        } else {
            RentIntentionActivity.this.finish();
        }
    }


    // ==========================================================================
    // private methods
    // ==========================================================================

    private void initViews() {


        // Only one text entry is registered, so position 0 is the confirm action.
        int[] textMenuResIds = new int[]{R.string.action_confirm};
        setRightMenuTextResources(textMenuResIds);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View v, int position) {
                if (position == 0) {
                    if ((mEditText.getText() != null) && (!StringUtils.isBlank(mEditText.getText().toString()))) {
                        mRentIntentionText = mEditText.getText().toString();
                        // If confirm is tapped before the item details arrive, the text is kept
                        // but nothing is sent and no message is shown.
                        if (mItemInfo == null) {
                            return;
                        }
                        new BookOrderTask().execute();
                    } else {
                        // A blank or empty request shows an error and sends nothing.
                        UiNoticeUtils.notifyErrorInfo(RentIntentionActivity.this, getString(R.string.error_no_words_with_rent));
                    }
                }
            }
        });


        // Built before the load task starts, because that task's onPreExecute and onPostExecute
        // use it.
        mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);


        // The item details are loaded once each time the activity is created.
        new LoadItemDetailTask().execute();
    }

    /**
     * show confirm alert dialog before back
     */
    private void showBackConfirmDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.question_abandon_rent)
                .positiveText(R.string.action_exit)
                .negativeText(R.string.action_wrongly_tap)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Exit closes the screen; the other button only closes the dialog and
                        // keeps the draft.
                        RentIntentionActivity.this.finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }

    /**
     * Shows only a title and explanation text, with no buttons or callbacks.
     */
    private void showDepositExplanationDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.question_why_deposit_exists)
                .content(R.string.explanation_deposit)
                .build().show();
    }

    /**
     * Needs a non-null mItemInfo, so it is called only after a load that returned code 200. The
     * deposit is cut to a whole number by longValue (for example 99.5 shows as 99), and the
     * maximum rent days are passed as an int.
     */
    private void bindItemInfo() {

        // bind title
        mItemTitleTextView.setText(mItemInfo.getTitle());
        // bind owner nickname
        mOwnerNickNameTextView.setText(mItemInfo.getOwner().getNickname());
        // bind deposit value
        mDepositValueTextView.setText(String.format(getString(R.string.how_much_yuan), mItemInfo.getDeposit().longValue()));
        // bind max rent days
        mMaxRentTextView.setText(RentTimeHelper.formatRentTime(this, mItemInfo.getMaxRentDays().intValue()));

    }


    // ------------------------------------------------------------------------------------------------------------
    // load item detail task
    // ------------------------------------------------------------------------------------------------------------

    private class LoadItemDetailTask extends AsyncTask<Void, Void, ItemDetailResponse> {
        /**
         * Written on the background thread and read in onPostExecute. Its default of 0 never
         * equals 200, so it can never be taken for success.
         */
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected ItemDetailResponse doInBackground(Void... voids) {
            ItemApiService itemApiService = ApiServiceManager.getInstance().getApiService(ItemApiService.class);
            ItemDetailResponse response;
            try {
                response = itemApiService.getItemDetail(mItemId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }


            return response;
        }

        @Override
        protected void onPostExecute(ItemDetailResponse response) {
            mLoadingHelper.stopLoadingOrRefresh();
            // Only code 200 counts as success. Any other code with a null error fails silently,
            // after the loading animation has already been stopped.
            if (code == 200) {
                mItemInfo = response.getItemInfo();
                bindItemInfo();
            } else if (error != null) {
                UiNoticeUtils.notifyErrorInfo(RentIntentionActivity.this, error);
            }
        }
    }


    // ------------------------------------------------------------------------------------------------------------
    // book order task
    // ------------------------------------------------------------------------------------------------------------

    private class BookOrderTask extends AsyncTask<Void, Void, OrderDetailResponse> {
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            // The dialog is kept in mProgressDialog so onPostExecute can dismiss it.
            mProgressDialog = UiNoticeUtils.notifyLoading(RentIntentionActivity.this, getString(R.string.sending), false);
        }

        @Override
        protected OrderDetailResponse doInBackground(Void... voids) {
            OrderApiService orderApiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
            OrderDetailResponse response;
            try {
                // Books with the id from the loaded item info rather than mItemId, and with the
                // text captured at confirm time.
                response = orderApiService.bookOrder(mItemInfo.getItemId(), mRentIntentionText);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse response) {
            if (code == 200) {
                // The Handler is created here on the main thread, so the Runnable also runs there.
                // The progress dialog stays visible for 1000 ms before it is dismissed, the
                // conversation opens and this screen finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        UserCommunicationActivity.createWithUserId(RentIntentionActivity.this, mItemInfo.getUserId().toString(), mItemInfo.getUserNickname(), 0);
                        RentIntentionActivity.this.finish();
                    }
                }, 1000);

            } else {
                // On failure the dialog is dismissed at once, leaving the draft in place so the
                // user can change it and confirm again.
                mProgressDialog.dismiss();
                if (error != null) {
                    UiNoticeUtils.notifyErrorInfo(RentIntentionActivity.this, error);
                }
            }
        }
    }
}
