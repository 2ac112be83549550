/*
 * Observer that, on each true value, makes the task service registered at "/task/service" refresh
 * with false; false values are ignored.
 */
package com.zm.module.task.component.helper

import androidx.lifecycle.Observer
import com.zm.common.router.KueRouter
import service.ITaskService

object RefreshTaskHandler : Observer<Boolean> {
    override fun onChanged(finished: Boolean) {
        //刷新
        if (finished) {
            (KueRouter.service("/task/service") as ITaskService).refresh(false)
        }
    }
}
