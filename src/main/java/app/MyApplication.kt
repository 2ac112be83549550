package app

import com.jeremyliao.liveeventbus.LiveEventBus
import android.content.Context
import com.zm.common.BaseApplication

/**
 * The app's Application. It knows whether this run is still a cold start.
 */
class MyApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // The bus's broadcast() goes through a receiver it registers on this context.
        LiveEventBus.config().setContext(this)
    }

    companion object {
        /**
         * Held only in memory, so every new process starts as a cold start again, and only
         * endColdStart clears it.
         */
        private var coldStart = true

        /** Marks the cold start as handled. */
        fun endColdStart() {
            coldStart = false
        }

        /** True until the cold start has been handled. */
        fun isColdStart() = coldStart

        fun appContext(): Context = BaseApplication.app

        fun getAppContext(): Context = appContext()
    }
}
