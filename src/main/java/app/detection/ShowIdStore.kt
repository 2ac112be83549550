/*
 * A process-wide holder for the show id file path and set. Assign mContext before reading
 * mContextLazy or mCacheDirPathLazy, which resolve once and then stay fixed.
 */
package app.detection

import android.content.Context
import java.lang.ref.WeakReference

object ShowIdStore {
    lateinit var mContext: WeakReference<Context>

    val mContextLazy: Context by lazy { mContext.get()!! }

    val mShowIdFileName = "showid_list.txt"

    /** 缓存目录下 showid_list.txt 的完整路径 */
    val mCacheDirPathLazy : String by lazy {
        mContextLazy.cacheDir.absolutePath +"/"+mShowIdFileName
    }

    val mShowIdSet = HashSet<String>()
}
