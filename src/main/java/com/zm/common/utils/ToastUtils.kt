/*
 * Builds each toast on the application context, so no activity is needed, and shows it on the main
 * thread.
 */
package com.zm.common.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.BaseApplication

/** Shows a short toast from any thread. */
object ToastUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun toast(msg: String?) {
        val show = Runnable { Toast.makeText(BaseApplication.app, msg ?: "", Toast.LENGTH_SHORT).show() }
        // On the main thread it shows at once; from any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else main.post(show)
    }
}
