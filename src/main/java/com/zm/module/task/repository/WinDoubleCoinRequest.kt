/*
 * Points the wrapper at plane/d_view, sending the level given at construction as data and setting
 * synch true.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class WinDoubleCoinRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/plane/d_view"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
