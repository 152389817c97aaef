/* Stand-in for the Umeng update SDK's UpdateStatus (the SDK is served by no registry): the status
 * codes UmengUpdateListener receives. */
package com.umeng.update;

/**
 * Outcome of an update check.
 */
public class UpdateStatus {

    /** A newer version exists. */
    public static final int Yes = 0;
    /** The app is up to date (or no newest version is named). */
    public static final int No = 1;
    /** Not checked because there is no Wi-Fi. */
    public static final int NoneWifi = 2;
    /** The check timed out. */
    public static final int Timeout = 3;

    private UpdateStatus() {
    }
}
