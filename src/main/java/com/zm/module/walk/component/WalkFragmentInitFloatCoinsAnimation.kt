/*
 * After a half-second suspension, starts floating animations on the fragment's four coin views and
 * its activity coin icon and text, then starts the walk-coin button animators and adds them to the
 * fragment's list.
 */
package com.zm.module.walk.component

import com.zm.module.walk.R

import com.bravavik.android.anim.AnimUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class WalkFragmentInitFloatCoinsAnimation(private val fragment: WalkFragment) {
    suspend fun start(scope: CoroutineScope) {
        delay(500)
        // The work is launched on the main dispatcher in the given scope, and requireView throws
        // if the fragment has no view by then.
        scope.launch(Dispatchers.Main) {
            fragment.floatAnim(fragment.requireView().findViewById(R.id.coin0))
            fragment.floatAnim(fragment.requireView().findViewById(R.id.coin1))
            fragment.floatAnim(fragment.requireView().findViewById(R.id.coin2))
            fragment.floatAnim(fragment.requireView().findViewById(R.id.coin3))
            fragment.floatAnim(fragment.requireView().findViewById(R.id.activity_coin))
            fragment.floatAnim(fragment.requireView().findViewById(R.id.activity_coin_text))
            AnimUtils.startAnimators(
                fragment.requireView().findViewById(R.id.btn_walk_coin)
            )?.let { fragment.btnAnimatorList.addAll(it) }
        }

    }
}
