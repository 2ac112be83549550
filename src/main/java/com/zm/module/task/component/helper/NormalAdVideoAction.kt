package com.zm.module.task.component.helper

/**
 * Plays the shared general ad dialog's video, as its ad button does.
 */
class NormalAdVideoAction:()->Unit {
    override fun invoke() {
        // Acts on whichever dialog is stored in the shared field at the time of the call.
        ZmX5WebViewHelper.normalAdDialog.handleAdAction()
    }

}
