/*
 * Points the wrapper at plane/win and sends the constructor's level as the single data entry;
 * synch is set true.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

class WinCoinRequest(val level: Int): (KueOkHttp.RequestWrapper) -> Unit {

    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/plane/win"
            data = mapOf("level" to level)
            synch = true
        }

    }
}
