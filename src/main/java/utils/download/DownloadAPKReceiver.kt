package utils.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import configs.getSp

/**
 * Opens a campaign's app: wakes it when installed, else hands over to the download. When a
 * downloaded app is installed (PACKAGE_ADDED), it wakes it with the link stored for it.
 */
class DownloadAPKReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Package broadcasts carry the package name as the scheme-specific part of their data URI.
        // An intent with no data is ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return
        val sp = Kue.kue.getSp()
        // Only packages with a stored DOWNLOAD_APK_PACKAGE key are woken on install. Any other
        // installed package is left alone.
        if (intent.action == Intent.ACTION_PACKAGE_ADDED && sp.contains("$packageName|DOWNLOAD_APK_PACKAGE")) {
            // If no link was stored, the empty string makes wakeApp open the launcher page.
            wakeApp(sp.getString("$packageName|DOWNLOAD_APK_WAKE", "") ?: "", context, packageName, true)
        }
    }

    companion object {
        fun launchOrDownload(context: Context, openUrl: String, packageName: String, onInstalled: (Context) -> Unit, onNotInstalled: () -> Unit) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That exception is the whole install check.
            val installed = try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (installed) onInstalled(context) else onNotInstalled()
        }

        /** Opens [packageName] at [openUrl], or at its launcher page when there is no link or it can't take it. */
        fun wakeApp(openUrl: String, context: Context, packageName: String, afterInstall: Boolean) {
            LogUtils.tag("DownloadAPKReceiver").i("wake $packageName at $openUrl, after install: $afterInstall")
            val launch = context.packageManager.getLaunchIntentForPackage(packageName)
            val wake = if (openUrl.isEmpty()) launch else Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)).setPackage(packageName)
            try {
                // A null intent means there is no link and no launcher activity, so the function
                // returns without starting anything.
                context.startActivity(wake?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ?: return)
            } catch (e: Exception) {
                // If the link can't be started, this falls back to the launcher page. With no
                // launcher page, nothing opens.
                launch?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
        }
    }
}
