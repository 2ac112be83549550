/*
 * Routes a link either to an app download/launch or to a plain page open. A hierarchical URL whose
 * query has type=1 goes to DownloadAPKReceiver.launchOrDownload. That call gets two lambdas: one
 * records source info and wakes the installed app, the other builds a DownloadApkUtils download
 * with a listener. Any other URL is pushed to the in-app task page or opened with a VIEW intent,
 * depending on the caller type. The downloading flag lives on the instance and is shared across
 * calls. Listener callbacks set and clear it, and startDownload reads it to refuse a second
 * download.
 */
package utils.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.edit
import com.bravavik.android.report.EventReporter
import com.bravavik.android.un.z
import com.bravavik.android.vn.DownloadListener
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.utils.LogUtils
import configs.getSp
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_ActivityAdapter
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_DspSdkAd
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_LinkAd
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_WVJBWebViewHelper
import java.net.URLDecoder

class DownloadEntrance {
    /**
     * Only onDownloadStart sets this to true. Install start, failure, finish and resetDownloading
     * clear it. A tap that comes before onDownloadStart fires is therefore not blocked.
     */
    private var downloading = false

    /**
     * fromType picks the tracking and fallback behaviour. downloadFrom is stored as the source
     * only when fromType is neither 1 nor 5, and sspName and strategyId are stored as given.
     */
    fun startDownload(
        context: Context,
        @DownloadEntranceType fromType: Int,
        url: String,
        downloadFrom: String,
        sspName: String,
        strategyId: Int
    ) {
        val parse = Uri.parse(url)
        // The isHierarchical check must come first, because Uri.getQueryParameter throws
        // UnsupportedOperationException on an opaque URI such as "mailto:x".
        if (parse != null && parse.isHierarchical) {
            val value = parse.getQueryParameter("type")
            if (value == "1") {
                // A repeated request while a download is active only shows the toast again and
                // starts nothing.
                if (downloading) {
                    Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()
                    return
                }

                // This is a var so that type 5 can change the fallback. With no "from" parameter,
                // type 5 gets "dongdong" and every other type gets "lele".
                var openFrom = parse.getQueryParameter("from") ?: "lele"
                val openUrl = parse.getQueryParameter("a")?.let {
                    if (it.isNotEmpty()) URLDecoder.decode(it) else it
                } ?: ""
                val packName = parse.getQueryParameter("package") ?: "com.scholar.leyuangame"
                val campaignId = parse.getQueryParameter("campaignId") ?: ""
                // There is no else branch, so types 2, 3, 4 and 6 report no click event.
                when (fromType) {
                    CLAZZ_NAME_WVJBWebViewHelper -> {
                        //埋点
                        EventReporter.report(
                            "user_action",
                            listOf("download_app", "click", "null", "null", campaignId, openFrom)
                        )
                    }

                    CLAZZ_NAME_ActivityAdapter -> {
                        //埋点
                        openFrom = parse.getQueryParameter("from") ?: "dongdong"
                        EventReporter.report(
                            "user_action",
                            listOf("download_app", "click", "null", "null", campaignId, openFrom)
                        )
                    }
                }
                // Which of the two lambdas runs is decided inside launchOrDownload. The first
                // lambda passes its argument on to wakeApp.
                DownloadAPKReceiver.Companion.launchOrDownload(
                    context, openUrl, packName,
                    {
                        //保存来源信息并唤起应用
                        Kue.kue.getSp().edit {
                            // Every key is prefixed with "packName|", so records for different
                            // packages sit side by side. For example, package "a.b" writes
                            // "a.b|ACTIVITY_APK_FROM".
                            putString(
                                "$packName|ACTIVITY_APK_FROM",
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) openFrom else downloadFrom
                            )
                            putString("$packName|ACTIVITY_APK_FROM_SSPNAME", sspName)
                            putInt("$packName|ACTIVITY_APK_FROM_STRATEGYID", strategyId)
                            putString("$packName|ACTIVITY_APK_PACKAGE", packName)
                            putString("$packName|ACTIVITY_APK_WAKE", openUrl)
                            putString("$packName|ACTIVITY_APK_CAMPAIGN_ID", campaignId)
                        }
                        // Preferences are written before the wake, so the stored source already
                        // exists when the app is launched.
                        DownloadAPKReceiver.Companion.wakeApp(openUrl, it, packName, false)
                    },
                    {
                        //下载apk
                        val apkUtils: DownloadApkUtils = DownloadApkUtils.Builder().context(context).url(url).build()
                        // Each callback captures openFrom, campaignId and the other locals of this
                        // call. Events for one download therefore carry that request's values.
                        apkUtils.setDownloadListener(object : DownloadListener() {
                            override fun onInstallStart() {
                                // Install start marks the download as over. These DOWNLOAD_APK_*
                                // keys are separate from the ACTIVITY_APK_* keys, so an install
                                // record and a launch record for the same package do not overwrite
                                // each other.
                                downloading = false
                                LogUtils.tag("DownloadEntrance").d("simpleName=$fromType , downloadFrom=$downloadFrom , packageName=$packName , campaignId=$campaignId , url=$url")
                                Kue.kue.getSp().edit {
                                    putString(
                                        "$packName|DOWNLOAD_APK_FROM",
                                        if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                            openFrom
                                        } else downloadFrom
                                    )
                                    putString("$packName|DOWNLOAD_APK_SSPNAME", sspName)
                                    putInt("$packName|DOWNLOAD_APK_STRATEGYID", strategyId)
                                    putString("$packName|DOWNLOAD_APK_PACKAGE", packName)
                                    putString("$packName|DOWNLOAD_APK_WAKE", openUrl)
                                    putString("$packName|DOWNLOAD_APK_CAMPAIGN_ID", campaignId)
                                }
                                //埋点
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                    EventReporter.report(
                                        "user_action",
                                        listOf("download_app", "start_install", "null", "null", campaignId, openFrom)
                                    )
                                }
                            }

                            override fun onDownloadStart() {
                                // From this point on, further startDownload calls with type=1
                                // return early at the downloading check.
                                downloading = true
                                Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()
                                //埋点
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                    EventReporter.report(
                                        "user_action",
                                        listOf("download_app", "start_download", "null", "null", campaignId, openFrom)
                                    )
                                }
                            }

                            override fun onDownloadFailed(errorCode: Int, errorMessage: String) {
                                downloading = false
                                // Clearing the flag on failure lets the user tap again to restart
                                // the download.
                                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show()
                                //埋点
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                    EventReporter.report(
                                        "user_action",
                                        listOf("download_app", "downloadfail", "null", "null", campaignId, openFrom)
                                    )
                                }
                            }

                            override fun onDownloadFinished() {
                                //埋点
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                    EventReporter.report(
                                        "user_action",
                                        listOf("download_app", "finish_download", "null", "null", campaignId, openFrom)
                                    )
                                }
                                // The flag is cleared only after the finish event has been
                                // reported.
                                downloading = false
                            }

                            override fun onRetry(errorCode: Int, retryCount: Int, errorMessage: String) {
                                //埋点
                                if (fromType == CLAZZ_NAME_WVJBWebViewHelper || fromType == CLAZZ_NAME_ActivityAdapter) {
                                    // The retry count is embedded in the event name, so retryCount
                                    // 2 reports "downloadfail_2". The flag is left set, so the
                                    // download still counts as active.
                                    EventReporter.report(
                                        "user_action",
                                        listOf("download_app", "downloadfail_$retryCount", "null", "null", campaignId, openFrom)
                                    )
                                }
                            }
                        })
                        // The listener is attached before start(), so the callbacks that maintain
                        // downloading are in place when the download begins.
                        apkUtils.start()
                    })
            } else {
                // For a hierarchical link without type=1, type 5 opens it in the in-app task page.
                // Every other type, including 2 and 4, hands it to an external VIEW intent.
                if (fromType == CLAZZ_NAME_ActivityAdapter) {
                    z.c_3.c()
                    KueRouter.push(
                        "/module_task/page", mapOf(
                            "url" to url
                        )
                    )
                } else {
                    openUrl(context, url)
                }
            }
        } else {
            // For an opaque URI, only types 3 and 6 open it externally and type 5 routes it
            // in-app. Types 1, 2 and 4 do nothing.
            if (fromType == CLAZZ_NAME_LinkAd || fromType == CLAZZ_NAME_DspSdkAd) {
                openUrl(context, url)
            } else if (fromType == CLAZZ_NAME_ActivityAdapter) {
                z.c_3.c()
                KueRouter.push(
                    "/module_task/page", mapOf(
                        "url" to url
                    )
                )
            }
        }
    }

    /**
     * A null URL does nothing, and a null context skips startActivity without an error. Exceptions
     * from parsing or from starting the activity, such as no app handling the URI, are caught and
     * logged.
     */
    fun openUrl(context: Context?, urlString: String?) {
        if (urlString != null) {
            runCatching {
                val uri = Uri.parse(urlString)
                // This action string has the same value as Intent.ACTION_VIEW.
                val viewIntent = Intent("android.intent.action.VIEW", uri)
                context?.startActivity(viewIntent)
            }.onFailure {
                LogUtils.tag("DownloadEntrance").e(it)
            }
        }
    }

    /**
     * This lets a caller release the guard when none of the listener callbacks that clear it will
     * run.
     */
    fun resetDownloading() {
        downloading = false
    }

    /**
     * With SOURCE retention the annotation only marks which Int values fromType expects. It is not
     * kept in the compiled code, and the compiler does not check those values.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class DownloadEntranceType {
        companion object {
            const val CLAZZ_NAME_WVJBWebViewHelper = 1
            /**
             * Values 2 and 4 match no branch in startDownload. With type=1 they still download and
             * store downloadFrom, and otherwise a hierarchical link is opened externally.
             */
            const val CLAZZ_NAME_ZMRewardVideoActivity = 2
            const val CLAZZ_NAME_LinkAd = 3
            const val CLAZZ_NAME_DspRewardVideoActivity = 4
            const val CLAZZ_NAME_ActivityAdapter = 5
            const val CLAZZ_NAME_DspSdkAd = 6
        }
    }
}
