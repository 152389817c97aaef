/*
 * Shows an item's rental rules (deposit, maximum rent period, delivery way), its address with the
 * distance from the user, and a static map preview with the owner's avatar as a marker. Data comes
 * through EventBus while the fragment is started. ItemLoadedEvents whose item id matches the
 * argument are stored and drawn by bindData. LocationEvents store the user's coordinates and
 * redraw only the address line. ButterKnife binds the views in onCreateView, and the fragment's
 * lifecycle callbacks are forwarded to the embedded MapView. Tapping a rule row opens an
 * explanation dialog; tapping the map cover opens LocationInfoActivity once the item is loaded.
 */
package com.zalbera.isharent.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.ItemLoadedEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.service.LocationService;
import com.zalbera.isharent.ui.activity.LocationInfoActivity;
import com.zalbera.isharent.util.Constants;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.RentTimeHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

public class RentRuleFragment extends Fragment {
    private static final String PARAM_ITEM_ID = "item_id";

    /**
     * Read from the arguments in onCreate and used only to pick out matching ItemLoadedEvents.
     */
    private Long mItemId;
    /**
     * Null until a matching ItemLoadedEvent arrives; bindLocationData and onLocationClick check it
     * before use.
     */
    private ItemInfo mItemInfo;

    /**
     * Kept in a field because Picasso holds its targets only weakly; a local target could be
     * collected before the avatar finishes loading.
     */
    private Target mMarkerTarget;
    private LayoutInflater mInflater;
    private AMap mAMap;
    /**
     * The user's position; 0 means not yet known, and bindLocationData shows no distance while
     * either coordinate is 0.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;

    @InjectView(R.id.text_deposit_value)
    TextView mDepositValueTextView;

    @InjectView(R.id.text_max_rent_period_value)
    TextView mRentTimeValueTextView;

    @InjectView(R.id.text_rent_way_value)
    TextView mRentTypeValueTextView;

    @InjectView(R.id.map_rent_rule)
    MapView mMapView;

    @InjectView(R.id.text_address)
    TextView mAddressTextView;

    @OnClick(R.id.deposit_container)
    public void onDepositClick() {
        showDepositExplanationDialog();
    }

    @OnClick(R.id.max_rent_period_container)
    public void onMaxRentPeriodClick() {
        showMaxRentPeriodExplanationDialog();
    }

    @OnClick(R.id.rent_way_container)
    public void onRentWayClick() {
        showRentWayExplanationDialog();
    }

    @OnClick(R.id.location_cover)
    public void onLocationClick() {
        // The map screen needs the item's coordinates and avatar, so before the item has loaded
        // the user gets an error notice instead.
        if(mItemInfo != null) {
            LocationInfoActivity.start(getActivity(),
                    mItemInfo.getLocation(), mItemInfo.getLongitude(), mItemInfo.getLatitude(), mItemInfo.getUserAvatar());
        } else {
            UiNoticeUtils.notifyErrorInfo(getActivity(),getString(R.string.error_item_info_is_not_ready_please_retry_later));
        }
    }

    public static RentRuleFragment newInstance(Long itemId) {
        RentRuleFragment fragment = new RentRuleFragment();
        Bundle args = new Bundle();
        // The id goes into the arguments Bundle so it is still there when the system recreates the
        // fragment; putLong unboxes the Long.
        args.putLong(PARAM_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItemId = getArguments().getLong(PARAM_ITEM_ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers the latest posted event of each handled type at once, so an item
        // or location posted before this fragment started is still bound. Pairing it with
        // unregister in onStop limits delivery to the started state.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each host lifecycle call forwarded to it; the matching onCreate call is in
        // onCreateView.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    public void onEventMainThread(ItemLoadedEvent event) {
        // Events for any other item id are ignored; Long.equals compares the boxed ids by value.
        if(mItemId.equals(event.getItem().getItemId())) {
            mItemInfo = event.getItem();
            bindData();
        }
    }

    /**
     * If the item has not loaded yet, the position is only stored, and bindData uses it later
     * through bindLocationData.
     */
    public void onEventMainThread(LocationEvent event) {
        mLongitude = event.getLongitude();
        mLatitude = event.getLatitude();
        bindLocationData();
    }

    private void bindData() {
        // longValue drops any fraction of the deposit before it is formatted into the yuan string.
        mDepositValueTextView.setText(String.format(getString(R.string.how_much_yuan),mItemInfo.getDeposit().longValue()));
        mRentTimeValueTextView.setText(RentTimeHelper.formatRentTime(getActivity(),mItemInfo.getMaxRentDays()));

        // Without extend data, the rent way text keeps whatever it showed before.
        if(mItemInfo.getExtendData() != null) {
            mRentTypeValueTextView.setText(getRentTypeString(mItemInfo.getExtendData().getDeliveryType()));
        }

        // Both calls read mItemInfo, which onEventMainThread sets just before calling bindData.
        setUpMap();
        bindLocationData();
    }

