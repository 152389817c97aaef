package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zalbera.isharent.R;
import com.zalbera.isharent.util.Constants;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a place on a full-screen map: a marker with the owner's avatar at the given point and the
 * address below. Opened from an item's rent rules and from a borrow request. Without coordinates
 * only the address is shown.
 */
public class LocationInfoActivity extends BaseActivity {

    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_AVATAR = "avatar";

    MapView mMapView;
    TextView mAddressTextView;

    private AMap mAMap;
    private String mLocation;
    private Double mLongitude;
    private Double mLatitude;
    private String mAvatar;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target.
     */
    private Target mMarkerTarget;

    /**
     * @param location  address text shown under the map
     * @param longitude may be null when the place has no coordinates
     * @param latitude  may be null when the place has no coordinates
     * @param avatar    avatar key of the user at that place, for the marker; may be null
     */
    public static void start(Context context, String location, Double longitude, Double latitude, String avatar) {
        Intent intent = new Intent(context, LocationInfoActivity.class);
        intent.putExtra(PARAM_LOCATION, location);
        if (longitude != null && latitude != null) {
            intent.putExtra(PARAM_LONGITUDE, longitude.doubleValue());
            intent.putExtra(PARAM_LATITUDE, latitude.doubleValue());
        }
        intent.putExtra(PARAM_AVATAR, avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        setTitle(R.string.title_location_info);
        mMapView = (MapView) findViewById(R.id.map_location_info);
        mAddressTextView = (TextView) findViewById(R.id.text_location_info_address);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mLocation = bundle.getString(PARAM_LOCATION);
            mAvatar = bundle.getString(PARAM_AVATAR);
            if (bundle.containsKey(PARAM_LONGITUDE) && bundle.containsKey(PARAM_LATITUDE)) {
                mLongitude = bundle.getDouble(PARAM_LONGITUDE);
                mLatitude = bundle.getDouble(PARAM_LATITUDE);
            }
        }

        // MapView needs every lifecycle call forwarded, starting with the saved state here.
        mMapView.onCreate(savedInstanceState);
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
        if (StringUtils.isNotBlank(mLocation)) {
            mAddressTextView.setText(mLocation);
            mAddressTextView.setVisibility(View.VISIBLE);
        } else {
            mAddressTextView.setVisibility(View.GONE);
        }

        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        if (mLongitude != null && mLatitude != null) {
            LatLng position = new LatLng(mLatitude, mLongitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, Constants.MAP_ITEM_ADDRESS_ZOOM);
            mAMap.moveCamera(cameraUpdate);
            addMarkerToMap(position);
        }
    }

    /**
     * Puts a placeholder avatar marker at once and replaces it with the real avatar when it has
     * loaded. On failure the placeholder stays.
     */
    private void addMarkerToMap(final LatLng position) {
        mMarkerTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mAMap.clear();
                View markerView = getLayoutInflater().inflate(R.layout.map_loc_common, null);
                ImageView avatar = (ImageView) markerView.findViewById(R.id.img_avatar);
                avatar.setImageBitmap(bitmap);
                addMarker(position, markerView);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                mAMap.clear();
                View markerView = getLayoutInflater().inflate(R.layout.map_loc_common, null);
                ImageView avatar = (ImageView) markerView.findViewById(R.id.img_avatar);
                avatar.setImageResource(R.drawable.ic_pic_profile);
                addMarker(position, markerView);
            }
        };

        if (StringUtils.isNotBlank(mAvatar)) {
            Picasso.with(this).load(ImageHelper.getUserAvatarThumb(mAvatar)).into(mMarkerTarget);
        } else {
            mMarkerTarget.onPrepareLoad(null);
        }
    }

    private void addMarker(LatLng position, View markerView) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(position);
        if (mLocation != null) {
            markerOption.title(mLocation);
        }
        markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
        mAMap.addMarker(markerOption);
    }
}
