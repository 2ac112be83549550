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
    override fun handler(o: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            Log.e("getEquipmentInformation", "projectname=" + BaseActivity.activity.getString(R.string.app_name))
            val object38 = JSONObject()
            object38.put("platform", "android")
            object38.put("version", Constants.VERSION)
            object38.put("token", TokenHelper.getToken(BaseApplication.app))
            object38.put("android_device_id", Constants.ANDROID_ID)
            object38.put("android_imei", Constants.IMEI)
            object38.put("android_uuid", Constants.UUID)
            object38.put("apiurl", "https://api.app.example/")
            object38.put("projectname", BaseActivity.activity.getString(R.string.app_name))
            object38.put("udi", Constants.UDI)
            object38.put("uid", Constants.UID)
            object38.put("qid", Constants.QID)
            object38.put("app-id", Constants.APPID)
            object38.put("nickname", Constants.USER_NAME)
            callback.onResult(object38.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
