// Stand-in for the SDK's Glide helper: clears Glide's image caches (hands on to Glide).
package com.bravavik.android.image

import android.content.Context
import com.bumptech.glide.Glide

object GlideUtils {
    /** Clears the disk cache (call off the main thread), then the memory cache. */
    fun clearImageCache(context: Context) {
        Glide.get(context).clearDiskCache()
        android.os.Handler(android.os.Looper.getMainLooper()).post { Glide.get(context).clearMemory() }
    }
}
