/* Stand-in for the Umeng update SDK's UpdateResponse (the SDK is served by no registry): what an
 * update check found about the newest version. */
package com.umeng.update;

/**
 * The newest version as named by the update settings; fields are null when not named.
 */
public class UpdateResponse {

    /** True when the newest version is newer than the installed one. */
    public boolean hasUpdate;
    /** Version name of the newest version (its code when no name is set). */
    public String version;
    /** Version code of the newest version, 0 when none is named. */
    public int versionCode;
    /** Release notes of the newest version. */
    public String updateLog;
    /** Where the newest version can be fetched. */
    public String path;

    @Override
    public String toString() {
        return "UpdateResponse[hasUpdate=" + hasUpdate + " version=" + version + " versionCode=" + versionCode
                + " path=" + path + "]";
    }
}
