package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry, also opened by LeanCloud for push notifications. It starts MainActivity with
 * the extras it received (such as push data) and closes itself, so it never stays in the back
 * stack.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
