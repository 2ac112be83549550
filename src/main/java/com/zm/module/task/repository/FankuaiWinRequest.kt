/*
 * Fills a KueOkHttp wrapper in place for the fankuai win path with the given level as data; synch
 * is set true.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class FankuaiWinRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/fankuai/win"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
