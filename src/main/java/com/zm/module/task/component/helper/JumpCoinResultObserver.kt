/*
 * When a jump coin result arrives, shows the jump ad dialog for it and then clears
 * CoinInfoLiveData.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

class JumpCoinResultObserver(
    val fragment: Fragment,
    val viewModel: Lazy<GameViewModel>,
    val viewModelMetadata: KProperty<*>,
    val webview: WVJBWebView
) : Observer<GameCoinEntity> {
    override fun onChanged(data: GameCoinEntity?) {
        // A null result is passed on as it is, and reading viewModel.value creates the view model
        // on first access.
        WVJBWebViewHelper.showJumpAdDialog(fragment, data, viewModel.value, webview)

        CoinInfoLiveData.clear()
    }
}
