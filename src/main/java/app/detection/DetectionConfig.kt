package app.detection

import android.Manifest
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import com.geek.detection.DetectionEntry
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * 设备检测的配置与状态：白名单、设备信息、检测参数，以及把上报结果交给发起该 requestCode 的一方
 */
object DetectionConfig {
    /** What the report for one request code ended in: 4098 with the server's [appId], 4112/4128 with the last [score]. */
    data class Dispatch(val requestCode: Int, val code: Int, val appId: String?, val score: Float, val flag: Boolean)

    /** Who asked for each request code; dispatching hands the result on once and forgets the asker. */
    val requests = ConcurrentHashMap<Int, (Dispatch) -> Unit>()

    val sdWhitelist = lazy(SdWhitelistLoader)
    val whitelist = lazy(WhitelistLoader)

    val deviceInfo: MutableMap<String, String> = LinkedHashMap()

    var reportPayload = ByteArray(0)

    const val autoFeedbackKey = "autoFeedback"

    val permissionE5E5 = Manifest.permission.ACCESS_FINE_LOCATION
    val permission981B = Manifest.permission.ACCESS_COARSE_LOCATION
    val calendarPermission = Manifest.permission.READ_CALENDAR
    val recordAudioPermission = Manifest.permission.RECORD_AUDIO
    val phonePermission = Manifest.permission.READ_PHONE_STATE
    val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    val cameraPermission = Manifest.permission.CAMERA

    /** The score from which a device counts as risky; 0 until the parameters arrive, and detection is off till then. */
    var threshold = 0f
        private set

    /** Fewer user apps than this is a risk mark. */
    var pkgThreshold = 0
        private set

    private val context: Context get() = DetectionEntry.getContext()

    /**
     * True on any device that lists a 64-bit ABI, even when this process itself runs as 32-bit.
     */
    val isCpu64Bit get() = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()

    val isEmulator
        get() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.HARDWARE in listOf("goldfish", "ranchu") || Build.PRODUCT.contains("sdk")

    val hasOverlayPermission get() = Settings.canDrawOverlays(context)

    @Suppress("DEPRECATION")
    val isHeadsetPlugged get() = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn

    val isAccessibilityEnabled
        get() = (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled

    /** Monday to Friday, 9:00 to 18:00. */
    fun isWorkingHours(): Boolean {
        val now = Calendar.getInstance()
        // This covers Monday to Friday and 9:00 to 17:59. An hour of 18 or later, and any weekend
        // day, is outside working hours.
        return now.get(Calendar.DAY_OF_WEEK) in Calendar.MONDAY..Calendar.FRIDAY && now.get(Calendar.HOUR_OF_DAY) in 9 until 18
    }

    fun isDetectionDisabled() = threshold <= 0f

    fun applyParams(threshold: Float, pkgThreshold: Int, autoFeedback: Boolean, feedbackInterval: Int) {
        this.threshold = threshold
        this.pkgThreshold = pkgThreshold
        // apply() writes in the background. The preferences return the new values at once, but
        // they may not be on disk yet.
        DetectionEntry.getPreferences().edit().putBoolean(autoFeedbackKey, autoFeedback)
            .putInt("feedbackInterval", feedbackInterval).apply()
    }

    /** The last device map's risk score: the share of its risk marks that are set (emulator, root, Magisk, ADB, accessibility, few user apps). */
    fun getLastScore(): Float {
        // Six marks: the five flags, plus a user-app count below pkgThreshold. A missing or
        // non-numeric count counts as not below. For example, two marks set gives 2/6 ≈ 0.33.
        val marks = listOf("8E13", "A25E", "EA6B", "F9A5", "A91A").map { deviceInfo[it] == "true" } +
            ((deviceInfo["066D"]?.toIntOrNull() ?: pkgThreshold) < pkgThreshold)
        return marks.count { it }.toFloat() / marks.size
    }

    fun dispatchResult(appId: String?, requestCode: Int, code: Int, flag: Boolean) =
        dispatch(Dispatch(requestCode, code, appId, getLastScore(), flag))

    fun dispatchFailure(score: Float, requestCode: Int, code: Int, flag: Boolean) =
        dispatch(Dispatch(requestCode, code, null, score, flag))

    private fun dispatch(result: Dispatch) {
        // Removing and invoking in one step means a second dispatch for the same code finds no
        // asker, and a result for a code nobody asked for is dropped.
        requests.remove(result.requestCode)?.invoke(result)
    }
}
