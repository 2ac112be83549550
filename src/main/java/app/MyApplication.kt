package app

import android.content.Context
import com.zm.common.BaseApplication

/**
 * The app's Application. It knows whether this run is still a cold start.
 */
class MyApplication : BaseApplication() {
    companion object {
        private var coldStart = true

        /** Marks the cold start as handled. */
        fun a() {
            coldStart = false
        }

        /** True until the cold start has been handled. */
        fun b() = coldStart

        fun appContext(): Context = BaseApplication.app

        fun getAppContext(): Context = appContext()
    }
}
