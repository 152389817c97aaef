package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemRequestService;
import com.zalbera.isharent.service.ItemService;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddItem4RequestResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;
import com.zalbera.isharent.vo.OwnerItemsResponse;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReceiveRequestPushDetailActivity extends AppCompatActivity {
    /**
     * Extra key for the request id; read with getLong, so a missing key gives 0.
     */
    public static final String PARAM_ITEM_REQUEST_ID = "item_request_id";
    /**
     * Extra key for the origin string; the value "tag" selects the tag label in the distance line,
     * and any other value selects the nearby label.
     */
    public static final String PARAM_ITEM_REQUEST_FROM = "item_request_from";

    /**
     * The injected fields are package-private so that
     * ReceiveRequestPushDetailActivity$$ViewInjector can assign them directly.
     */
    @InjectView(R.id.riv_user_avatar)
    RoundedImageView mRivUserAvatar;
    @InjectView(R.id.tv_who_request_borrow)
    TextView mTvWhoRequestBorrow;
    @InjectView(R.id.tv_request_title)
    TextView mTvRequestTitle;
    @InjectView(R.id.tv_request_description)
    TextView mTvRequestDescription;
    @InjectView(R.id.tv_request_from_and_distance)
    TextView mTvRequestFromAndDistance;
    @InjectView(R.id.tv_do_not_receive_request_push)
    TextView mTvDoNotReceiveRequestPush;
    @InjectView(R.id.btn_can_not_help)
    Button mBtnCanNotHelp;
    @InjectView(R.id.btn_i_have)
    Button mBtnIHave;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    private Long mItemRequestId;
    private String mFrom;
    /**
     * Stays null until LoadItemRequestDetailTask succeeds; the location handler checks it before
     * binding the distance.
     */
    private ItemRequest mItemRequest;
    private JSLoadingHelper mLoadingHelper;
    /**
     * The coordinates start at 0, and bindDistanceInfo treats a 0 in either one as no fix yet.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * Created in LoadOwnerItemsTask.onPreExecute and cancelled in its onPostExecute.
     */
    private MaterialDialog mProgressDialog;
    private MaterialSimpleListAdapter mMyItemsAdapter;
    /**
     * Row i of the choice dialog maps to index i - 1 of this list, because row 0 is the "add new
     * item" entry.
     */
    private List<ItemInfo> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_request_push_detail);
        ButterKnife.inject(this);
        // Extras are read only when present; without them the id stays null and the origin stays
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mItemRequestId = bundle.getLong(PARAM_ITEM_REQUEST_ID);
            mFrom = bundle.getString(PARAM_ITEM_REQUEST_FROM);
        }
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means location events only arrive
        // while the screen is visible. The two calls must stay paired. registerSticky also
        // delivers a cached fix that was posted before the screen started.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread because of the method name, so writing the fields and
     * the views needs no extra synchronization.
     */
    public void onEventMainThread(LocationEvent event) {
        mLongitude = event.getLongitude();
        mLatitude = event.getLatitude();
        // the request detail may not be loaded yet; it binds the distance itself once loaded
        if (mItemRequest != null) {
            bindDistanceInfo();
        }
    }

    private void initViews() {
        // The loading helper is handed to the detail task so that task can drive the loading
        // animation view.
        mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);
        LocationService.getInstance().asyncRequestLocationUpdate(this);
        new LoadItemRequestDetailTask(this, mLoadingHelper).execute();
    }

    /**
     * Requires mItemRequest to be loaded; it is called only from
     * LoadItemRequestDetailTask.onSuccess. The click listeners are attached here, so the buttons
     * do nothing until the detail has loaded.
     */
    private void bindItemRequestInfo() {
        Picasso.with(this).load(ImageHelper.getUserAvatarThumb(mItemRequest.getUser().getAvatar())).placeholder(
                R.drawable.ic_pic_profile).fit().into(mRivUserAvatar);

        mTvWhoRequestBorrow.setText(getString(R.string.who_want_to_borrow, mItemRequest.getUser().getNickname()));
        mTvRequestTitle.setText(mItemRequest.getTitle());
        mTvRequestDescription.setText(mItemRequest.getStatement());
        bindDistanceInfo();
        mTvDoNotReceiveRequestPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiveRequestPushDetailActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        mBtnCanNotHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnIHave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not signed in is sent to the login screen, and the item list is
                // not loaded.
                if (UserService.getInstance(ReceiveRequestPushDetailActivity.this).isLogin()) {
                    new LoadOwnerItemsTask().execute();
                } else {
                    Intent intent = new Intent(ReceiveRequestPushDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Builds the text "<origin label> <distance>". For example, with no fix yet, mLatitude is 0,
     * so the unknown-distance label is used, together with either the tag label or the nearby
     * label.
     */
    private void bindDistanceInfo() {
        String distance = getString(R.string.label_unknown_distance);
        // Both device coordinates must be non-zero before DistanceUtils compares them with the
        // request's own longitude and latitude.
        if ((mLatitude != 0 && mLongitude != 0)) {
            distance = DistanceUtils.getDistanceString(mLongitude, mLatitude, mItemRequest.getLongitude(), mItemRequest.getLatitude());
        }
        String fromLabel = "";
        if (mFrom.equals("tag")) {
            fromLabel = getString(R.string.label_type_what, mItemRequest.getTag());
        } else {
            fromLabel = getString(R.string.label_nearby);
        }
        mTvRequestFromAndDistance.setText(getString(R.string.label_from_where_distance_is, fromLabel, distance));
    }

    /**
     * The first row is always the "add new item" entry, followed by one row per item title in list
     * order. With three items the adapter holds four rows.
     */
    private void bindMyItems() {
        if (mMyItemsAdapter == null) {
            mMyItemsAdapter = new MaterialSimpleListAdapter(this);
        } else {
            mMyItemsAdapter.clear();
        }
        mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(this)
                .content(R.string.add_new_item)
                .build());
        // A null list still gives a one-row adapter, so the dialog can offer adding a new item.
        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                mMyItemsAdapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(mItemList.get(i).getTitle())
                        .build());
            }
        }
    }

    /**
     * Expects bindMyItems to have filled mMyItemsAdapter and mItemList beforehand, as
     * LoadOwnerItemsTask.onPostExecute does.
     */
    private void showChooseItemDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.choose_available)
                .adapter(mMyItemsAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Row 0 only notifies ItemService and posts nothing to the server.
                        if (i == 0) { //add new item for request
                            ItemService.getInstance().notifyNewItemForRequest();
                        } else if (i <= mItemList.size()) {
                            final ItemInfo selectedItem = mItemList.get(i - 1);
                            new MaterialDialog.Builder(ReceiveRequestPushDetailActivity.this)
                                    .title(R.string.question_choose_this_item)
                                    .content(selectedItem.getTitle())
                                    .positiveText(R.string.action_confirm)
                                    .negativeText(R.string.action_cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // The signed-in user is recorded as the owner of the
                                            // chosen item before the item id is posted.
                                            selectedItem.setOwner(UserService.getInstance(ReceiveRequestPushDetailActivity.this).getLocalUserInfo());
                                            new AddItem4RequestTask().execute(selectedItem.getItemId());
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    })
                                    .show();
                        }
                        // The list dialog closes on any selection, even while the confirmation
                        // dialog opens on top.
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Loads the request detail by mItemRequestId and keeps it in mItemRequest for the bind methods
     * and for AddItem4RequestTask's success path.
     */
    private class LoadItemRequestDetailTask extends ApiCallAsyncTask<ItemRequestApiService, ItemRequestDetailResponse> {
        protected LoadItemRequestDetailTask(Context ctx, JSLoadingHelper loadingHelper) {
            super(ctx, loadingHelper);
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected BasicResponse callApi() throws JSClientException {
            return api.getItemRequestDetail(mItemRequestId);
        }

        @Override
        protected void onSuccess(ItemRequestDetailResponse itemRequestDetailResponse) {
            mItemRequest = itemRequestDetailResponse.getItemRequest();
            bindItemRequestInfo();
        }

        /**
         * A failed load leaves mItemRequest null, so the views stay unbound and location events
         * change nothing.
         */
        @Override
        protected void onFail(int code, String error) {

        }
    }

    /**
     * Loads all of the signed-in user's items in two calls. The first fetches the user detail to
     * learn the item count. The second requests the owner's items from offset 0 with that count,
     * so a single page holds them all. For example, with an item count of 5, it asks for 5 items
     * starting at 0.
     */
    private class LoadOwnerItemsTask extends AsyncTask<Void, Void, OwnerItemsResponse> {
        /**
         * code stays 0 unless a response or an exception sets it, and only 200 counts as success
         * in onPostExecute.
         */
        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(ReceiveRequestPushDetailActivity.this,
                    getString(R.string.loading_item_list), true);
        }

        @Override
        protected OwnerItemsResponse doInBackground(Void... voids) {
            OwnerItemsResponse res = null;
            try {
                final UserInfo user = UserService.getInstance(ReceiveRequestPushDetailActivity.this).getLocalUserInfo();
                final Long userId = user.getUserId();
                UserDetailResponse userDetailResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).getUserDetail(userId);
                // The item count from the first call is used directly as the page size of the
                // second call.
                res = ApiServiceManager.getInstance().getApiService(ItemApiService.class).getOwnerItems(userId, 0, userDetailResponse.getUserInfo().getItemCount());
                code = res.getCode();
                error = res.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return res;
        }

        @Override
        protected void onPostExecute(OwnerItemsResponse res) {
            // The progress dialog is cancelled before the branch, so it closes on both success and
            // failure.
            UiNoticeUtils.cancelLoading(mProgressDialog);
            if (code == 200) {
                mItemList = res.getItemInfoList();
                bindMyItems();
                showChooseItemDialog();
            } else {
                UiNoticeUtils.notifyErrorInfo(ReceiveRequestPushDetailActivity.this, error);
            }
        }
    }

    /**
     * Posts the chosen item id, passed as the single argument, against mItemRequestId. On success
     * it shows a thank-you notice and opens RequestBorrowDetailActivity.
     */
    private class AddItem4RequestTask extends AsyncTask<Long, Void, AddItem4RequestResponse> {

        private int code;
        private String error;

        @Override
        protected AddItem4RequestResponse doInBackground(Long... longs) {
            ItemRequestApiService api = ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class);
            AddItem4RequestResponse res = null;
            try {
                res = api.addItem4Request(mItemRequestId, longs[0]);
                // The changed request from the response is passed to ItemRequestService from the
                // background thread, before the result reaches the UI thread.
                ItemRequestService.getInstance().onItemRequestChanged(res.getItemRequest());
                code = res.getCode();
                error = res.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return res;
        }

        @Override
        protected void onPostExecute(AddItem4RequestResponse res) {
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(ReceiveRequestPushDetailActivity.this, getString(R.string.text_thanks_for_sharing));
                // Opens the detail screen with the request loaded earlier on this screen, not with
                // the request returned by the add call.
                RequestBorrowDetailActivity.start(ReceiveRequestPushDetailActivity.this, mItemRequest, 1, true);
            } else {
                UiNoticeUtils.notifyErrorInfo(ReceiveRequestPushDetailActivity.this, error);
            }
        }
    }
}
