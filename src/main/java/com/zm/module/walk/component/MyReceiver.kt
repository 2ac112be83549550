/*
 * Handles a notification click broadcast. If the app is in the background, its existing task is
 * first brought to the front, then the main activity is started. A stored NEWCOMER flag picks
 * which bottom tab the main service switches to. A click event is then reported, with a name
 * chosen by NotificationApiCompat.newcomer, which is separate from that stored flag.
 */
package com.zm.module.walk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import com.bravavik.android.log.Logger
import com.bravavik.android.report.EventReporter
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.walk.core.AppIsReceptionUtils
import com.zm.module.walk.core.BaseClickBroadcast
import com.zm.module.walk.core.NotificationApiCompat

import configs.getSp

import helpers.DataReportHelper

import service.OnBottomNavigationSelected

class MyReceiver : BaseClickBroadcast() {
    /**
     * Returns the id of the first running task whose base activity belongs to this app, or -1 if
     * none matches.
     */
    private fun getMyTaskId(ctx: Context): Int {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskList = am.getRunningTasks(Int.MAX_VALUE)
        val size = taskList.size
        for (i in 0 until size) {
            val packageName = taskList[i].baseActivity.packageName
            if (packageName == BaseApplication.getApplicationId()) {
                return taskList[i].id
            }
        }
        return -1
    }

    private fun moveTaskToFront(ctx: Context) {
        val taskId = getMyTaskId(ctx)
        // The check on taskId skips the -1 sentinel, so nothing is moved when no task was found.
        if (taskId > 0) {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }


    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val app = BaseApplication.getApp()
        if (!AppIsReceptionUtils.isAppForeground(app)) {
            // The application context shadows the receiver's context only for moving the task.
            val context = app.applicationContext
            moveTaskToFront(context)
        }
        val main = Intent(context, Class.forName("com.ys.peaswalk.MainActivity"))
        // A broadcast receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        main.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(main)
        val isNewComer = Kue.kue.getSp().getBoolean("NEWCOMER", false)
        if (isNewComer) {
            val mainService = KueRouter.service<Any>("/main/service")
            // The safe casts mean that a main service without OnBottomNavigationSelected, or a
            // returned fragment that is not a WalkFragment, silently skips the tab switch or
            // pushRGCS.
            val walkFragment = (mainService as? OnBottomNavigationSelected)?.switchFragment("/module_walk/index") as? WalkFragment
            walkFragment?.pushRGCS()
            DataReportHelper.reportEvent("newrednotice_click", mapOf("campaign_id" to "newred"))
        } else {
            // A failure here is logged and not rethrown, so the click event below is still
            // reported.
            try {
                val mainService = KueRouter.service<Any>("/main/service")
                (mainService as? OnBottomNavigationSelected)?.switchFragment("/module_task/index")
            } catch (e: Exception) {
                Logger.tag(TAG).e(e);
            }
        }
        if (NotificationApiCompat.newcomer) {
            EventReporter.report("user_action", listOf("newred", "newrednotice_click", "notice", "null"))
        } else {
            EventReporter.report("user_action", listOf("newred", "qitanotice_click", "notice", "null"))
        }
    }

    companion object {

        private val TAG = "MyReceiver"

    }
}
