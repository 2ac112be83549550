// Stand-in for the SDK's animation helper: the "breathing" button, a scale up and down that runs until cancelled.
package com.bravavik.android.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object AnimUtils {
    /** Starts [view]'s breathing and returns its animators. */
    @JvmStatic
    fun startAnimators(view: View): Collection<Animator?>? = listOf("scaleX", "scaleY").map {
        ObjectAnimator.ofFloat(view, it, 1f, 1.1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }
}
