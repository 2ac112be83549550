// Stand-in for the skin SDK's manager: keeps the registered skinnables and serves the app's own resources as the skin, since no skin package is loaded here.
package com.bravavik.android.skinmanager

import com.bravavik.android.skin.SkinApplicable
import com.bravavik.android.skinresources.SkinResources

class SkinManager {
    private val skinnables = mutableListOf<SkinApplicable>()
    private val resources = SkinResources()

    /** Registers a skinnable and applies the skin to it. */
    fun register(skinnable: SkinApplicable) {
        skinnables.add(skinnable)
        skinnable.apply(resources)
    }

    /** Unregisters a skinnable. */
    fun unregister(skinnable: SkinApplicable) {
        skinnables.remove(skinnable)
    }

    /** The skin's resources. */
    fun getSkinResources(): SkinResources? = resources

    companion object {
        private val instance = SkinManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
