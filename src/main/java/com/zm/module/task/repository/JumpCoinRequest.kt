/*
 * Acts as a (RequestWrapper) -> Unit function that points the wrapper at jump/win, puts level
 * under "level" and sets synch.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class JumpCoinRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/jump/win"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