    private void bindLocationData() {
        // the location may arrive before the item; bindData() binds it later
        if(mItemInfo == null) {
            return;
        }
        String addressString = String.format(getString(R.string.get_item_address),mItemInfo.getLocation());
        String distanceString = "";
        // Example: with the user at longitude 116.4 and latitude 0, no distance is added and only
        // the address shows; once both coordinates are nonzero, the distance from the item is
        // formatted and appended.
        if(mLongitude != 0 && mLatitude != 0) {
            distanceString = getString(R.string.rent_rule_distance_format,
                    DistanceUtils.getDistanceString(mItemInfo.getLongitude(), mItemInfo.getLatitude(),
                            mLongitude,mLatitude));
        }
        // The coloured span starts right after the address text. For example, a 12-character
        // address and a 6-character distance colour characters 12 to 18. With no distance the span
        // is empty, and nothing is coloured.
        SpannableString resultAddressString = new SpannableString(addressString+distanceString);
        resultAddressString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.js_font_green)),
                addressString.length(),addressString.length()+distanceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddressTextView.setText(resultAddressString);
    }

    private String getRentTypeString(int rentType) {
        String rentTypeString = "";
        String[] rentTypeArray = getResources().getStringArray(R.array.rent_type);

        // The delivery type codes don't follow the array's order: 1 gives element 1, 2 gives
        // element 0, 3 gives element 2, and any other code gives an empty string.
        switch (rentType) {
            case 1:
                rentTypeString = rentTypeArray[1];
                break;
            case 2:
                rentTypeString = rentTypeArray[0];
                break;
            case 3:
                rentTypeString = rentTypeArray[2];
                break;
        }

        return rentTypeString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the Picasso callbacks can inflate marker views later.
        mInflater = inflater;

        View rentRuleView = inflater.inflate(R.layout.fragment_rent_rule, container, false);
        // Injection must come before mMapView.onCreate, because the field stays null until
        // ButterKnife sets it; the saved state lets the map restore itself.
        ButterKnife.inject(this, rentRuleView);
        mMapView.onCreate(savedInstanceState);
        initViews();

        return rentRuleView;
    }

    private void initViews() {
        mAMap = mMapView.getMap();

        // Asks for a location update without waiting for it; this runs on each view creation.
        LocationService.getInstance().asyncRequestLocationUpdate(getActivity());
    }

    private void setUpMap() {
        // Gestures and zoom controls are turned off so the map stays a fixed preview; the
        // location_cover click opens the full map screen.
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        // LatLng takes latitude first, the reverse of the longitude-then-latitude order used by
        // the item calls elsewhere in this class.
        LatLng position = new LatLng(mItemInfo.getLatitude(),mItemInfo.getLongitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, Constants.MAP_ITEM_ADDRESS_ZOOM);
        mAMap.moveCamera(cameraUpdate);
        // Removes markers from any earlier binding, since bindData runs again for each later
        // matching event.
        mAMap.clear();

        // The AMapLocation only carries the city and coordinates into addMarkerToMap, which reads
        // them back for the marker.
        AMapLocation aMapLocation = new AMapLocation(mItemInfo.getLocation());
        aMapLocation.setCity(mItemInfo.getCity());
        aMapLocation.setLatitude(position.latitude);
        aMapLocation.setLongitude(position.longitude);
        addMarkerToMap(aMapLocation);
    }

    private void addMarkerToMap(final AMapLocation aMapLocation) {
        final LatLng position = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());

        mMarkerTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Clearing first removes the placeholder marker, so only the avatar marker
                // remains.
                mAMap.clear();
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(position);
                markerOption.title(aMapLocation.getCity()).snippet(aMapLocation.getAddress());
                View markerView = mInflater.inflate(R.layout.map_loc_common, null);
                ImageView avatar = (ImageView)markerView.findViewById(R.id.img_avatar);
                avatar.setImageBitmap(bitmap);
                markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                mAMap.addMarker(markerOption);
            }

            // On failure nothing new is drawn, and any placeholder marker already added stays on
            // the map.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Adds a marker with the default profile image while the avatar is still loading.
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(position);
                markerOption.title(aMapLocation.getCity()).snippet(aMapLocation.getAddress());
                View markerView = mInflater.inflate(R.layout.map_loc_common, null);
                ImageView avatar = (ImageView)markerView.findViewById(R.id.img_avatar);
                avatar.setImageResource(R.drawable.ic_pic_profile);
                markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                mAMap.addMarker(markerOption);
            }
        };

        // Loads the thumbnail of the owner's avatar; the result arrives in mMarkerTarget's
        // callbacks on the main thread.
        Picasso.with(getActivity()).load(ImageHelper.getUserAvatarThumb(mItemInfo.getUserAvatar()))
                .into(mMarkerTarget);
    }

    /**
     * Each explanation dialog is built fresh on every click, from a title resource and a content
     * resource.
     */
    private void showDepositExplanationDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.question_why_deposit_exists)
                .content(R.string.explanation_deposit).build().show();
    }

    private void showMaxRentPeriodExplanationDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.max_rent_period)
                .content(R.string.explanation_max_rent_period).build().show();
    }

    private void showRentWayExplanationDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.rent_way)
                .content(R.string.explanation_rent_way).build().show();
    }
}
