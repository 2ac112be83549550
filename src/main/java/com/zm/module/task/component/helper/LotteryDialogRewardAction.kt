/*
 * After the lottery ad, tells the web page through its lottery callback handler and then closes
 * the shared exchange dialog.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView

class LotteryDialogRewardAction(private val webview: ZmX5WebView): () -> Unit {
            override  fun invoke() {
                webview.callHandler("lotteryAdCallback")
                ZmX5WebViewHelper.exchangeDialog.run {
                    // Dismissal is skipped when the dialog is not currently added, for example
                    // when it was never shown.
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
