package com.zm.common.utils

import android.widget.Toast
import com.zm.common.BaseApplication

/** Short toasts from anywhere in the app. */
object ToastUtils {
    @JvmStatic
    fun toast(msg: String?) {
        Toast.makeText(BaseApplication.app, msg ?: "", Toast.LENGTH_SHORT).show()
    }
}
