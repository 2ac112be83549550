package com.zm.module.task.repository

import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import com.zm.common.repository.http.okhttp.KueOkHttp
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.data.ShareQrcodeEntity
import configs.get
import configs.getErrorCode
import configs.getHttp

/** The H5 games' and the task page's requests; each runs on the calling (background) thread. */
object GameRepository {
    private fun send(request: (KueOkHttp.RequestWrapper) -> Unit): HttpResponse? = Kue.kue.getHttp().post(request)

    /**
     * A failed request or a non-zero error code gives null.
     */
    private fun coins(request: (KueOkHttp.RequestWrapper) -> Unit): GameCoinEntity? =
        send(request)?.takeIf { it.getErrorCode() == 0 }?.get(GameCoinEntity::class.java)

    fun winCoin(level: Int) = coins(WinCoinRequest(level))

    fun winDoubleCoin(level: Int) = coins(WinDoubleCoinRequest(level))

    fun jumpCoin(level: Int) = coins(JumpCoinRequest(level))

    fun jumpDoubleCoin(level: Int) = coins(JumpDoubleCoinRequest(level))

    /** The block game's answers go to the page as the server wrote them. */
    fun fankuaiWin(level: Int): String? = send(FankuaiWinRequest(level))?.data

    fun fankuaiAdView(level: Int): String? = send(FankuaiAdViewRequest(level))?.data

    fun getShareQrcode(): ShareQrcodeEntity? =
        send(GetShareQrcodeRequest)?.takeIf { it.getErrorCode() == 0 }?.get(ShareQrcodeEntity::class.java)

    /**
     * False both for a failed request and for a non-zero error code.
     */
    fun setWidgetToHome(): Boolean = send(SetWidgetToHomeRequest)?.getErrorCode() == 0
}
