/*
 * Reads a stored value by key for the web page and replies with it as a string. The key comes from
 * the JSON field "key". SAVE_TOKEN maps to the stored token, a type suffix picks the matching
 * typed getter of Kue.kue.sp, and any other key is read as a string. Any failure while parsing or
 * reading gives a reply of "-1".
 */
package com.zm.module.task.component.helper

import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.module.task.component.view.ZmX5WebView
import configs.TokenHelper
import configs.sp
import org.json.JSONObject

/**
 * 获取存储的用户key对应的value,仅限类型为String / Int / Long / Boolean / Float的Value
 */
object StorageValueHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        try {
            // The request data is parsed as JSON through toString; a missing "key" field throws
            // and is caught below.
            val key = JSONObject(data.toString()).getString("key")
            val value = when (key) {
                "SAVE_TOKEN" -> {
                    TokenHelper.getTokenWithoutBearer(BaseApplication.app)
                }
                else -> {
                    when {
                        // The suffix is cut off to form the real key: "count_int" reads the int
                        // stored under "count", and a missing entry gives "0".
                        key.endsWith("_int") -> {
                            Kue.kue.sp.getInt(key.substring(0, key.length - 4), 0).toString()
                        }
                        key.endsWith("_long") -> {
                            Kue.kue.sp.getLong(key.substring(0, key.length - 5), 0L).toString()
                        }
                        key.endsWith("_boolean") -> {
                            Kue.kue.sp.getBoolean(key.substring(0, key.length - 8), false)
                                .toString()
                        }
                        key.endsWith("_float") -> {
                            Kue.kue.sp.getFloat(key.substring(0, key.length - 6), 0F).toString()
                        }
                        else -> {
                            // A missing string entry returns "-1", the same text as the error
                            // reply below.
                            Kue.kue.sp.getString(key, "-1")!!
                        }
                    }
                }
            }
            callback!!.onResult(value)
        } catch (e: Throwable) {
            e.printStackTrace()
            callback?.onResult("-1")
        }
    }
}
