// Stand-in for the skin SDK's resources under its readable name: hands on to the skin manager stand-in (wd.g), which serves the app's own resources.
package com.bravavik.android.skinresources

import android.content.Context
import com.bravavik.android.wd.g

class SkinResources {
    fun getColor(context: Context, colorRes: Int): Int = g.j().m().c(context, colorRes)!!.defaultColor
}
