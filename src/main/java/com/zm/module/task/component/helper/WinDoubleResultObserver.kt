/*
 * Only clears CoinInfoLiveData on each change, ignoring the delivered value.
 */
package com.zm.module.task.component.helper

import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import livedata.CoinInfoLiveData

object WinDoubleResultObserver : Observer<GameCoinEntity> {
    override fun onChanged(data: GameCoinEntity?) {
        CoinInfoLiveData.clear()
    }
}
