/*
 * Shows the lottery fail dialog with the integer "coin" from the page's JSON. It replies "1" once
 * the dialog call returns, and "0" if parsing or the dialog throws.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowLotteryFailDialogHandler(val fragment: Fragment) :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject: JSONObject = JSONObject(data.toString())
            var coin: Int = jsonObject.getInt("coin")
            WVJBWebViewHelper.showLotteryFailDialog(fragment, coin)
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
