// Stand-in for the skin SDK's resources: the skin is the app's own resources (no skin package is loaded here).
package com.bravavik.android.skinresources

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat

class SkinResources {
    fun getColorStateList(context: Context, colorRes: Int): ColorStateList? = ContextCompat.getColorStateList(context, colorRes)

    fun getColor(context: Context, colorRes: Int): Int = getColorStateList(context, colorRes)!!.defaultColor
}
