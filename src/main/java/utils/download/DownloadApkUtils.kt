/*
 * Downloads an APK and starts its install. Builder keeps only the application context. start()
 * then fetches the URL on a new thread into files/apk, named after the URL's last path segment,
 * and makes up to TRIES attempts. Every listener call is posted to the main looper. After a good
 * copy it reports finished and opens the system installer through a FileProvider URI.
 */
package utils.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.bravavik.android.vn.DownloadListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads an APK over HTTP into the app's files and starts its install, telling the listener
 * each step (on the main thread): started, a try failed, failed, finished, install started.
 */
class DownloadApkUtils private constructor(private val context: Context, private val url: String) {
    private var listener: DownloadListener? = null
    private val main = Handler(Looper.getMainLooper())

    class Builder {
        private var context: Context? = null
        private var url = ""

        fun context(context: Context) = apply { this.context = context }

        fun url(url: String) = apply { this.url = url }

        // A missing context throws at the !!. The url defaults to an empty string.
        fun build() = DownloadApkUtils(context!!.applicationContext, url)
    }

    fun setDownloadListener(listener: DownloadListener) {
        this.listener = listener
    }

    fun start() {
        main.post { listener?.onDownloadStart() }
        Thread {
            // A URL with no path segment is saved as download.apk. The same name is written over
            // on a later download.
            val file = File(File(context.filesDir, "apk").apply { mkdirs() }, Uri.parse(url).lastPathSegment ?: "download.apk")
            // With TRIES = 3, failures 1 and 2 report onRetry with -1 and the try number. Only the
            // third reports onDownloadFailed. A non-2xx answer counts as a failure through the
            // thrown IOException.
            for (retry in 1..TRIES) {
                try {
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                        file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                    }
                    main.post {
                        listener?.onDownloadFinished()
                        install(file)
                    }
                    // Returning ends the thread, so no further try runs after a success.
                    return@Thread
                } catch (e: Exception) {
                    main.post { if (retry < TRIES) listener?.onRetry(-1, retry, e.toString()) else listener?.onDownloadFailed(-1, e.toString()) }
                }
            }
        }.start()
    }

    private fun install(file: File) {
        listener?.onInstallStart()
        // The authority is the package name plus ".apk.provider". getUriForFile throws unless a
        // FileProvider with that authority covers the apk folder.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".apk.provider", file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    private companion object {
        const val TRIES = 3
    }
}
