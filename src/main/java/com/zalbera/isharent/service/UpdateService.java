/*
 * Exposes one instance, created when the class loads, and a static update method that takes a
 * context.
 */
package com.zalbera.isharent.service;

import android.content.Context;

public class UpdateService {

    private static UpdateService instance = new UpdateService();

    public static UpdateService getInstance() {
        return instance;
    }

    private UpdateService() {
    }

    public static void update(Context context) {
    }
}
