/*
 * Gives the game screens LiveData for the results of reward, share-code and widget requests. Each
 * action method starts a coroutine in GlobalScope, which runs on a background dispatcher. It calls
 * the matching GameRepository function there and posts the return value to that action's own
 * LiveData. postValue hands the value to the main thread, and observers registered later still
 * receive the latest value. The getters return the same MutableLiveData instances the actions
 * write to, so observers and actions share state only through those six fields.
 */
package com.zm.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.data.ShareQrcodeEntity
import com.zm.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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
        GlobalScope.launch {
            shareQrcode.postValue(GameRepository.getShareQrcode())
        }
    }

    fun getWinCoinResult(): MutableLiveData<GameCoinEntity> {
        return winCoinResult
    }

    fun getWinDoubleResult(): MutableLiveData<GameCoinEntity> {
        return winDoubleResult
    }

    /**
     * If jumpCoin(1) and jumpCoin(2) both finish before the main thread runs, postValue delivers
     * only the later value, so observers see one result.
     */
    fun jumpCoin(level: Int) {
        GlobalScope.launch {
            jumpCoinResult.postValue(GameRepository.jumpCoin(level))
        }
    }


    fun jumpDoubleCoin(level: Int) {
        GlobalScope.launch {
            jumpDoubleResult.postValue(GameRepository.jumpDoubleCoin(level))
        }
    }

    /**
     * The repository's Boolean return is posted unchanged to widgetToHomeResult.
     */
    fun setWidgetToHome() {
        GlobalScope.launch {
            widgetToHomeResult.postValue(GameRepository.setWidgetToHome())
        }
    }

    fun winCoin(level: Int) {
        GlobalScope.launch {
            winCoinResult.postValue(GameRepository.winCoin(level))
        }
    }

    fun winDoubleCoin(level: Int) {
        GlobalScope.launch {
            winDoubleResult.postValue(GameRepository.winDoubleCoin(level))
        }
    }
}
