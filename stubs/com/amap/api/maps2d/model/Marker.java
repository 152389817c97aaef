/* Stand-in for the AMap 2D map SDK's Marker (the SDK is served by no registry): a marker added to an
 * AMap, with its position, texts, icon and info window state. */
package com.amap.api.maps2d.model;

/**
 * A marker on a map, made by AMap.addMarker.
 */
public final class Marker {

    /**
     * The map that holds a marker (how a marker reaches its AMap in this stand-in).
     */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private static int sNextId = 0;

    private final String mId;
    private final Host mHost;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private boolean mVisible;
    private boolean mDraggable;
    private Object mObject;
    private boolean mInfoWindowShown = false;
    private boolean mRemoved = false;

    public Marker(MarkerOptions options, Host host) {
        synchronized (Marker.class) {
            mId = "Marker" + (sNextId++);
        }
        mHost = host;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mVisible = options.isVisible();
        mDraggable = options.isDraggable();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Hiding a marker also closes its info window.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * Opens this marker's info window, closing any other one of the map.
     */
    public void showInfoWindow() {
        if (!mRemoved && mVisible && mHost != null) {
            mHost.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (mInfoWindowShown && mHost != null) {
            mHost.hideInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /**
     * Set by the map when it opens or closes this marker's info window.
     */
    public void setInfoWindowShown(boolean shown) {
        mInfoWindowShown = shown;
    }

    /**
     * Takes the marker off its map; later calls do nothing.
     */
    public void remove() {
        if (mRemoved) {
            return;
        }
        mRemoved = true;
        if (mHost != null) {
            mHost.removeMarker(this);
        }
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return mId + "[" + mPosition + " " + mTitle + "]";
    }
}
