/*
 * A singleton with no inputs: every call writes the same finishTask url, a fixed taskId of 16 as
 * data, and synch true.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

object SetWidgetToHomeRequest: (KueOkHttp.RequestWrapper) -> Unit {


    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "ciCommon/task/bddTask/finishTask"
            data = mapOf("taskId" to 16)
            synch = true
        }

    }
}
