/*
 * Reads device traits for the detection report and runs risk checks. Each check is a single probe:
 * a system property, the debugger state, the names of interfaces that are up, a class lookup, or
 * fixed file paths. getCheckState counts how many of root, Magisk, Xposed, Frida and
 * DetectionConfig.isEmulator hit, so it ranges from 0 to 5. Getters read the system afresh on each
 * call. Where the system gives nothing, they fall back to -1, empty, "0" or "none".
 */
package app.detection.info

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import app.detection.DetectionConfig
import com.geek.detection.DetectionEntry
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 设备的系统信息与风险检查。检查项只以上报键命名，这里各看一处设备特征：
 * B55B 调试器、A4E7 VPN、A1D0 Xposed、4EEA Frida。
 */
object SystemInfo {
    /**
     * Read on each use, so DetectionEntry's context must be set before any check or getter runs.
     */
    private val context: Context get() = DetectionEntry.getContext()

    /** A proxy server is set. */
    fun checkPs() = !System.getProperty("http.proxyHost").isNullOrEmpty()

    /**
     * True only while a debugger is attached right now, not if one was attached earlier.
     */
    fun checkB55B() = Debug.isDebuggerConnected()

    /**
     * Only interfaces that are up count, so a configured VPN that is down doesn't hit.
     */
    fun checkA4E7() = interfaces().any { it.isUp && (it.name.startsWith("tun") || it.name.startsWith("ppp")) }

    /**
     * Class.forName uses this class's loader, so the check hits only when XposedBridge can be
     * loaded from there.
     */
    fun checkA1D0() = try {
        Class.forName("de.robv.android.xposed.XposedBridge")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * Only a frida-server at this one path counts.
     */
    fun check4EEA() = File("/data/local/tmp/frida-server").exists()

    /**
     * Only these three su paths are checked.
     */
    fun checkRoot() = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    fun checkMagisk() = File("/sbin/.magisk").exists() || File("/data/adb/magisk").exists()

    /**
     * Counts installed apps whose flags lack the FLAG_SYSTEM bit.
     */
    fun getUserAppCount() =
        context.packageManager.getInstalledApplications(0).count { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }

    /** How many risk checks hit: 0 on a clean device. */
    fun getCheckState() = listOf(checkRoot(), checkMagisk(), checkA1D0(), check4EEA(), DetectionConfig.isEmulator).count { it }

    /**
     * Gives the raw setting, usually 0 to 255, or -1 when it can't be read.
     */
    fun getBrightness() = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1)

    /** The battery level in percent, -1 when unknown. */
    fun getBatteryInfo() =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1

    /**
     * The music stream's level in that stream's own steps, not a percent.
     */
    fun getVolume() = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)

    /**
     * Empty when no default input method is set.
     */
    fun getLastInputMethod(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) ?: ""

    /**
     * The font scale as text, for example "1.0" at the default size.
     */
    fun getFontSize() = context.resources.configuration.fontScale.toString()

    /**
     * The active network's type name, or "none" when no network is active.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(): String =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.typeName ?: "none"

    /**
     * Integer percent of free space, for example 25 of 100 GB free gives "25" and 1 of 3 gives
     * "33". The zero-total guard avoids dividing by zero.
     */
    fun getFreeStoragePercent(): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        return if (stat.totalBytes == 0L) "0" else (stat.availableBytes * 100 / stat.totalBytes).toString()
    }

    /**
     * Takes the first IPv4 address across non-loopback interfaces in the order the system lists
     * them, or empty when there is none.
     */
    fun getIpAddress(): String = interfaces().filter { !it.isLoopback }.flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address }?.hostAddress ?: ""

    /** "true" when the app holds [permission]. */
    fun checkPermission(permission: String) =
        (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED).toString()

    /**
     * getNetworkInterfaces can return null. That becomes an empty list, so checkA4E7 and
     * getIpAddress simply find nothing.
     */
    private fun interfaces(): List<NetworkInterface> = NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()
}
