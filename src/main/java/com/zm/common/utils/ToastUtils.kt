package com.zm.common.utils

import android.widget.Toast
import com.zm.common.BaseApplication

/** Shows a short toast from anywhere in the app. */
object ToastUtils {
    @JvmStatic
    fun toast(msg: String) = Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show()
}
