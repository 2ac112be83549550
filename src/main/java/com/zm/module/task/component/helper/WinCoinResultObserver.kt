package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bravavik.android.reflect.DelegatedProperty
import com.bravavik.android.runtime.LazyValue
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

class WinCoinResultObserver(
    val fragment: Fragment,
    val viewModel: LazyValue<GameViewModel>,
    val viewModelMetadata: DelegatedProperty,
    val webview: WVJBWebView
) : Observer<GameCoinEntity> {
    override fun onChanged(data: GameCoinEntity?) {
        WVJBWebViewHelper.showGameAdDialog(fragment, data, viewModel.value, webview)
        CoinInfoLiveData.clear()
    }
}
