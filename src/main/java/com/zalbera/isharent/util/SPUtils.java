package com.zalbera.isharent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers that take the preference file name on each call, e.g.
 * "sp_file_name_local_user_info" or the per-user "sp_file_name_user_action_data_id_42".
 */
public class SPUtils {

    private SPUtils() {
    }

    private static SharedPreferences getSp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value with the putter matching its type: String, Integer, Boolean, Float or
     * Long. Any other object is stored as its toString(); null removes the key. The write is
     * applied asynchronously.
     */
    public static void put(Context context, String spName, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context, spName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the key with the getter matching the default's type, returning the default when the
     * key is missing. A null default reads the value as a String.
     */
    public static Object get(Context context, String spName, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context, spName);
        if (defaultObject == null) {
            return sp.getString(key, null);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject.toString());
    }

    public static boolean contains(Context context, String spName, String key) {
        return getSp(context, spName).contains(key);
    }
}
