/*
 * Action that tells the shared jump dialog to load its ad.
 */
package com.zm.module.task.component.helper

object JumpAdDialogClickAction : () -> Unit {
            override  fun invoke() {
                ZmX5WebViewHelper.jumpDialog.loadAd()
            }
        }
