/*
 * Copies the "title" string from a RunningRankListFragment's arguments bundle into that fragment's
 * title field when ARouter injects it.
 */
package com.zm.sport_zy.fragment.v2

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `RunningRankListFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as RunningRankListFragment
        // This needs a non-null arguments bundle; a missing or null "title" entry is stored as an
        // empty string.
        substitute.title = target.getArguments()!!.getString("title") ?: ""
    }
}
