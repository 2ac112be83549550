package com.zm.module.task.component.helper

object ZmX5WebViewHelperShowGameAdDialog1 : () -> Unit {
            override  fun invoke() {
                ZmX5WebViewHelper.gameAdDialog.loadAd()

            }
        }
