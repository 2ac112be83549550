package com.zm.module.task.component.helper

import com.zm.common.Kue
import com.zm.module.task.component.view.ZmX5WebView
import configs.getSp
import org.json.JSONObject

object ZmX5WebViewHelperRegisterHandler6 : ZmX5WebView.WVJBHandler<Any, Any>{
        override  fun handler(data: Any, callBack:  ZmX5WebView.WVJBResponseCallback<Any>) {
            try {
                val jsonObject = JSONObject(data.toString())
                val sharedPreferences = getSp(Kue.kue).edit()
                sharedPreferences.putString(jsonObject.getString("key"),
                        jsonObject.getString("value"))
                sharedPreferences.apply()
                callBack.onResult("1")
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                callBack.onResult("0")
            }
        }
}
