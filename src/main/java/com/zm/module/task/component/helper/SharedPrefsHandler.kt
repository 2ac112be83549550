/*
 * Bridge handler that reads the "key" field from the page's JSON payload and returns a stored
 * value as a string. "SAVE_TOKEN" returns the token from TokenHelper. Other keys are read from
 * kue.sp with a getter chosen by a type suffix.
 */
package com.zm.module.task.component.helper

import android.util.Log
import com.zm.common.BaseApplication
import com.zm.common.Kue.kue
import configs.TokenHelper
import configs.sp
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object SharedPrefsHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())
            val string = jsonObject.getString("key")
            // The suffixes are tested in order and stripped before the read. For example,
            // "coin_int" becomes getInt("coin", 0), which yields "0" when nothing is stored.
            val ret = if (string == "SAVE_TOKEN") {
                Log.e("--------------------->", ", value = <hidden>")
                TokenHelper.getTokenWithoutBearer(BaseApplication.app)
            }else if (string.endsWith("_int")){
                kue.sp.getInt(string.substring(0, string.length - 4), 0).toString()
            }else if (string.endsWith("_long")){
                kue.sp.getLong(string.substring(0, string.length - 5), 0).toString()
            }else if (string.endsWith("_boolean")){
                kue.sp.getBoolean(string.substring(0, string.length - 8), false).toString()
            }else if (string.endsWith("_float")){
                kue.sp.getFloat(string.substring(0, string.length - 6), 0f).toString()
            }else{
                // A key with no known suffix is read as a string defaulting to "-1", the same
                // value the catch sends for a bad payload or any thrown error.
                kue.sp.getString(string, "-1")
            }
            callback.onResult(ret)
        }catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("-1")
        }
    }
}
