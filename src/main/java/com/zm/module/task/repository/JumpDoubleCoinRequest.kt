/*
 * Acts as a (RequestWrapper) -> Unit function for jump/d_view; each instance carries one level,
 * sent as data, with synch set.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class JumpDoubleCoinRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/jump/d_view"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
