/*
 * Supplies a fresh, empty list of nullable animators each time it is invoked.
 */
package com.zm.module.walk.component

import android.animation.Animator

internal object WalkFragmentBtnAnimatorList : () -> ArrayList<Animator?>? {
    override fun invoke(): java.util.ArrayList<Animator?> {
        return ArrayList<Animator?>()
    }
}
