// Stand-in for the SDK's download listener: each step of an APK download; the app's DownloadApkUtils calls it.
package com.bravavik.android.vn;

public abstract class a_2 {
    /** A try failed; it will be tried again. */
    public void a(int errorCode, int retryCount, String errorMessage) {}

    /** The install starts. */
    public void b() {}

    /** The download starts. */
    public void c() {}

    /** The download failed. */
    public void d(int errorCode, String errorMessage) {}

    /** The download finished. */
    public void e() {}
}
