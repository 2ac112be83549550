/*
 * Runs when the shared general ad dialog closes. The result goes to the page handler named
 * closeCallBack, the dialog is dismissed if it is still attached, and types 3 to 6 log a close
 * event built from activityId and the type.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.report.EventReporter
import com.zm.module.task.component.view.ZmX5WebView

class NormalAdCloseListener(private val webview: ZmX5WebView, private val closeCallBack:String, private val type:Int, private val activityId:String):(Int)->Unit {

    override fun invoke(result:Int) {
        webview.callHandler(closeCallBack, result)
        // Dismisses only while the dialog fragment is added.
        if (ZmX5WebViewHelper.normalAdDialog.isAdded){
            ZmX5WebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
        // Any other type reports nothing.
        when(type){
            3->{
                EventReporter.report("user_action", listOf("null", "${activityId}_close_3", "null", "null"))
            }

            4->{
                EventReporter.report("user_action", listOf("null", "${activityId}_close_4", "null", "null"))
            }

            5->{
                EventReporter.report("user_action", listOf("null", "${activityId}_close_5", "null", "null"))
            }
            6->{
                EventReporter.report("user_action", listOf("null", "${activityId}_close_6", "null", "null"))

            }
        }
    }

}
