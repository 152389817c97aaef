/*
 * Lets the user pick a location on an AMap map and save it as a user address, then returns the
 * address text and coordinates to the caller. The device's first location fix centres the map.
 * Each finished camera move reverse-geocodes the centre for the top "my location" row and starts a
 * paged nearby POI search that fills the rows below it. Tapping a row moves the camera there and
 * selects that row, and a one-shot flag stops that move from reloading the list. A keyword from
 * SearchAddressActivity drives a one-result POI search whose first hit recentres the map. The save
 * action sends mLongitude, mLatitude and mResultAddress through AddAddressTask and finishes with
 * RESULT_OK when the server answers 200.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.Constants;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements the map, location, POI-search and geocode callbacks itself; setUpMap, activate and
 * the search methods register this instance, so every result lands in the shared fields below.
 */
public class AddAddressActivity extends BaseActivity implements LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener, View.OnClickListener,
        AMap.OnMapClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    @InjectView(R.id.map_add_address)
    MapView mMapView;
    @InjectView(R.id.rv_add_address)
    RecyclerView mRecyclerView;
    private AMap mAMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate so that one manager serves repeated activations; deactivate
     * destroys it and nulls it.
     */
    private LocationManagerProxy mAMapLocationManager;
    private LinearLayoutManager mLayoutManager;
    private AddAddressAdapter mAddAddressAdapter;
    /**
     * The latest POI query; onPoiSearched ignores any result whose query is not equal to it, so an
     * older search that finishes late cannot overwrite the list.
     */
    private PoiSearch.Query query;
    private String keyWord = "";
    // 根据经纬度反向查询需要
    private GeocodeSearch geocodeSearch;
    /**
     * A single dialog that showProgressDialog builds on first use and then reuses.
     */
    private MaterialDialog mProgressDialog = null;
    /**
     * The current selection, set by the first fix, the camera centre or a tapped suggestion;
     * AddAddressTask sends and returns these, and doSearchInPeriod centres its search on them.
     */
    private Double mLatitude, mLongitude;
    /**
     * The point whose address is shown in the "my location" row.
     */
    private Double mCenterLatitude, mCenterLongitude;
    /**
     * Address text saved with the selection: the fix's address, the formatted reverse-geocode
     * result, or a tapped suggestion's title.
     */
    private String mResultAddress;
    /**
     * Raised just before a row tap moves the camera, so the next onCameraChangeFinish is skipped
     * once instead of resetting the list and selection.
     */
    private boolean mIsMoveToSuggestion = false;
    /**
     * Tells onPoiSearched whether the pending result is a nearby page (true) or a keyword lookup
     * whose first hit recentres the map (false).
     */
    private boolean mIsSearchInPeriod = false;

    private static final int REQUEST_CODE_SEARCH_ADDRESS = 0;

    public static final String PARAM_ADD_ADDRESS_ADDRESS = "add_address_address";
    public static final String PARAM_ADD_ADDRESS_LONGITUDE = "add_address_longitude";
    public static final String PARAM_ADD_ADDRESS_LATITUDE = "add_address_latitude";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ButterKnife.inject(this);

        // The MapView needs each activity lifecycle call forwarded to it, starting here with the
        // saved state; onResume, onPause, onSaveInstanceState and onDestroy below do the same.
        mMapView.onCreate(savedInstanceState);

        // Runs after inject because it reads mMapView and mRecyclerView.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void initViews() {
        int[] iconIds = new int[] { R.drawable.btn_common_search };
        int[] texts = new int[] { R.string.action_save };
        setRightMenuResources(iconIds, texts);

        setOnRightMenuItemSelectedListener(new BaseActivity.OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View view, int which) {
                // Index 0 opens the keyword search screen; index 1 saves the current selection in
                // the background behind a progress dialog.
                switch(which) {
                    case 0:
                        Intent intent = new Intent(AddAddressActivity.this, SearchAddressActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
                        break;
                    case 1:
                        showProgressDialog(getString(R.string.adding_address));
                        new AddAddressTask().execute();
                        break;
                }
            }
        });

        // getMap is read once; setUpMap then registers this activity as the location source and
        // camera listener before any location arrives.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAddAddressAdapter = new AddAddressAdapter();
        mRecyclerView.setAdapter(mAddAddressAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops and the last visible position reaches the final row, the
                // next nearby page is requested. Example: with the address row, 20 results and a
                // footer there are 22 rows, so position 21 triggers it. An empty list or mHasMore
                // false never pages from here.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    int currentItemCount = mAddAddressAdapter.getItemCount();
                    if (lastVisibleItem >= (currentItemCount - 1)) {
                        if((mAddAddressAdapter.getPoiResultCount() > 0) && mAddAddressAdapter.mHasMore) {
                            doSearchInPeriod();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the search screen is handled; a blank keyword is reported as an
        // error instead of being searched.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_ADDRESS:
                    keyWord = data.getStringExtra("search_address_keyword");
                    if(StringUtils.isBlank(keyWord)) {
                        UiNoticeUtils.notifyErrorInfo(this, getString(R.string.please_input_search_keyword));
                    } else {
                        doSearchQuery();
                    }
                    break;
            }
        }
    }

    private void setUpMap() {
        mAMap.setLocationSource(this);
        mAMap.setMyLocationEnabled(true);
        // The built-in my-location button and zoom controls are hidden, so only the location
        // source and the camera listener drive the screen.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.setOnCameraChangeListener(this);

        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        // The geocoder is built once here and getAddress reuses it, so getAddress must not run
        // before setUpMap.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

    }

    //根据经纬度获取地址信息
    public void getAddress(LatLonPoint latLonPoint) {
        // Reverse-geocodes within a 20-metre radius in AMap coordinates; the answer arrives
        // asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20.0f,
                "autonavi");

        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Builds a spinner dialog the user cannot cancel; later calls only swap its text before
     * showing it again.
     */
    private void showProgressDialog(String contents) {
        if(mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(contents)
                    .progress(true, 0)
                    .build();
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setContent(contents);
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever built, so callbacks can call it unconditionally.
     */
    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {

        // Marks the pending result as a keyword lookup, so onPoiSearched recentres the map on its
        // single hit (page size 1, first page) instead of treating it as a nearby page.
        mIsSearchInPeriod = false;

        query = new PoiSearch.Query(keyWord, "", "");

        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    protected void doSearchInPeriod() {

        // Nearby pages carry an empty keyword and are bounded to a 1000 radius around mLatitude
        // and mLongitude, so those must already be set by the first fix or a camera move.
        mIsSearchInPeriod = true;

        query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        // The page number comes from the adapter: 0 after a camera move, then raised by one in
        // onPoiSearched after each non-empty page.
        query.setPageNum(mAddAddressAdapter.mCurrentSuggestionPage);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLatitude, mLongitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes, and fixes that arrive while the source is deactivated, are ignored.
        if(mListener != null && aMapLocation != null) {
            final LatLng updateLoc = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());
            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(updateLoc, Constants.MAP_DEFAULT_ZOOM);
            // This move is a camera change like any other, so onCameraChangeFinish then
            // reverse-geocodes the fix and lists the places around it.
            mAMap.moveCamera(loc);

            mResultAddress = aMapLocation.getAddress();
            mLatitude = aMapLocation.getLatitude();
            mLongitude = aMapLocation.getLongitude();
            mCenterLatitude = mLatitude;
            mCenterLongitude = mLongitude;
            // Turning the location layer off after this fix keeps later fixes from pulling the map
            // back while the user pans it.
            mAMap.setMyLocationEnabled(false);

            // The fix's own address fills the top row until the reverse-geocode answer replaces
            // it.
            mAddAddressAdapter.mCurrentAddress = aMapLocation.getAddress();
            mAddAddressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The platform listener methods that AMapLocationListener inherits stay empty; only the
     * AMapLocation overload is used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Starts location requests only when no manager exists yet, so a repeated activate does
        // not register a second time.
        mListener = onLocationChangedListener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);

            mAMapLocationManager.requestLocationData("lbs", -1L, 10.0f, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Runs when a drag ends and also after each camera move the code makes.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // A move caused by a row tap uses up the flag here and keeps the list, selection and
        // coordinates as the tap set them.
        if(mIsMoveToSuggestion) {
            mIsMoveToSuggestion = false;
            return;
        }

        // Otherwise the new centre becomes both the selection and the point shown in the
        // my-location row.
        mLatitude = cameraPosition.target.latitude;
        mLongitude = cameraPosition.target.longitude;
        mCenterLatitude = mLatitude;
        mCenterLongitude = mLongitude;

        // The list is cleared and paging restarts at page 0, so onPoiSearched replaces the list
        // instead of appending to it. The selection returns to row 0, which is the my-location row
        // whenever an address is shown.
        if(mAddAddressAdapter.mPoiItemList != null) {
            mAddAddressAdapter.mPoiItemList.clear();
        }
        mAddAddressAdapter.mCurrentSuggestionPage = 0;
        mAddAddressAdapter.mSelectedIndex = 0;

        mRecyclerView.scrollToPosition(0);

        // Two async requests follow: the reverse geocode fills the top row and the nearby search
        // fills the rows below it.
        getAddress(new LatLonPoint(mLatitude, mLongitude));
        doSearchInPeriod();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Status 0 with a formatted address updates mResultAddress and the top row, and status 0
     * without one reports no result. Each other listed status has its own message, and any
     * unlisted status falls back to the network error.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        // Dismissed on every outcome, before the status is checked.
        dismissProgressDialog();

        if(i == 0) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                mResultAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                mAddAddressAdapter.mCurrentAddress = mResultAddress;

                mAddAddressAdapter.notifyDataSetChanged();
            } else {
                UiNoticeUtils.notifyErrorInfo(this, getString(R.string.no_result));
            }
        } else if (i == 23) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_connection_overtime));
        } else if (i == 28) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_server_connection_failed));
        } else if (i == 31) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_server_exception));
        } else {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_network));
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Handles both keyword and nearby results; only status 0 touches the list, and the other
     * statuses map to the same messages as onRegeocodeSearched.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        if(i == 0) {
            if(poiResult != null && poiResult.getQuery() != null) {
                // Results for any query other than the latest one are ignored.
                if (poiResult.getQuery().equals(query)) {
                    List<PoiItem> poiItems = poiResult.getPois();

                    if(poiItems != null && poiItems.size() > 0) {

                        if(!mIsSearchInPeriod) {
                            PoiItem poiItem = poiItems.get(0);

                            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()), Constants.MAP_DEFAULT_ZOOM);
                            mAMap.moveCamera(loc);
                        }

                        // A full page means more may follow. A nearby page of 20 sets mHasMore,
                        // while 7 clears it and drops the footer. A keyword lookup with page size
                        // 1 sets it whenever it finds anything.
                        mAddAddressAdapter.mHasMore = poiItems.size() >= query.getPageSize();
                        // Page 0 replaces the list and later pages append to it. The counter then
                        // advances, for example from 0 to 1 after the first nearby page, so the
                        // next scroll asks for page 1.
                        if (mAddAddressAdapter.mPoiItemList != null && mAddAddressAdapter.mCurrentSuggestionPage != 0) {
                            mAddAddressAdapter.mPoiItemList.addAll(poiItems);
                        } else {
                            mAddAddressAdapter.mPoiItemList = poiItems;
                        }
                        mAddAddressAdapter.mCurrentSuggestionPage++;
                    } else {
                        // An empty page ends paging.
                        mAddAddressAdapter.mHasMore = false;
                    }
                }
            } else {
                // A missing result or query also ends paging.
                mAddAddressAdapter.mHasMore = false;
            }

            // Runs for every status-0 result, including one ignored as stale.
            mAddAddressAdapter.notifyDataSetChanged();
        } else if(i == 23) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_connection_overtime));
        } else if (i == 28) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_server_connection_failed));
        } else if (i == 31) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_server_exception));
        } else {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_network));
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * The rows are, in order: an optional my-location row, present when mCurrentAddress is set;
     * one row per PoiItem; and a load-more footer while mHasMore is true. The activity writes
     * these fields directly.
     */
    public class AddAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_MY_LOCATION = 0;
        private static final int VIEW_TYPE_SUGGESTION = 1;
        private static final int VIEW_TYPE_FOOTER = 2;

        private String mCurrentAddress;
        /**
         * Adapter position of the selected row, counting the my-location row; only this row shows
         * its status icon.
         */
        private int mSelectedIndex;
        private List<PoiItem> mPoiItemList;

        /**
         * Page that the next doSearchInPeriod call requests.
         */
        private int mCurrentSuggestionPage = 0;
        private boolean mHasMore = true;

        /**
         * The my-location and suggestion rows share one layout and holder; the footer gets its own
         * holder and binds no data.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_MY_LOCATION:
                case VIEW_TYPE_SUGGESTION:
                    View view = getLayoutInflater().inflate(R.layout.add_address_suggestion_item, viewGroup, false);
                    viewHolder = new AddressViewHolder(view);
                    break;
                case VIEW_TYPE_FOOTER:
                    view = getLayoutInflater().inflate(R.layout.list_item_address_suggestion_footer, viewGroup, false);
                    viewHolder = new LoadMoreFooterViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            int type = getItemViewType(position);

            switch (type) {
                case VIEW_TYPE_MY_LOCATION:
                    AddressViewHolder locViewHolder = (AddressViewHolder) viewHolder;
                    locViewHolder.mTitleTextView.setText(getString(R.string.label_location));
                    locViewHolder.mAddressTextView.setText(mCurrentAddress);
                    // Tapping the top row restores the camera centre as the selection and its
                    // address text as the result.
                    locViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Raised first so that the camera event this tap causes does not reset
                            // the list.
                            mIsMoveToSuggestion = true;
                            mLatitude = mCenterLatitude;
                            mLongitude = mCenterLongitude;
                            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(mLatitude, mLongitude), Constants.MAP_DEFAULT_ZOOM);
                            mAMap.moveCamera(loc);

                            mSelectedIndex = position;
                            mResultAddress = mCurrentAddress;

                            notifyDataSetChanged();
                        }
                    });

                    if(position == mSelectedIndex) {
                        locViewHolder.mStatusImageView.setVisibility(View.VISIBLE);
                    } else {
                        locViewHolder.mStatusImageView.setVisibility(View.GONE);
                    }
                    break;
                case VIEW_TYPE_SUGGESTION:
                    final AddressViewHolder suggestionViewHolder = (AddressViewHolder) viewHolder;
                    // The position is shifted by one when the my-location row is present.
                    final PoiItem poiItem = getPoiItemAt(position);
                    suggestionViewHolder.mTitleTextView.setText(poiItem.getTitle());
                    suggestionViewHolder.mAddressTextView.setText(poiItem.getSnippet());
                    suggestionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mIsMoveToSuggestion = true;
                            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()), Constants.MAP_DEFAULT_ZOOM);
                            mAMap.moveCamera(loc);

                            mSelectedIndex = position;
                            // A suggestion saves its title, not its snippet, as the address.
                            mResultAddress = poiItem.getTitle();
                            mLatitude = poiItem.getLatLonPoint().getLatitude();
                            mLongitude = poiItem.getLatLonPoint().getLongitude();

                            notifyDataSetChanged();
                        }
                    });

                    if(position == mSelectedIndex) {
                        suggestionViewHolder.mStatusImageView.setVisibility(View.VISIBLE);
                    } else {
                        suggestionViewHolder.mStatusImageView.setVisibility(View.GONE);
                    }
                    break;
                case VIEW_TYPE_FOOTER:
                    break;
            }
        }

        /**
         * Maps an adapter position to a list index; with the address row present, position 1 is
         * item 0.
         */
        public PoiItem getPoiItemAt(int position) {
            if(mCurrentAddress != null) {
                return mPoiItemList.get(position - 1);
            } else {
                return mPoiItemList.get(position);
            }
        }

        /**
         * Example: address set, 20 results and more pages gives 20 + 1 + 1 = 22 rows; with no
         * address and no more pages it is just the result count.
         */
        @Override
        public int getItemCount() {
            int count = getPoiResultCount();
            if(mCurrentAddress != null) {
                count++;
            }
            if(mHasMore) {  //是否显示加载页脚
                count++;
            }
            return count;
        }

        public int getPoiResultCount() {
            return mPoiItemList != null ? mPoiItemList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the my-location row only when an address exists, and the last position
            // is the footer only while mHasMore is true; every other position is a suggestion.
            if(mCurrentAddress != null && position == 0) {
                return VIEW_TYPE_MY_LOCATION;
            } else {
                if((mHasMore) && (position == getItemCount() - 1)) { //FOOTER
                    return VIEW_TYPE_FOOTER;
                } else {
                    return VIEW_TYPE_SUGGESTION;
                }
            }
        }

        public class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
            public LoadMoreFooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text_add_address_suggestion_item_title)
            TextView mTitleTextView;
            @InjectView(R.id.text_add_address_suggestion_item_address)
            TextView mAddressTextView;
            @InjectView(R.id.img_add_address_suggestion_item_status_icon)
            ImageView mStatusImageView;

            public AddressViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }

    /**
     * Saves the selection through UserApiService off the main thread. code and error are fields so
     * that onPostExecute can read them whether the call returned or threw JSClientException.
     */
    private class AddAddressTask extends AsyncTask<Void, Void, BasicResponse> {

        private int code;
        private String error = null;

        @Override
        protected BasicResponse doInBackground(Void... params) {
            BasicResponse response = null;

            UserApiService userApiService = ApiServiceManager.getInstance().getApiService(UserApiService.class);

            try {
                // The argument order is longitude, latitude, address.
                response = userApiService.addUserAddress(mLongitude, mLatitude, mResultAddress);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse response) {
            dismissProgressDialog();

            // Only code 200 counts as success: the selection goes back to the caller in the result
            // intent and the screen closes. Any other code shows the error text from the response
            // or the exception.
            if(code == 200) {

                Intent data = new Intent();
                data.putExtra(PARAM_ADD_ADDRESS_ADDRESS, mResultAddress);
                data.putExtra(PARAM_ADD_ADDRESS_LONGITUDE, mLongitude);
                data.putExtra(PARAM_ADD_ADDRESS_LATITUDE, mLatitude);
                setResult(RESULT_OK, data);
                finish();
            } else {
                UiNoticeUtils.notifyErrorInfo(AddAddressActivity.this, error);
            }
        }
    }
}
