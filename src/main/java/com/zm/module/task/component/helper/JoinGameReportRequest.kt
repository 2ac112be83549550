/*
 * Fills a request to report joining a game, pointing it at the join-game endpoint and sending the
 * given map as its data.
 */
package com.zm.module.task.component.helper

import com.zm.common.repository.http.okhttp.KueOkHttp

class JoinGameReportRequest(private val map: Map<*, *>): (KueOkHttp.RequestWrapper) -> Unit {
    override fun invoke(requestParameter:  KueOkHttp.RequestWrapper) {
        requestParameter.run {
            url="ciCommon/report/joinGame"
            data=map
        }
    }
}
