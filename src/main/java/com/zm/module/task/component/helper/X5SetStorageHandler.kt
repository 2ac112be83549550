/*
 * Bridge handler that writes one key-value pair from the page's JSON into shared preferences. It
 * answers "1" on success and "0" on any error.
 */
package com.zm.module.task.component.helper

import com.zm.common.Kue
import com.zm.module.task.component.view.ZmX5WebView
import configs.getSp
import org.json.JSONObject

object X5SetStorageHandler : ZmX5WebView.WVJBHandler<Any, Any>{
        override  fun handler(data: Any, callBack:  ZmX5WebView.WVJBResponseCallback<Any>) {
            try {
                val jsonObject = JSONObject(data.toString())
                val sharedPreferences = getSp(Kue.kue).edit()
                // A typed suffix is stored typed under the bare key, where the read handler looks.
                val key = jsonObject.getString("key")
                val value = jsonObject.getString("value")
                // For example, key "count_int" with value "5" stores Int 5 under "count". A key
                // without a known suffix keeps its full name and is stored as a string.
                when {
                    key.endsWith("_int") -> sharedPreferences.putInt(key.removeSuffix("_int"), value.toInt())
                    key.endsWith("_long") -> sharedPreferences.putLong(key.removeSuffix("_long"), value.toLong())
                    // toBoolean yields false for anything other than "true" in any letter case, so
                    // this branch cannot fail on the value.
                    key.endsWith("_boolean") -> sharedPreferences.putBoolean(key.removeSuffix("_boolean"), value.toBoolean())
                    key.endsWith("_float") -> sharedPreferences.putFloat(key.removeSuffix("_float"), value.toFloat())
                    else -> sharedPreferences.putString(key, value)
                }
                sharedPreferences.apply()
                callBack.onResult("1")
            } catch (throwable: Throwable) {
                // Bad JSON, a missing key or an unparsable number end up here before apply, so
                // nothing is written.
                throwable.printStackTrace()
                callBack.onResult("0")
            }
        }
}
