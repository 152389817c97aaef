/*
 * Gathers a rent request through dialogs and posts it in the background, then hands the created
 * feed back to the caller. The request holds a title, an optional tag, an expected rent length, a
 * saved address with coordinates, and a note to the owner. Each tap handler opens a dialog whose
 * callback writes a field and mirrors it into its text view. submit checks those fields in a fixed
 * order before starting SubmitWantRentTask. The address list is first read from a JSON cache in
 * initView, then reloaded by LoadMyAddressTask, which rewrites that cache and rebinds the list
 * adapter. An address added through AddAddressActivity is appended to the same list.
 */
package com.zalbera.isharent.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.FeedService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.CacheUtils;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddItemRequestResponse;
import com.zalbera.isharent.vo.AddressInfoResponse;
import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PubItemRequestActivity extends BaseActivity {
    private static final String TAG = "PubItemRequestActivity";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM月dd日， yyyy年");

    /**
     * Matched in onActivityResult to recognise the result coming back from AddAddressActivity.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 20001;

    /**
     * Once the list holds this many addresses, the address adapter no longer gets its add-new row,
     * so the picker offers no way to add more.
     */
    private static final int MAX_ADDRESS_COUNT = 20;
    /**
     * Limit for the note to the owner: above it the counter turns red and the dialog's confirm
     * button is disabled.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 500;

    @InjectView(R.id.tv_item_title) TextView mTvTitle;
    @InjectView(R.id.tv_tag) TextView mTvTag;
    @InjectView(R.id.tv_rent_time) TextView mTvRentTime;
    @InjectView(R.id.tv_address) TextView mTvAddress;
    @InjectView(R.id.tv_message_for_owner) TextView mTvMessage;


    /**
     * 租借备注消息
     */
    private String mMessageToOwner;
    /**
     * 标题
     */
    private String mTitle;
    /**
     * 标签
     */
    private String mTag;

    /**
     * 0 means no length has been chosen yet. submit rejects 0, and onBackPressed treats a non-zero
     * value as unsaved input.
     */
    private int mMaxRentDays; //单位：天
    private Date mEndTime;
    private Date mStartTime;
    /**
     * Boxed so that null can mean no location has been picked. submit needs both coordinates
     * non-null plus a non-blank address.
     */
    private Double mLon;
    private Double mLat;
    /**
     * 物品的具体位置
     */
    private String mAddress;
    /**
     * 我的地址信息
     */
    private List<AddressInfo> mAddressInfoList;
    // 加载dialog
    private MaterialDialog mProgressDialog;

    private MaterialDialog mCalendarPickerDialog;
    private CalendarPickerView mCalendarPickerDialogView;

    /**
     * Rows are the saved addresses in list order, optionally followed by one add-new row, so a row
     * index equals its index in mAddressInfoList.
     */
    private MaterialSimpleListAdapter mMyAddressAdapter;

    @OnClick(R.id.tv_item_title)
    public void onInputTitleClick() {
        // The dialog is prefilled with the current title and caps input at 20 characters. The
        // third input argument lets empty input be confirmed, which leaves mTitle blank, and
        // submit then rejects it.
        new MaterialDialog.Builder(this).title(R.string.please_input_item_name).inputType(
                InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME).inputMaxLength(20,
                getResources().getColor(R.color.js_font_red))
                .positiveText(R.string.action_confirm).widgetColor(getResources().getColor(R.color.js_main_green))
                .input(getString(R.string.item_name), mTitle, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        mTitle = input.toString();
                        mTvTitle.setText(mTitle);
                    }
                }).show();
    }

    @OnClick(R.id.tv_tag)
    public void onTagClick() {
        new MaterialDialog.Builder(this).title(R.string.choose_tag).items(R.array.interest_tag)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The tag is the text of the tapped interest_tag row. submit does not
                        // require it, so it may still be null when posted.
                        mTag = text.toString();
                        mTvTag.setText(mTag);
                    }
                }).positiveText(R.string.action_cancel).positiveColorRes(R.color.js_font_gray_light).show();
    }

    @OnClick(R.id.tv_rent_time)
    public void showSelectMaxRentTimeDialog() {
        new MaterialDialog.Builder(this).title(R.string.choose_anticipated_rent_time).items(R.array.rent_days)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The helper turns the tapped row index into a day count. The label shows
                        // the row's own text, not that number.
                        mMaxRentDays = RentTimeHelper.getMaxRentDays(which);
                        mTvRentTime.setText(getString(R.string.anticipated_rent_how_long, text));
                    }
                }).positiveText(R.string.action_cancel).positiveColorRes(R.color.js_font_gray_light).show();
    }

    @OnClick(R.id.tv_message_for_owner)
    public void onInputMessageToOwnerClick() {
        View vMessageToOwner = getLayoutInflater().inflate(R.layout.dialog_message_to_owner, null);
        final EditText etMessageToOwner = (EditText) vMessageToOwner.findViewById(R.id.et_input_description);
        final TextView tvInputCounter = (TextView) vMessageToOwner.findViewById(R.id.tv_input_counter);
        // A null note becomes "" so that setText and setSelection get a string; the cursor is
        // placed after the last character.
        final String message = (mMessageToOwner == null) ? "" : mMessageToOwner;
        etMessageToOwner.setText(message);
        etMessageToOwner.setSelection(message.length());

        // Shows the counter before any typing happens. Later values come from the watcher below,
        // which counts the editor's text.
        tvInputCounter.setText(
                getString(R.string.format_counter, mTvMessage.getText().length(), MAX_DESCRIPTION_LENGTH));



        // build is used instead of show so that the text watcher below can reach this dialog's
        // positive button before the dialog appears.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this).title(R.string.message_for_owner)
                .customView(vMessageToOwner, true).positiveText(R.string.action_confirm).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The note is saved only on confirm, so text typed and then abandoned does
                        // not change mMessageToOwner.
                        mMessageToOwner = etMessageToOwner.getText().toString();
                        mTvMessage.setText(mMessageToOwner);
                        KeyBoardUtils.closeKeyboard(etMessageToOwner, PubItemRequestActivity.this);
                    }
                }).build();
        etMessageToOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvInputCounter
                        .setText(getString(R.string.format_counter, s.length(), MAX_DESCRIPTION_LENGTH));
                // Example: at 501 characters the counter turns red and confirm is disabled;
                // deleting one character to reach 500 restores the colour and re-enables confirm.
                // A note over the limit therefore cannot be saved.
                if (s.length() > MAX_DESCRIPTION_LENGTH) {
                    tvInputCounter.setTextColor(getResources().getColor(R.color.js_font_red));
                    materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                } else {
                    tvInputCounter.setTextColor(getResources().getColor(R.color.js_font_gray_dark));
                    materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                }

            }
        });
        // Tapping outside does not close the dialog, so typed text is less easily lost.
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 默认打开键盘
                KeyBoardUtils.openKeyboard(etMessageToOwner, PubItemRequestActivity.this);
            }
        });
        materialDialog.show();
    }

    @OnClick(R.id.tv_address)
    public void onChooseLocationClick() {
        // If neither the cache nor the network load has filled the list yet, this builds an
        // adapter holding only the add-new row.
        if (mMyAddressAdapter == null) {
            bindData();
        }
        new MaterialDialog.Builder(this).title(R.string.action_select_self_address)
                .adapter(mMyAddressAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                        // Example: with 3 addresses the adapter has 4 rows. Rows 0–2 pick an
                        // address and row 3 opens AddAddressActivity. With 20 addresses there is
                        // no add-new row, so which never reaches totalCount.
                        int totalCount = (mAddressInfoList != null) ? mAddressInfoList.size() : 0;
                        if (which < totalCount) {
                            AddressInfo addressInfo = mAddressInfoList.get(which);
                            mAddress = addressInfo.getLocation();
                            mLon = addressInfo.getLongitude();
                            mLat = addressInfo.getLatitude();
                            mTvAddress.setText(mAddress);
                        }  else if(which == totalCount) {
                            // 新增地址按钮
                            Intent intent = new Intent(PubItemRequestActivity.this, AddAddressActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                        }
                        // Runs after either branch, so the picker closes whether an address was
                        // chosen or the add screen was opened.
                        materialDialog.dismiss();
                    }
                }).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_item_request);
        // Injection must come before initView and any handler, since they read the injected text
        // views.
        ButterKnife.inject(this);
        initView();
        // Runs after initView, so cached addresses are available at once and are then replaced
        // when the network load succeeds.
        requestData();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // 已填写标题、租借时长或地址时需确认退出
        if (StringUtils.isNotBlank(mTitle) || mMaxRentDays != 0
                || (mLat != null && mLon != null && StringUtils.isNotBlank(mAddress))) {
            showBackConfirmDialog();
        } else {
            finish();
        }
    }

    private void initView() {
        int[] textMenuResIds = new int[] { R.string.action_publish };
        // A single text menu item, so index 0 is the only one that submits.
        setRightMenuTextResources(textMenuResIds);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {

            public void onMenuItemSelected(View v, int which) {
                if (which == 0) {
                    submit();
                }
            }
        });
        Calendar.getInstance();
        // **********读取缓存的地址信息***********************//
        CacheUtils cacheUtils = CacheUtils.getInstance(this);
        String myAddressJson = cacheUtils.get("cache_my_address_info");
        if (StringUtils.isNotBlank(myAddressJson)) {
            // The cache holds a whole AddressInfoResponse serialised by LoadMyAddressTask, so it
            // is parsed back into the same type.
            AddressInfoResponse addressInfoResponse = GsonUtils.getDefault().fromJson(myAddressJson, AddressInfoResponse.class);
            mAddressInfoList = addressInfoResponse.getAddressInfoList();
            bindData();
        }
    }

    private void submit() {
        Resources resource = getResources();
        // Checks run in order: title, rent length, location, note. The first failing check shows
        // its message and stops. The tag is never checked.
        if (StringUtils.isBlank(mTitle)) {
            UiNoticeUtils.notifyErrorInfo(this, resource.getString(R.string.error_pub_request_title_empty));
            return;
        }
        else if (mMaxRentDays == 0) {
            UiNoticeUtils.notifyErrorInfo(this, resource.getString(R.string.error_pub_request_max_time_empty));
            return;
        } else if ((mLat == null || mLon == null) || StringUtils.isBlank(mAddress)) {
            UiNoticeUtils.notifyErrorInfo(this, resource.getString(R.string.error_pub_request_address_empty));
            return;
        } else if(StringUtils.isBlank(mMessageToOwner)) {
            UiNoticeUtils.notifyErrorInfo(this, resource.getString(R.string.error_pub_request_message_to_owner_empty));
            return;
        }
        // Reached only when all four required fields passed the checks above.
        new SubmitWantRentTask().execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled add screen leaves the current address
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_ADDRESS:
                    Bundle bundle = data.getExtras();
                    mAddress = bundle.getString("add_address_address");
                    // getDouble returns a primitive that is boxed here, so both coordinates are
                    // non-null afterwards and the address check in submit can pass.
                    mLon = bundle.getDouble("add_address_longitude");
                    mLat = bundle.getDouble("add_address_latitude");
                    mTvAddress.setText(mAddress);
                    // ************添加到列表中*******************//
                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.setLatitude(mLat);
                    addressInfo.setLongitude(mLon);
                    addressInfo.setLocation(mAddress);
                    if (mAddressInfoList == null) {
                        mAddressInfoList = new ArrayList<AddressInfo>();
                    }
                    // The new address is appended only in memory; the cache is not written here.
                    mAddressInfoList.add(addressInfo);
                    // Rebuilds the adapter so the next picker lists the new address ahead of the
                    // add-new row, or drops that row once the count reaches 20.
                    bindNewAddressData();
                    break;
            }
        }
    }

    private void showProgressDialog(String contents) {
        // An existing indeterminate dialog is reused. Otherwise a new non-cancelable one is built,
        // so the user cannot dismiss it while a request runs. The content is reset on every call.
        if (mProgressDialog == null || !mProgressDialog.isIndeterminateProgress()) {
            mProgressDialog = new MaterialDialog.Builder(this).content(contents).progress(true, 0).build();
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setContent(contents);
        mProgressDialog.show();
    }

    private void showBackConfirmDialog() {
        new MaterialDialog.Builder(this).content(R.string.question_exit_edit)
                .positiveText(R.string.action_exit).negativeText(R.string.action_wrongly_tap)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }

    /**
     * 加载数据，目前仅加载用户保存的地址信息
     */
    private void requestData() {
        // Skips starting a second load while one is still marked as running.
        if (!mIsDataLoading) {
            new LoadMyAddressTask().execute();
        }
    }

    /**
     * 加载数据中
     */
    private boolean mIsDataLoading = false;

    private void bindData() {
        // The first call creates the adapter; later calls clear and refill it, so the same adapter
        // object is kept.
        if (mMyAddressAdapter == null) {
            mMyAddressAdapter = new MaterialSimpleListAdapter(this);
        } else {
            mMyAddressAdapter.clear();
        }

        int addressCount = (mAddressInfoList != null) ? mAddressInfoList.size() : 0;
        for (int i = 0; i < addressCount; i++) {
            mMyAddressAdapter.add(
                    new MaterialSimpleListItem.Builder(this)
                            .content(mAddressInfoList.get(i).getLocation())
                            .build());
        }

        // Example: 19 addresses give 19 rows plus add-new, making 20 rows. 20 addresses give 20
        // rows and no add-new row.
        if (addressCount < MAX_ADDRESS_COUNT) {
            MaterialSimpleListItem item =
                    new MaterialSimpleListItem.Builder(this).content(R.string.add_new_address).build();
            // 添加
            mMyAddressAdapter.add(item);
        }
    }

    private void bindNewAddressData() {
        // Unlike bindData, this always replaces the adapter with a new one instead of clearing the
        // existing one.
        mMyAddressAdapter = new MaterialSimpleListAdapter(this);
        int addressCount = (mAddressInfoList != null) ? mAddressInfoList.size() : 0;
        for (int i = 0; i < addressCount; i++) {
            mMyAddressAdapter.add(
                    new MaterialSimpleListItem.Builder(this)
                            .content(mAddressInfoList.get(i).getLocation())
                            .build());
        }

        if (addressCount < MAX_ADDRESS_COUNT) {
            MaterialSimpleListItem item =
                    new MaterialSimpleListItem.Builder(this).content(R.string.add_new_address).build();
            // 添加
            mMyAddressAdapter.add(item);
        }
    }

    /**
     * 负责添加求助信息的异步类
     */
    class SubmitWantRentTask extends AsyncTask<String, Integer, AddItemRequestResponse> {
        /**
         * Set either from the response or from the caught exception; onPostExecute decides success
         * only from these two fields.
         */
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog( getString(R.string.loading_request));
        }

        @Override
        protected AddItemRequestResponse doInBackground(String... params) {
            AddItemRequestResponse response = null;
            try {
                ItemRequestApiService itemRequestApiService = ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class);

                Double lon = mLon;
                Double lat = mLat;
                // The server gets the rent length in days and the tag, which may be null.
                response =  itemRequestApiService.submitItemRequest(mTitle, mMessageToOwner, lon, lat, mAddress, mMaxRentDays, mTag);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException el) {
                Log.e(TAG, "API连接异常:" + el.getError(), el);
                code = el.getCode();
                error = el.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(AddItemRequestResponse addItemRequestResponse) {
            super.onPostExecute(addItemRequestResponse);
            // The dialog is closed before the result is checked, so it goes away on failure too.
            mProgressDialog.dismiss();

            // On a 200 code the feed is parsed, its request gets the local user attached, and the
            // feed and city are returned to the caller with RESULT_OK before this screen closes.
            if (code == 200) {
                FeedEntity feedEntity = addItemRequestResponse.getFeed();
                FeedService.parseFeedJson(feedEntity);
                // The cast expects the parsed feed's content map to hold an ItemRequest under the
                // key "itemRequest".
                ItemRequest itemRequest = (ItemRequest) feedEntity.getContent().get("itemRequest");
                itemRequest.setUser(UserService.getInstance(PubItemRequestActivity.this).getLocalUserInfo());
                com.zalbera.isharent.util.UiNoticeUtils.notifySuccessInfo(PubItemRequestActivity.this,
                        getString(R.string.add_item_request_success));
                Intent data = new Intent();
                data.putExtra("feed_itemRequest", feedEntity);
                data.putExtra("feed_city", itemRequest.getCity());
                PubItemRequestActivity.this.setResult(RESULT_OK, data);
                PubItemRequestActivity.this.finish();
            } else {
                // On failure the screen stays open with every field intact, so the user can submit
                // again.
                com.zalbera.isharent.util.UiNoticeUtils.notifyErrorInfo(PubItemRequestActivity.this, error);
            }
        }
    }

    /**
     * 负责加载我的地址信息的异步类
     */
    private class LoadMyAddressTask extends AsyncTask<Void, Void, AddressInfoResponse> {
        private int code;
        private String error = null;

        @Override
        protected AddressInfoResponse doInBackground(Void... params) {
            // Marks the load as running so requestData will not start another one.
            mIsDataLoading = true;
            UserApiService userApiService = ApiServiceManager.getInstance().getApiService(UserApiService.class);
            AddressInfoResponse addressInfoResponse = null;
            try {
                addressInfoResponse = userApiService.getUserAddressList();
                code = addressInfoResponse.getCode();
                error = addressInfoResponse.getError();
                // Only a response with a 200 code is cached, so a failed load keeps the previous
                // cached list.
                if (code == 200) {
                    // 缓存数据
                    CacheUtils cacheUtils = CacheUtils.getInstance(PubItemRequestActivity.this);
                    cacheUtils.set("cache_my_address_info", GsonUtils.getDefault().toJson(addressInfoResponse));
                }
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return addressInfoResponse;
        }

        @Override
        protected void onPostExecute(AddressInfoResponse addressInfoResponse) {
            // Clears the flag whether or not the load succeeded, so a later requestData can try
            // again.
            mIsDataLoading = false;
            if (code == 200) {
                // Replaces the whole list with the server's version, including any address
                // appended locally after an add.
                mAddressInfoList = addressInfoResponse.getAddressInfoList();
                bindData();
            } else {
                // A failed load only shows the error, and the list bound from the cache stays in
                // place.
                com.zalbera.isharent.util.UiNoticeUtils.notifyErrorInfo(PubItemRequestActivity.this, error);
            }
        }

    }


}
