/*
 * Registered with the router at /task/service. The flag form of refresh gets the task tab fragment
 * from the main service, then either reloads its web view or updates its tasks.
 */
package com.zm.module.task.component.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.router.KueRouter
import com.zm.module.task.component.TaskFragment
import service.ITaskService
import service.OnBottomNavigationSelected

@Route(path = "/task/service")
class TaskServiceImpl : ITaskService {

    override fun refresh(fragmetPath:String) {
    }

    override fun refresh(isForceRefresh: Boolean) {

        val fragment = (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.getBottomNavigationFragment("/module_task/index")
        // Nothing happens if the main service is missing or the tab is not a TaskFragment.
        if (fragment is TaskFragment){
            if (isForceRefresh){
                fragment.refreshWebView()
            }else{
                fragment.updateTask()
            }
        }
    }

    override fun init(context: Context?) {

    }
}
