/*
 * Event carrying a loaded ItemInfo together with three flags about it: hasOrdered, isWatching and
 * isLending, each false until set.
 */
package com.zalbera.isharent.event;

import com.zalbera.isharent.entity.ItemInfo;

public class ItemLoadedEvent {
    private ItemInfo mItem;
    private boolean mHasOrdered;
    private boolean mIsWatching;
    private boolean mIsLending;

    public ItemInfo getItem() {
        return mItem;
    }

    public void setItem(ItemInfo item) {
        mItem = item;
    }

    public boolean hasOrdered() {
        return mHasOrdered;
    }

    /**
     * These setters take a Boolean but store a boolean, so a null argument throws
     * NullPointerException on unboxing.
     */
    public void setHasOrdered(Boolean hasOrdered) {
        mHasOrdered = hasOrdered;
    }

    public boolean isWatching() {
        return mIsWatching;
    }

    public void setIsWatching(Boolean isWatching) {
        mIsWatching = isWatching;
    }

    public boolean isLending() {
        return mIsLending;
    }

    public void setIsLending(Boolean isLending) {
        mIsLending = isLending;
    }
}
