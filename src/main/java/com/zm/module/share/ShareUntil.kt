package com.zm.module.share

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.zm.common.BaseApplication
import com.zm.common.utils.ToastUtils
import java.io.File
import java.io.InputStream
import java.net.URL
import wechat.WeChat

/** The app's share module: hands links, pictures and mini programs to WeChat. */
object ShareUntil {
    @JvmStatic
    fun openMiniProgram(appId: String, path: String) {
        // A false return leads to a toast in place of the mini program.
        if (!WeChat.launchMiniProgram(appId, path)) ToastUtils.toast("请先安装微信")
    }

    /** Shares the web page [url] with its [title] and [summary] (the page's picture [imgUrl] stays on the page). */
    @JvmStatic
    fun shareWebPage(url: String, title: String, summary: String, imgUrl: String) = share(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$title\n$summary\n$url")
    )

    /** Shares the picture [bitmap], written to the app's cache. */
    @JvmStatic
    fun sharePicture(bitmap: Bitmap) {
        val app = BaseApplication.app
        // A fixed file name, so each share overwrites the last picture.
        val file = File(app.cacheDir, "share/picture.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider".
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
        // The read grant lets the receiving app open the content uri.
        share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /** The content at [url]. */
    @JvmStatic
    fun openStream(url: String): InputStream = URL(url).openStream()

    /**
     * NEW_TASK is required when starting an activity from the application context.
     */
    private fun share(intent: Intent) =
        BaseApplication.app.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
