package com.zalbera.isharent.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversion from the system DisplayMetrics, so no Context is needed.
 */
public class ScreenUtils {

    /**
     * Status bar height used when the platform does not publish status_bar_height.
     */
    private static final int DEFAULT_STATUS_BAR_HEIGHT_DP = 25;

    private ScreenUtils() {
    }

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Converts dp to whole pixels, rounding to nearest, e.g. 8 dp at density 3.0 gives 24 px.
     */
    public static int dp2px(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthAsPx() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Screen width in dp, rounded down, e.g. 1080 px at density 3.0 gives 360.
     */
    public static int getScreenWidthAsDp() {
        DisplayMetrics dm = getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density);
    }

    private static int getScreenHeightAsPx() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Screen height minus the status bar height, in pixels.
     */
    public static int getScreenHeightAsPxWithoutStatusBar() {
        return getScreenHeightAsPx() - getStatusBarHeight();
    }

    /**
     * Status bar height in pixels from the framework dimension status_bar_height, or 25 dp when
     * the platform does not define it.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            if (height > 0) {
                return height;
            }
        }
        return dp2px(DEFAULT_STATUS_BAR_HEIGHT_DP);
    }
}
