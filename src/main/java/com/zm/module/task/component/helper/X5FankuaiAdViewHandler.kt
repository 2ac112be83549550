/*
 * Bridge handler that parses the page's JSON payload on a background coroutine. It asks the
 * repository for the ad-view result of the given level and passes that result back through the
 * callback.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object X5FankuaiAdViewHandler : ZmX5WebView.WVJBHandler<Any, Any>{
        override  fun handler(data: Any, callBack:  ZmX5WebView.WVJBResponseCallback<Any>) {
           GlobalScope.launch {
             val jsonObject: JSONObject = JSONObject(data.toString())

             // Without a level key, the callback is never called.
             if (jsonObject.has("level")) {
                 val result = GameRepository.fankuaiAdView(jsonObject.getInt("level"))
                 callBack.onResult(result)
             }
           }
        }
}
