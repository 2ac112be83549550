/*
 * Fills a KueOkHttp wrapper in place for the fankuai d_view path, sending the constructor's level
 * as the only data entry and setting synch.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class FankuaiAdViewRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/fankuai/d_view"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
