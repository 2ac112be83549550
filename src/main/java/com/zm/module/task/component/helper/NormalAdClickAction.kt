/*
 * Handles a click in the shared general ad dialog by type: 3 and 5 run the dialog's ad action, and
 * 6 calls the page handler with the type and requests a share QR code. These three types log a
 * click event named from activityId, and other types do nothing.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.report.EventReporter
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel

class NormalAdClickAction(private val type:Int, private val activityId:String, private val webview: ZmX5WebView, private val callBack:String, private val viewModel:GameViewModel?):()->Unit {


    override fun invoke() {
        if (type == 3 || type == 5) {
            ZmX5WebViewHelper.normalAdDialog.handleAdAction()
        }
        if (type == 3) {
            EventReporter.report("user_action", listOf("null", "${activityId}_click_3", "null", "null"))
        } else if (type == 5) {
            EventReporter.report("user_action", listOf("null", "${activityId}_click_5", "null", "null"))
        } else if (type == 6) {
            webview.callHandler(callBack, type)
            // Skipped when viewModel is null.
            viewModel?.fetchShareQrcode()
            EventReporter.report("user_action", listOf("null", "${activityId}_click_6", "null", "null"))
        }
    }
}
