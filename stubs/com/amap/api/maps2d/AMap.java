/* Stand-in for the AMap 2D map SDK's AMap (the SDK is served by no registry): the map controller of a
 * MapView. It draws nothing; it keeps the camera, markers and my-location state and calls the
 * listeners the app sets as the camera moves and as the view is tapped or dragged. */
package com.amap.api.maps2d;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of one MapView. Camera moves call OnCameraChangeListener.onCameraChange at once and
 * onCameraChangeFinish from the main looper once the camera has settled (several moves in a row
 * settle once).
 */
public class AMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 3.0F;
    private static final float MAX_ZOOM = 19.0F;
    /** Camera of a new map: Beijing at zoom 10. */
    private static final CameraPosition DEFAULT_CAMERA =
            new CameraPosition(new LatLng(39.90923D, 116.397428D), 10.0F, 0.0F, 0.0F);

    private static final String STATE_LATITUDE = "com.amap.api.maps2d.camera.latitude";
    private static final String STATE_LONGITUDE = "com.amap.api.maps2d.camera.longitude";
    private static final String STATE_ZOOM = "com.amap.api.maps2d.camera.zoom";
    private static final String STATE_TILT = "com.amap.api.maps2d.camera.tilt";
    private static final String STATE_BEARING = "com.amap.api.maps2d.camera.bearing";

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click is handled; false lets the map centre the marker and open its
         * info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        /**
         * The whole info window, or null to use getInfoContents.
         */
        View getInfoWindow(Marker marker);

        /**
         * The contents of a default info window, or null for the default title and snippet.
         */
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    private CameraPosition mCameraPosition = DEFAULT_CAMERA;
    private int mMapType = MAP_TYPE_NORMAL;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLoadedListener mOnMapLoadedListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled = false;
    private boolean mLocationSourceActive = false;
    private Location mMyLocation;

    private Marker mInfoWindowMarker;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (mLocationSourceActive && location != null) {
                        mMyLocation = location;
                    }
                }
            };

    private final Runnable mCameraFinishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mDestroyed && mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChangeFinish(mCameraPosition);
            }
        }
    };

    private final Runnable mMapLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDestroyed) {
                return;
            }
            mLoaded = true;
            if (mOnMapLoadedListener != null) {
                mOnMapLoadedListener.onMapLoaded();
            }
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /**
     * Moves the camera at once.
     */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        setCamera(update.apply(mCameraPosition));
    }

    /**
     * The stand-in does not animate: the camera jumps, then the callback finishes.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight(),
                mMapView.getResources().getDisplayMetrics().density);
    }

    private void setCamera(CameraPosition position) {
        if (mDestroyed || position == null) {
            return;
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        mCameraPosition = zoom == position.zoom ? position
                : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (mInfoWindowMarker != null) {
            mMapView.placeInfoWindow(infoWindowAnchor(mInfoWindowMarker));
        }
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
        mHandler.removeCallbacks(mCameraFinishRunnable);
        mHandler.post(mCameraFinishRunnable);
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        if (options == null || options.getPosition() == null || mDestroyed) {
            return null;
        }
        Marker marker = new Marker(options, this);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Removes every marker (and the info window).
     */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(mMarkers)) {
            marker.remove();
        }
        mMarkers.clear();
    }

    @Override
    public void removeMarker(Marker marker) {
        if (marker == mInfoWindowMarker) {
            hideInfoWindow(marker);
        }
        mMarkers.remove(marker);
    }

    /**
     * Asks the InfoWindowAdapter for the window (a title and snippet text when it has none) and
     * shows it above the marker.
     */
    @Override
    public void showInfoWindow(final Marker marker) {
        if (mInfoWindowMarker != null && mInfoWindowMarker != marker) {
            hideInfoWindow(mInfoWindowMarker);
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            if (marker.getTitle() == null && marker.getSnippet() == null) {
                return;
            }
            TextView textView = new TextView(mMapView.getContext());
            StringBuilder text = new StringBuilder();
            if (marker.getTitle() != null) {
                text.append(marker.getTitle());
            }
            if (marker.getSnippet() != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(marker.getSnippet());
            }
            textView.setText(text);
            view = textView;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        marker.setInfoWindowShown(true);
        mMapView.showInfoWindow(view, infoWindowAnchor(marker));
    }

    /**
     * Top centre of the marker's icon, where the info window's bottom goes.
     */
    private Point infoWindowAnchor(Marker marker) {
        Point point = getProjection().toScreenLocation(marker.getPosition());
        point.offset(0, -Math.round(marker.getAnchorV() * iconHeight(marker)));
        return point;
    }

    private int iconWidth(Marker marker) {
        int width = marker.getIcon().getWidth();
        return width > 0 ? width : Math.round(24 * mMapView.getResources().getDisplayMetrics().density);
    }

    private int iconHeight(Marker marker) {
        int height = marker.getIcon().getHeight();
        return height > 0 ? height : Math.round(36 * mMapView.getResources().getDisplayMetrics().density);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        marker.setInfoWindowShown(false);
        if (marker == mInfoWindowMarker) {
            mInfoWindowMarker = null;
            mMapView.removeInfoWindow();
        }
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Called once the map is loaded (from the main looper after MapView.onCreate).
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
        if (mLoaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    // ---- my location ----

    /**
     * Replaces the source; when my-location is on, the old one is deactivated and the new one activated.
     */
    public void setLocationSource(LocationSource source) {
        if (source == mLocationSource) {
            return;
        }
        deactivateLocationSource();
        mLocationSource = source;
        if (mMyLocationEnabled) {
            activateLocationSource();
        }
    }

    /**
     * Turning it on activates the LocationSource, turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else {
            deactivateLocationSource();
        }
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * The last fix the active LocationSource gave, null before any.
     */
    public Location getMyLocation() {
        return mMyLocation;
    }

    private void activateLocationSource() {
        if (mLocationSource != null && !mLocationSourceActive && !mDestroyed) {
            mLocationSourceActive = true;
            mLocationSource.activate(mMyLocationListener);
        }
    }

    private void deactivateLocationSource() {
        if (mLocationSource != null && mLocationSourceActive) {
            mLocationSourceActive = false;
            mLocationSource.deactivate();
        }
    }

    // ---- driven by MapView ----

    void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mCameraPosition = new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(STATE_LATITUDE), savedInstanceState.getDouble(STATE_LONGITUDE)),
                    savedInstanceState.getFloat(STATE_ZOOM), savedInstanceState.getFloat(STATE_TILT),
                    savedInstanceState.getFloat(STATE_BEARING));
        }
        if (!mLoaded) {
            mHandler.post(mMapLoadedRunnable);
        }
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putDouble(STATE_LATITUDE, mCameraPosition.target.latitude);
        outState.putDouble(STATE_LONGITUDE, mCameraPosition.target.longitude);
        outState.putFloat(STATE_ZOOM, mCameraPosition.zoom);
        outState.putFloat(STATE_TILT, mCameraPosition.tilt);
        outState.putFloat(STATE_BEARING, mCameraPosition.bearing);
    }

    /**
     * Deactivates the location source, drops the markers and stops calling listeners.
     */
    void onDestroy() {
        deactivateLocationSource();
        clear();
        mHandler.removeCallbacks(mCameraFinishRunnable);
        mHandler.removeCallbacks(mMapLoadedRunnable);
        mDestroyed = true;
    }

    /**
     * A drag by (dx, dy) pixels: the map follows the finger when scroll gestures are on.
     */
    void onDrag(float dx, float dy) {
        if (!mUiSettings.isScrollGesturesEnabled()) {
            return;
        }
        Point centre = new Point(Math.round(mMapView.getWidth() / 2.0F - dx), Math.round(mMapView.getHeight() / 2.0F - dy));
        LatLng target = getProjection().fromScreenLocation(centre);
        setCamera(new CameraPosition(target, mCameraPosition.zoom, mCameraPosition.tilt, mCameraPosition.bearing));
    }

    /**
     * A tap: the topmost visible marker under it gets the marker click, otherwise the map click.
     */
    void onTap(float x, float y) {
        if (mDestroyed) {
            return;
        }
        Projection projection = getProjection();
        for (int index = mMarkers.size() - 1; index >= 0; index--) {
            Marker marker = mMarkers.get(index);
            if (!marker.isVisible()) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            int width = iconWidth(marker);
            int height = iconHeight(marker);
            float left = point.x - marker.getAnchorU() * width;
            float top = point.y - marker.getAnchorV() * height;
            if (x >= left && x <= left + width && y >= top && y <= top + height) {
                boolean handled = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
                if (!handled && !marker.isRemoved()) {
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mInfoWindowMarker != null) {
            hideInfoWindow(mInfoWindowMarker);
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
