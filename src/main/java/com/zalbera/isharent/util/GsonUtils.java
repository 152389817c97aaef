package com.zalbera.isharent.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson configured like the REST client in ApiServiceManager, so JSON written to caches and
 * the local database reads back the same way as API responses.
 */
public class GsonUtils {
    /**
     * Same date pattern the API uses, e.g. "2015-07-07 18:30:00".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gson instances are thread-safe, so one is shared by every caller.
     */
    private static final Gson DEFAULT_GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private GsonUtils() {
    }

    public static Gson getDefault() {
        return DEFAULT_GSON;
    }
}
