/*
 * Pairs tabs and menu ids by position, so tab i sets its icon on the item with menuIds[i]. The
 * icon is looked up by the tab's path before any "?". A tab without an icon, without an id at its
 * index, or without a matching item is skipped, and a null tab list does nothing.
 */
package com.ys.peaswalk.component

import com.bravavik.android.skin.SkinApplicable
import com.bravavik.android.skinresources.SkinResources
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.entity.NavTabEntity

/**
 * The home page's bottom tabs as a skinnable: applying the skin sets each tab's icon.
 */
class MainMenuSkinnable(
    private val navigation: BottomNavigationView,
    private val tabs: List<NavTabEntity>?,
    private val menuIds: List<Int>,
    private val icons: Map<String, Int>
) : SkinApplicable {
    override fun apply(skinResources: SkinResources) {
        // For example, the path "/walk?x=1" looks up "/walk".
        tabs?.forEachIndexed { index, tab ->
            val icon = icons[tab.path.substringBefore("?")] ?: return@forEachIndexed
            menuIds.getOrNull(index)?.let { navigation.menu.findItem(it)?.setIcon(icon) }
        }
    }
}
