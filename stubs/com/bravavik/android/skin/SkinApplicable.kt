// Stand-in for the skin SDK's "skinnable" type: a view set that can take a skin.
package com.bravavik.android.skin

import com.bravavik.android.skinresources.SkinResources

interface SkinApplicable {
    /** Applies the current skin. */
    fun apply(skinResources: SkinResources)
}
