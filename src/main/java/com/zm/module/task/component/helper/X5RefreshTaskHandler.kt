/*
 * Observer that asks the router's task service to refresh, passing false, whenever it receives
 * true; false values are ignored.
 */
package com.zm.module.task.component.helper

import androidx.lifecycle.Observer
import com.zm.common.router.KueRouter
import service.ITaskService

object X5RefreshTaskHandler : Observer<Boolean> {
    override fun onChanged(finished: Boolean) {
        if (finished) {
            (KueRouter.service("/task/service") as ITaskService).refresh(false)
        }
    }
}
