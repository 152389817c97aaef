/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;

public class UpdateDialogActivity extends Activity {
}
