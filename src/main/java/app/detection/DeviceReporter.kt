/*
 * Gathers device, build, runtime, identifier and permission values into the map from
 * DetectionConfig.deviceInfo, serializes it to JSON, encrypts the UTF-8 bytes with RC4, stores
 * them in DetectionConfig.reportPayload and passes that payload to ReportClient.upload. The upload
 * outcome goes to ReportSuccessHandler or ReportFailureHandler, both built with the same
 * requestCode. Any exception thrown while collecting, encrypting or starting the upload is caught
 * and sent as an ErrorReport with code -1 instead of propagating.
 */
package app.detection

import android.os.Build
import android.provider.Settings
import app.detection.info.ErrorReport
import app.detection.info.IdProvider
import app.detection.info.RuntimeStats
import app.detection.info.SystemInfo
import app.report.ReportClient
import com.geek.detection.DetectionEntry
import com.bravavik.android.c2.b
import com.bravavik.android.i0.d
import com.bravavik.android.i0.f
import org.json.JSONObject

/**
 * 上报设备信息
 */
suspend fun DeviceReporter(requestCode : Int) {
    System.currentTimeMillis()
    DetectionConfig.sdWhitelist.value
    DetectionConfig.whitelist.value
    val context = DetectionEntry.getContext()
    // One try block covers collection, encryption and the upload call, so a failure in any probe
    // skips the upload entirely.
    try {
        val isUsePS = SystemInfo.checkPs()

        // The setting defaults to 0 when absent, so only a stored 1 counts as enabled.
        val isAdbEnabled = Settings.Secure.getInt(
            DetectionEntry.getContext().contentResolver, Settings.Global.ADB_ENABLED,
            0
        ) == 1

        // Values go straight into this map, with booleans and numbers stored via toString, and
        // each put overwrites any earlier value under the same key.
        val sDeviceInfo = DetectionConfig.deviceInfo
        sDeviceInfo.put("B55B", SystemInfo.checkB55B().toString())
        sDeviceInfo.put("F2AF", "2")
        sDeviceInfo.put("CDCA", "2.0.03")
        sDeviceInfo.put("A4E7", SystemInfo.checkA4E7().toString())
        sDeviceInfo.put("C78D", DetectionConfig.isCpu64Bit.toString())
        sDeviceInfo.put("8E13", DetectionConfig.isEmulator.toString())
        // Non-emulators get an empty string, so the key is present either way.
        sDeviceInfo.put("035C", if (DetectionConfig.isEmulator) f.b else "")
        sDeviceInfo.put("6228", isUsePS.toString())
        sDeviceInfo.put("B772",DetectionConfig.hasOverlayPermission.toString())
        sDeviceInfo.put("F9A5",isAdbEnabled.toString())

        sDeviceInfo.put("8EFA", DetectionConfig.isHeadsetPlugged.toString())
        sDeviceInfo.put("A91A", DetectionConfig.isAccessibilityEnabled.toString())
        sDeviceInfo.put("9543", DetectionConfig.isWorkingHours().toString())
        sDeviceInfo.put("72DE", DetectionConfig.isDetectionDisabled().not().toString())
        // Defaults to true when the preference was never written.
        sDeviceInfo.put("7085", DetectionEntry.getPreferences().getBoolean(DetectionConfig.autoFeedbackKey,true).toString())
        sDeviceInfo.put("52D1", RuntimeStats.getBootTime().toString())
        sDeviceInfo.put("627E", RuntimeStats.getSleepTime().toString())
        //EF31 第一次启动app的时间
        sDeviceInfo.put("EF31", DetectionEntry.getPreferences().getLong("firstRunTime", 0L).toString())

        sDeviceInfo.put("CA85", RuntimeStats.lastLaunchInterval.value.toLong().toString())
        sDeviceInfo.put("7285", RuntimeStats.getLastUseInterval().toString())
        //8C7D 此App运行次数
        sDeviceInfo.put("8C7D", DetectionEntry.getPreferences().getLong("runTimes", 0L).toString())
        // Each !! throws when no id supplier is available, and the outer catch turns that into the
        // -1 error report, so nothing is uploaded.
        sDeviceInfo.put("A07F", DetectionEntry.getIdSupplier()!!.f())
        sDeviceInfo.put("56B9", DetectionEntry.getIdSupplier()!!.i())
        sDeviceInfo.put("34FB", DetectionEntry.getIdSupplier()!!.d())
        sDeviceInfo.put("E4C4", IdProvider.getAndroidId())
        sDeviceInfo.put("7163", DetectionEntry.getIdSupplier()!!.getOAID())
        sDeviceInfo.put("3F67", DetectionEntry.getIdSupplier()!!.e())
        sDeviceInfo.put("13B3", DetectionEntry.getIdSupplier()!!.g())
        sDeviceInfo.put("567E", context.packageName)
        sDeviceInfo.put("7D47", Build.VERSION.RELEASE)
        sDeviceInfo.put("1D39", Build.VERSION.SDK_INT.toString())
        sDeviceInfo.put("A25E", SystemInfo.checkRoot().toString())
        sDeviceInfo.put("EA6B", SystemInfo.checkMagisk().toString())
        sDeviceInfo.put("A1D0", SystemInfo.checkA1D0().toString())
        sDeviceInfo.put("4EEA", SystemInfo.check4EEA().toString())
        sDeviceInfo.put("B75D", (DetectionEntry.getPreferences().getInt("userAppCount",0)).toString())
        sDeviceInfo.put("15A5", Build.MODEL)
        sDeviceInfo.put("8FE1", Build.BRAND)
        sDeviceInfo.put("81D9", Build.FINGERPRINT)
        //6731 传序列号
        sDeviceInfo.put("6731", Build.SERIAL)
        sDeviceInfo.put("F2F4", Build.MANUFACTURER)

        sDeviceInfo.put("563C", Build.PRODUCT)
        sDeviceInfo.put("16F2", Build.DEVICE)
        sDeviceInfo.put("DC15", Build.HARDWARE)
        sDeviceInfo.put("066D", SystemInfo.getUserAppCount().toString())
        sDeviceInfo.put("D903", d.a.c())
        sDeviceInfo.put("9154", d.a.d().toString())
        sDeviceInfo.put("54C8", d.a.e())
        sDeviceInfo.put("0FBF", IdProvider.getSecondaryId())
        sDeviceInfo.put("81C2", d.a.a())
        sDeviceInfo.put("A3F1", SystemInfo.getBrightness().toString())
        sDeviceInfo.put("6C81", SystemInfo.getBatteryInfo().toString())
        sDeviceInfo.put("86F0", SystemInfo.getLastInputMethod())
        sDeviceInfo.put("30EB",SystemInfo.getFontSize())
        sDeviceInfo.put("4171", SystemInfo.getVolume().toString())
        //CC1F 主流CPU的ABI
        sDeviceInfo.put("CC1F", Build.CPU_ABI)
        sDeviceInfo.put("916B", SystemInfo.getNetworkType())
        sDeviceInfo.put("9388", RuntimeStats.getCpuFrequency())
        sDeviceInfo.put("502C", RuntimeStats.getFreeStorage())

        sDeviceInfo.put("6F49", RuntimeStats.getAvailableMemory())
        sDeviceInfo.put("63A5", SystemInfo.getFreeStoragePercent())
        sDeviceInfo.put("9772", SystemInfo.getIpAddress())

        sDeviceInfo.put("E5E5", SystemInfo.checkPermission(DetectionConfig.permissionE5E5))

        sDeviceInfo.put("981B", SystemInfo.checkPermission(DetectionConfig.permission981B))
        sDeviceInfo.put("E8DA",SystemInfo.checkPermission(DetectionConfig.calendarPermission))
        sDeviceInfo.put("AEED",SystemInfo.checkPermission(DetectionConfig.recordAudioPermission))
        sDeviceInfo.put("DE90",SystemInfo.checkPermission(DetectionConfig.phonePermission))
        sDeviceInfo.put("0622",SystemInfo.checkPermission(DetectionConfig.storagePermission))
        sDeviceInfo.put("D62E",SystemInfo.checkPermission(DetectionConfig.cameraPermission))
        // A null stored string is replaced by an empty one before it reaches the map.
        sDeviceInfo.put("66D2", (DetectionEntry.getPreferences().getString("lastUserAL","")?: ""))
        val jsonObject = JSONObject()
        // Every entry in the map is copied, including any present before this call, not only the
        // keys set above.
        for (entry in sDeviceInfo) {
            jsonObject.put(entry.key, entry.value)
        }
        val data = jsonObject.toString()
        DetectionEntry.getReportKey()
        val dataBytes = data.toByteArray(charset = Charsets.UTF_8)
        // RC4 加密，密钥为数据字节长度的字符串
        val keyBytes = dataBytes.size.toString().toByteArray(charset = Charsets.UTF_8)
        // Key scheduling starts from the identity permutation. For each i it adds box[i] and the
        // next key byte to j, cycling through the key, then swaps box[i] and box[j]. For a
        // 1234-byte JSON string the key is the four characters 1234, reused every four steps.
        val initBox = ByteArray(256) { it.toByte() }
        // The key is the decimal length, which has at least one digit even for empty data, so box
        // is initBox itself, permuted in place.
        val box: ByteArray? = if (keyBytes.isNotEmpty()) {
            var j = 0
            var keyIndex = 0
            for (i in 0..255) {
                // Masking with 0xff reads bytes as 0..255 and keeps j a valid index.
                j = ((keyBytes[keyIndex].toInt() and 0xff) + (initBox[i].toInt() and 0xff) + j) and 0xff
                val tmp = initBox[i]
                initBox[i] = initBox[j]
                initBox[j] = tmp
                keyIndex = (keyIndex + 1) % keyBytes.size
            }
            initBox
        } else {
            null
        }
        // For the keystream, x advances by one for each byte and y adds box[x]. The two entries
        // swap, and box at (box[x]+box[y]) and 0xff is XORed into the data byte. The output
        // matches the input length, and empty data gives an empty array.
        val encrypted = ByteArray(dataBytes.size)
        var x = 0
        var y = 0
        for (index in dataBytes.indices) {
            x = (x + 1) and 0xff
            val sBox = box!!
            y = ((sBox[x].toInt() and 0xff) + y) and 0xff
            val tmp = sBox[x]
            sBox[x] = sBox[y]
            sBox[y] = tmp
            val t = ((sBox[x].toInt() and 0xff) + (sBox[y].toInt() and 0xff)) and 0xff
            encrypted[index] = (sBox[t].toInt() xor dataBytes[index].toInt()).toByte()
        }
        // The upload call reads the payload back from this field, so it must be set first.
        DetectionConfig.reportPayload = encrypted

        // The third entry is 1 only when getCheckState returns 0, otherwise 0.
        val args = arrayOf("", "", (if (SystemInfo.getCheckState() == 0) "1" else "0"))
        if (DetectionEntry.isLogEnabled()) {
            val version = DetectionEntry.getSdkVersion()
            if (DetectionEntry.isLogEnabled()) {
                try {
                    // The log list is the version, the request code, then the three args; any
                    // throwable while logging is ignored so the upload still runs.
                    val list = arrayListOf(version.toString(), requestCode.toString())
                    list.addAll(args)
                    if (DetectionEntry.isLogEnabled()) {
                        b.j("nb", "a", list)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
        // Both handlers carry this requestCode, so their dispatches and error reports match this
        // call.
        ReportClient.upload(DetectionConfig.reportPayload,
            ReportSuccessHandler(requestCode),
            ReportFailureHandler(requestCode))
    } catch (e: Throwable) {
        // Null or empty messages become an empty string; this path only uploads the error and does
        // not dispatch a failure.
        val debugInfo = if (e.message.isNullOrEmpty()) "" else e.message!!
        ErrorReport(
            -1,
            debugInfo
        ).uploadError(requestCode)
    }
}
