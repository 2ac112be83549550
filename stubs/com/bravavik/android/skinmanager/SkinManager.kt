// Stand-in for the skin SDK's manager under its readable name: the skin is the app's own resources (see wd.g).
package com.bravavik.android.skinmanager

import com.bravavik.android.skinresources.SkinResources

class SkinManager {
    private val resources = SkinResources()

    fun getSkinResources(): SkinResources? = resources

    companion object {
        private val instance = SkinManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
