/*
 * Action that tells the shared game ad dialog to load its ad.
 */
package com.zm.module.task.component.helper

object GameAdDialogClickAction : () -> Unit {
            override  fun invoke() {
                ZmX5WebViewHelper.gameAdDialog.loadAd()

            }
        }
