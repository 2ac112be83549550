package com.zm.module.task.component.helper

object ZmX5WebViewHelperShowJumpAdDialog1 : () -> Unit {
            override  fun invoke() {
                ZmX5WebViewHelper.jumpDialog.loadAd()
            }
        }
