/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets the user add, delete or mark
 * an address as default. onCreateView injects the views, and initViews builds the adapter, binds
 * any cached JSON copy and then calls requestData, which starts LoadMyAddressTask unless
 * mIsDataLoading says a load is already running. A successful load writes the cache, swaps the
 * adapter's list in bindData and pushes the count to the host activity's tab. Delete and
 * set-default, chosen from each row's option dialog, reload the list on success, as does an OK
 * result from the add screen.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.activity.AddAddressActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.CacheUtils;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddressInfoResponse;
import com.zalbera.isharent.vo.BasicResponse;

import java.util.List;

public class MyAddressFragment extends Fragment {

    @InjectView(R.id.srl_my_address_list)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.rv_my_address_list)
    RecyclerView mRecyclerView;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    /**
     * Created in initViews after the views are injected, and used by LoadMyAddressTask to show and
     * stop the loading animation.
     */
    private JSLoadingHelper mLoadingHelper;

    /**
     * Kept from onCreateView so the adapter can inflate its row layouts.
     */
    private LayoutInflater mInflater;
    private MyAddressAdapter mMyAddressAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Holds the latest response, whether read from the cache or from a load with code 200;
     * bindData reads its address list.
     */
    private AddressInfoResponse mAddressInfoResponse;

    /**
     * True from LoadMyAddressTask's onPreExecute until its onPostExecute, and requestData starts
     * no new load while it is set.
     */
    private boolean mIsDataLoading = false;

    /**
     * Matched in onActivityResult to tell a finished add-address screen apart from other results.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 0;
    private static final int MAX_ADDRESS_COUNT = 20;

    public MyAddressFragment() {
    }

    @OnClick(R.id.fab_add)
    public void onAddBtnClick() {
        // The count is taken from the list last bound to the adapter: with 19 addresses the add
        // screen opens, with 20 the error notice is shown instead.
        if (mMyAddressAdapter.getDataCount() < MAX_ADDRESS_COUNT) {
            Intent intent = new Intent(getActivity(), AddAddressActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
        } else {
            UiNoticeUtils.notifyErrorInfo(getActivity(), getString(R.string.error_can_add_twenty_addresses_at_most));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass, so a cancelled add screen leaves the list as it is and triggers
        // no reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_ADDRESS) {
                requestData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View myAddressView = inflater.inflate(R.layout.fragment_my_address, container, false);
        // Injection has to run before initViews, which uses the injected swipe layout, list and
        // loading view.
        ButterKnife.inject(this, myAddressView);

        initViews();
        return myAddressView;
    }

    private void initViews() {
        // set swipe layout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.js_main_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The pull gesture starts a load directly rather than through requestData, so
                // mIsDataLoading is not checked here.
                new LoadMyAddressTask().execute();
            }
        });

        // init list
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mMyAddressAdapter = new MyAddressAdapter();
        mRecyclerView.setAdapter(mMyAddressAdapter);

        // load data from cache
        String data = CacheUtils.getInstance(getActivity()).get("cache_my_address_info");
        // A missing or blank cache entry skips binding, so the list shows the empty hint until the
        // server responds. The key matches the one LoadMyAddressTask writes after a successful
        // load.
        if (StringUtils.isNotBlank(data)) {
            mAddressInfoResponse = GsonUtils.getDefault().fromJson(data, AddressInfoResponse.class);
            bindData();
        }

        // This must come before requestData, because the task's onPreExecute calls into
        // mLoadingHelper.
        mLoadingHelper = new JSLoadingHelper(mSwipeRefreshLayout, mLoadingAnimView);
        requestData();
    }

    private void requestData() {
        if (!mIsDataLoading) {
            new LoadMyAddressTask().execute();
        }
    }

    private void bindData() {
        // The adapter's list is replaced by reference, and notifyDataSetChanged rebinds every
        // visible row.
        mMyAddressAdapter.mAddressList = mAddressInfoResponse.getAddressInfoList();
        mMyAddressAdapter.notifyDataSetChanged();

        updateAddressCount(mMyAddressAdapter.getDataCount());
    }

    private void updateAddressCount(int count) {
        Activity activity = getActivity();

        // The tab text changes only when the host is MyDetailActivity, with tab index 3. A
        // detached fragment has no activity, so nothing is updated and getString is not reached.
        if (activity != null && activity instanceof MyDetailActivity) {
            ((MyDetailActivity) activity).updateTabText(getString(R.string.address_count, count), 3);
        }
    }

    /**
     * Shows one row per address, or a single footer row holding the empty hint when there are no
     * addresses.
     */
    public class MyAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until bindData first runs; getDataCount treats null as zero.
         */
        private List<AddressInfo> mAddressList;

        private static final int VIEW_TYPE_ADDRESS = 0;
        private static final int VIEW_TYPE_FOOTER = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

            // Any view type other than the two below would return null, but getItemViewType only
            // produces these two.
            RecyclerView.ViewHolder holder = null;

            switch (itemType) {
                case VIEW_TYPE_ADDRESS:
                    View v = mInflater.inflate(R.layout.my_address_item, parent, false);
                    holder = new AddressViewHolder(v);
                    break;

                case VIEW_TYPE_FOOTER:
                    View view = mInflater.inflate(R.layout.list_item_address_footer, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {

            // With 0 addresses this returns 1, the footer slot; with 3 addresses it returns 3 and
            // no footer is shown.
            int total = getDataCount();
            if (total == 0) {
                total++; // show hint
            }
            return total;
        }

        public int getDataCount() {
            return mAddressList != null ? mAddressList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer appears only when the list is empty, which leaves position 0 as the only
            // footer position. With any data, every position is an address row.
            return position == getItemCount() - 1
                    && getDataCount() == 0 ? VIEW_TYPE_FOOTER
                    : VIEW_TYPE_ADDRESS;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // The type is worked out again from the position to choose which holder cast is valid.
            int itemViewType = getItemViewType(position);

            switch (itemViewType) {
                case VIEW_TYPE_ADDRESS:
                    AddressViewHolder addressViewHolder = (AddressViewHolder) viewHolder;

                    // Position indexes the list directly, which works because no footer row exists
                    // while there is data.
                    final AddressInfo addressInfo = mAddressList.get(position);

                    // check if the address is default address
                    if (addressInfo.isDefault()) {

                        // prefix default address with its label
                        addressViewHolder.mMyAddressTextView.setText(getString(R.string.label_default_address) + addressInfo.getLocation());
                    } else {
                        addressViewHolder.mMyAddressTextView.setText(addressInfo.getLocation());
                    }

                    // The listener is replaced on every bind and captures this row's addressInfo,
                    // so a recycled row acts on the address it currently shows.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(getActivity())
                                    .items(R.array.address_operation)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                                       @Override
                                                       public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                           // The index follows the order of the
                                                           // R.array.address_operation entries: 0 sets the
                                                           // default, 1 deletes, and any other index does
                                                           // nothing.
                                                           switch (which) {
                                                               case 0:
                                                                   // set default address request
                                                                   new SetDefaultAddressTask().execute(addressInfo.getAddId());
                                                                   break;
                                                               case 1:
                                                                   new DeleteAddressTask().execute(addressInfo.getAddId());
                                                                   break;
                                                           }
                                                       }
                                                   }
                                    )
                                    .show();

                        }
                    });

                    break;

                case VIEW_TYPE_FOOTER:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                    // This sets the hint visible every time the footer is bound.
                    footerViewHolder.mNothingView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.img_my_address_item)
            ImageView mMyAddressImageView;

            @InjectView(R.id.text_my_address_item)
            TextView mMyAddressTextView;


            public AddressViewHolder(View itemView) {
                super(itemView);
                // Binding the holder's fields here lets onBindViewHolder use them with no further
                // lookups.
                ButterKnife.inject(this, itemView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.layout_nothing)
            View mNothingView;

            public FooterViewHolder(View v) {
                super(v);
                ButterKnife.inject(this, v);
            }
        }
    }

    /**
     * code and error are written in doInBackground and read in onPostExecute, which always runs
     * after it.
     */
    private class LoadMyAddressTask extends AsyncTask<Void, Void, AddressInfoResponse> {

        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            // Set here on the main thread and cleared in onPostExecute.
            mIsDataLoading = true;
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected AddressInfoResponse doInBackground(Void... params) {
            // This stays null when the call throws, and then code and error come from the
            // exception instead.
            AddressInfoResponse addressInfoResponse = null;

            UserApiService userApiService = ApiServiceManager.getInstance()
                    .getApiService(UserApiService.class);
            try {
                addressInfoResponse = userApiService
                        .getUserAddressList();
                code = addressInfoResponse.getCode();
                error = addressInfoResponse.getError();

                // The cache is written only on code 200, so a failed load keeps the previous
                // cached copy.
                if (code == 200) {
                    // save cache if success
                    CacheUtils.getInstance(getActivity())
                            .set("cache_my_address_info",
                                    GsonUtils.getDefault().toJson(
                                            addressInfoResponse));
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
            mLoadingHelper.stopLoadingOrRefresh();
            mIsDataLoading = false;

            // Any other code keeps the current list on screen. The error notice is shown only
            // while the fragment is still attached.
            if (code == 200) {
                mAddressInfoResponse = addressInfoResponse;
                bindData();
            } else {
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }

            // This ends the pull-to-refresh spinner whatever the outcome, since the gesture itself
            // turned it on.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Deletes the address whose id is passed as the first parameter, showing a loading dialog
     * while the request runs.
     */
    private class DeleteAddressTask extends AsyncTask<Long, Void, BasicResponse> {

        private int code;
        private String error = null;
        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(getActivity(), getActivity().getString(R.string.deleting), true);
        }

        @Override
        protected BasicResponse doInBackground(Long... params) {

            BasicResponse requestResp = null;

            UserApiService userApiService = ApiServiceManager.getInstance()
                    .getApiService(UserApiService.class);
            try {
                // Only the first id is used, so one task deletes one address.
                requestResp = userApiService.deleteUserAddress(params[0]);
                code = requestResp.getCode();
                error = requestResp.getError();

            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return requestResp;
        }

        @Override
        protected void onPostExecute(BasicResponse resp) {
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has been detached.
            loadingDialog.dismiss();
            if (!isAdded()) {
                return;
            }

            if (code == 200) {
                // The list reloads through requestData, which skips the reload if a load is
                // already running.
                requestData();

                UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.address_deleted));
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Marks the address whose id is the first parameter as the default, then reloads so the
     * default label moves to that row.
     */
    private class SetDefaultAddressTask extends AsyncTask<Long, Void, BasicResponse> {

        private int code;
        private String error = null;
        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(getActivity(), getActivity().getString(R.string.loading_request), true);
        }

        @Override
        protected BasicResponse doInBackground(Long... params) {

            BasicResponse requestResp = null;

            UserApiService userApiService = ApiServiceManager.getInstance()
                    .getApiService(UserApiService.class);
            try {
                requestResp = userApiService.setDefaultAddress(params[0]);
                code = requestResp.getCode();
                error = requestResp.getError();

            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return requestResp;
        }

        @Override
        protected void onPostExecute(BasicResponse addressInfoResponse) {
            // The dialog is closed first so it never outlives the request, even when the fragment
            // is detached.
            loadingDialog.dismiss();
            if (!isAdded()) {
                return;
            }

            if (code == 200) {

                // reload data
                requestData();
            } else {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }
}
