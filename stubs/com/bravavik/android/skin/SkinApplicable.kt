// Stand-in for the skin SDK's skinnable view type under its readable name.
package com.bravavik.android.skin

import com.bravavik.android.skinresources.SkinResources

interface SkinApplicable {
    fun apply(skinResources: SkinResources)
}
