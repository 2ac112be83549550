package com.zm.common

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The app's base Application: keeps the application for BaseApplication.app and sets up Kue.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else; reading app before this line throws, as it is lateinit.
        app = this
        Kue.kue = Kue(this)
        // Pages' generated @Autowired injectors reach ARouter for its services.
        ARouter.init(this)
    }

    companion object {
        @JvmStatic
        lateinit var app: Application

        /** The same application, for callers that read it as getApp(). */
        @JvmName("application")
        fun getApp(): Application = app

        /**
         * Reads app, so it is only valid after onCreate.
         */
        @JvmStatic
        fun getApplicationId(): String = app.packageName
    }
}
