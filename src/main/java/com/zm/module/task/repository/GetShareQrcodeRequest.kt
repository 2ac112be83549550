/*
 * A stateless singleton that sets only url and synch on the wrapper, so any data already on it is
 * left as it was.
 */
package com.zm.module.task.repository

import com.zm.common.repository.http.okhttp.KueOkHttp

object GetShareQrcodeRequest: (KueOkHttp.RequestWrapper) -> Unit {


    override fun invoke(wrapper: KueOkHttp.RequestWrapper) {
        wrapper.apply {
            url =  "/shareQrcode/getData"
            synch = true
        }

    }
}
