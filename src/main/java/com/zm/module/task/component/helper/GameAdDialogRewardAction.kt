/*
 * Reward action run after the game ad. It credits doubled coins for the level when the stored
 * result says it succeeded, then notifies the web page and closes the dialog.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel

class GameAdDialogRewardAction(private val viewModel: GameViewModel, private val webview: ZmX5WebView) : () -> Unit {
            override  fun invoke() {

                // Reads the JSON the helper holds for the current game.
                ZmX5WebViewHelper.gameJsonObject.run {
                    if (getBoolean("isSuccess")) {
                        viewModel.winDoubleCoin(getInt("level"))
                    }
                }


                // The page callback fires whether or not the level succeeded.
                webview.callHandler("gameDoubleCallback")
                ZmX5WebViewHelper.gameAdDialog.run {
                    dismissAllowingStateLoss()
                }
            }
        }
