/*
 * Answers a web page's bridge request with one JSON string describing the app, the device and the
 * signed-in user. The values come from Constants, TokenHelper and the current activity's string
 * resources. The object keeps no state of its own, so each call reads those shared values fresh.
 */
package com.zm.module.task.component.helper

import android.util.Log
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.libSettings.R
import configs.Constants
import configs.TokenHelper
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object EquipmentInformationHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Logs, at error level, the same app name that is put under "projectname" below.
            Log.e("getEquipmentInformation", "projectname=" + BaseActivity.activity.getString(R.string.app_name))
            val info = JSONObject()
            info.put("platform", "android")
            info.put("version", Constants.VERSION)
            info.put("token", TokenHelper.getToken(BaseApplication.app))
            info.put("android_device_id", Constants.ANDROID_ID)
            info.put("android_imei", Constants.IMEI)
            info.put("android_uuid", Constants.UUID)
            info.put("apiurl", "https://api.app.example/")
            info.put("projectname", BaseActivity.activity.getString(R.string.app_name))
            info.put("udi", Constants.UDI)
            info.put("uid", Constants.UID)
            info.put("qid", Constants.QID)
            info.put("app-id", Constants.APPID)
            info.put("nickname", Constants.USER_NAME)
            // The page receives the object as serialized text rather than as a JSON value. If
            // building it throws JSONException, the page receives "0" instead.
            callback.onResult(info.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
