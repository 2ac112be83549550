package com.zm.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.data.ShareQrcodeEntity
import com.zm.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds one LiveData per game reward request. Each request posts its result from a background
 * coroutine, so observers receive it on the main thread.
 */
class GameViewModel : ViewModel() {
    private val winCoinResult = MutableLiveData<GameCoinEntity>()
    private val winDoubleResult = MutableLiveData<GameCoinEntity>()
    private val jumpCoinResult = MutableLiveData<GameCoinEntity>()
    private val jumpDoubleResult = MutableLiveData<GameCoinEntity>()
    private val shareQrcode = MutableLiveData<ShareQrcodeEntity>()
    private val widgetToHomeResult = MutableLiveData<Boolean>()

    fun getWidgetToHomeResult(): MutableLiveData<Boolean> {
        return widgetToHomeResult
    }

    fun getShareQrcode(): MutableLiveData<ShareQrcodeEntity> {
        return shareQrcode
    }

    fun getJumpCoinResult(): MutableLiveData<GameCoinEntity> {
        return jumpCoinResult
    }

    fun getJumpDoubleResult(): MutableLiveData<GameCoinEntity> {
        return jumpDoubleResult
    }

    fun fetchShareQrcode() {
        // GlobalScope is not cancelled when the ViewModel is cleared, so the request can still
        // finish and post after the screen has gone.
        GlobalScope.launch {
            val shareQrcode = GameRepository.getShareQrcode()
            // The qualified name is needed because the local val shadows the shareQrcode property.
            this@GameViewModel.shareQrcode.postValue(shareQrcode)
        }
    }

    fun getWinCoinResult(): MutableLiveData<GameCoinEntity> {
        return winCoinResult
    }

    fun getWinDoubleResult(): MutableLiveData<GameCoinEntity> {
        return winDoubleResult
    }

    /**
     * Posts the repository result as it is. Two quick calls can post in either order, and
     * observers may see only the later value.
     */
    fun jumpCoin(coin: Int) {
        GlobalScope.launch {
            val jumpCoin = GameRepository.jumpCoin(coin)
            jumpCoinResult.postValue(jumpCoin)
        }
    }


    fun jumpDoubleCoin(coin: Int) {
        GlobalScope.launch {
            val jumpDoubleCoin = GameRepository.jumpDoubleCoin(coin)
            jumpDoubleResult.postValue(jumpDoubleCoin)
        }
    }

    fun setWidgetToHome() {
        GlobalScope.launch {
            val setWidgetToHome = GameRepository.setWidgetToHome()
            widgetToHomeResult.postValue(setWidgetToHome)
        }
    }

    fun winCoin(coin: Int) {
        GlobalScope.launch {
            val winCoin = GameRepository.winCoin(coin)
            winCoinResult.postValue(winCoin)
        }
    }

    fun winDoubleCoin(coin: Int) {
        GlobalScope.launch {
            val winDoubleCoin = GameRepository.winDoubleCoin(coin)
            winDoubleResult.postValue(winDoubleCoin)
        }
    }
}
