/*
 * Reads assets/wl.zip fully into memory, passes the bytes and the name sdwhitelist.txt to h.a.a,
 * and copies the returned items into a new HashSet, collapsing duplicates.
 */
package app.detection

import com.geek.detection.DetectionEntry
import com.bravavik.android.i0.h
import java.util.HashSet

/**
 * 从assets/wl.zip中读取出sdwhitelist.txt白名单
 */
object SdWhitelistLoader : ()->HashSet<String> {
    override fun invoke(): HashSet<String> {
        val set = HashSet<String>()
        val fetchData = h.a.a(DetectionEntry.getContext().assets.open("wl.zip").use { it.readBytes() }, "sdwhitelist.txt")
        set.addAll(fetchData)
        return set
    }
}
