/*
 * Bridge handler that reads an integer "level" from the page's JSON on a background coroutine and
 * answers with what GameRepository.fankuaiWin returns for that level.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object FankuaiWinHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        GlobalScope.launch {
            var jsonObject = JSONObject(data.toString())
            // Without a "level" key the callback is never invoked, so the page gets no answer.
            if (jsonObject.has("level")) {
                var level = jsonObject.getInt("level")
                var login = GameRepository.fankuaiWin(level)
                callback.onResult(login)
            }
        }
    }
}
