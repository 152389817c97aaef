package com.zalbera.isharent.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Converts Parcelables to and from byte arrays so they can be stored in a database blob. The bytes
 * are only valid for the same class layout on the same platform, which is enough for the local
 * message cache.
 */
public class ParcelableUtil {

    private ParcelableUtil() {
    }

    /**
     * Writes the object with its writeToParcel and returns the parcel's bytes; null for null.
     */
    public static byte[] marshall(Parcelable parcelable) {
        if (parcelable == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Rebuilds an object from bytes made by marshall, using the class's CREATOR.
     */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(bytes);
        try {
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns an obtained parcel holding the bytes, positioned at the start. The caller recycles
     * it.
     */
    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
