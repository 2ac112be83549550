/*
 * Bridge handler that asks CoinInfoLiveData to refresh and then immediately answers the web page
 * with "1".
 */
package com.zm.module.task.component.helper

import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

object CoinInfoHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        CoinInfoLiveData.refresh()

        callback.onResult("1")
    }

}
