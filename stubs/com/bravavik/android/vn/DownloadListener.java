// Stand-in for the SDK's download listener: each step of an APK download; the app's DownloadApkUtils calls it.
package com.bravavik.android.vn;

public abstract class DownloadListener {
    /** A try failed; it will be tried again. */
    public void onRetry(int errorCode, int retryCount, String errorMessage) {}

    /** The install starts. */
    public void onInstallStart() {}

    /** The download starts. */
    public void onDownloadStart() {}

    /** The download failed. */
    public void onDownloadFailed(int errorCode, String errorMessage) {}

    /** The download finished. */
    public void onDownloadFinished() {}
}
