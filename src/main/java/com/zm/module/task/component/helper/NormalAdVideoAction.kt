package com.zm.module.task.component.helper

/**
 * Delegates the dismiss handling to the shared normal ad dialog.
 */
class NormalAdDialogDismissAction:()->Unit {
    override fun invoke() {
        ZmX5WebViewHelper.normalAdDialog.handleAdAction()
    }

}
