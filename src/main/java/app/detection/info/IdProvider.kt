/*
 * Supplies the Android ID (empty when the system has none) and an install id stored in the
 * detection preferences.
 */
package app.detection.info

import android.provider.Settings
import com.geek.detection.DetectionEntry
import java.util.UUID

/**
 * 设备标识：Android ID，以及首次读取时生成并保存的安装标识
 */
object IdProvider {
    fun getAndroidId(): String =
        Settings.Secure.getString(DetectionEntry.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Synchronized so that two first reads at once don't each store a different UUID.
     */
    @Synchronized
    fun getSecondaryId(): String {
        val sp = DetectionEntry.getPreferences()
        return sp.getString("secondaryId", null) ?: UUID.randomUUID().toString().also { sp.edit().putString("secondaryId", it).apply() }
    }
}
