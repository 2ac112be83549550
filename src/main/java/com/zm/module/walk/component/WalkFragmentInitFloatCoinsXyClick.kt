/*
 * Reports each tap coordinate on the scroll view as an action event tagged coordinate and dd.
 */
package com.zm.module.walk.component

import com.bravavik.android.report.EventReporter

import component.XYScrollView

class WalkFragmentInitFloatCoinsXyClick : XYScrollView.OnClickXYListener {
    override fun onClickXY(x: Int, y: Int) {
        EventReporter.report(
            "action",
            listOf("coordinate", "dd", x.toString(), y.toString())
        )
    }
}
