package service

import com.alibaba.android.arouter.facade.template.IProvider

/** The task tab's service ("/task/service"): refreshes the task page. */
interface ITaskService : IProvider {
    /** Refreshes the page of [fragmetPath]. */
    fun refresh(fragmetPath: String)

    /** Reloads the whole page when [isForceRefresh], else only its tasks. */
    fun refresh(isForceRefresh: Boolean)
}
