package app.detection.info

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import com.geek.detection.DetectionEntry
import java.io.File

/**
 * 运行时数据：开机与休眠时长、距上次启动与使用的间隔、CPU 频率、存储与内存
 */
object RuntimeStats {
    /** The time of boot, in ms since the epoch. */
    fun getBootTime() = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    /** The time the device slept since boot, in ms. */
    fun getSleepTime() = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis()

    /** Ms from the previous run's launch to this run's (0 on the first run); read once a run. */
    val lastLaunchInterval = lazy { since("lastLaunchTime") }

    /** Ms since this was last asked (0 the first time). */
    fun getLastUseInterval() = since("lastUseTime")

    /** The first CPU's highest frequency in kHz, "" when the system doesn't tell. */
    fun getCpuFrequency() = try {
        File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").readText().trim()
    } catch (e: Exception) {
        ""
    }

    /**
     * Bytes free to this app on the data partition, as a decimal string.
     */
    fun getFreeStorage() = StatFs(Environment.getDataDirectory().path).availableBytes.toString()

    fun getAvailableMemory(): String {
        val info = ActivityManager.MemoryInfo()
        (DetectionEntry.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info.availMem.toString()
    }

    private fun since(key: String): Long {
        val sp = DetectionEntry.getPreferences()
        val now = System.currentTimeMillis()
        // Defaulting to now makes the first call return 0. Every call stores now, so the next
        // interval is measured from here.
        val last = sp.getLong(key, now)
        sp.edit().putLong(key, now).apply()
        return now - last
    }
}
