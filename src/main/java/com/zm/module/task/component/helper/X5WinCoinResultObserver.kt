/*
 * Observer for GameCoinEntity updates that shows the game ad dialog with the new value and then
 * refreshes CoinInfoLiveData.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import livedata.CoinInfoLiveData

/**
 * 监听游戏通知金币更新
 */
internal class X5WinCoinResultObserver(
	private val fragment: Fragment,
	private val viewModel: Lazy<GameViewModel>,
	private val viewModelMetadata: KProperty<*>,
	private val webview: ZmX5WebView
) : Observer<GameCoinEntity> {

	override fun onChanged(data: GameCoinEntity?) {
		// Follows the same flow as the jump observer but uses showGameAdDialog; data may be null,
		// and the lazy view model is created on first use.
		ZmX5WebViewHelper.showGameAdDialog(fragment, data, viewModel.value, webview)
		CoinInfoLiveData.refresh()
	}

}
