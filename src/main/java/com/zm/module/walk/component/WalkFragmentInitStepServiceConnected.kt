/*
 * Wires the fragment to the step service once it is bound. It wraps the binder, reads the
 * service's step count, sends the initial step, stores their sum in shared preferences and
 * refreshes the display. It then registers a listener that posts a refresh to the step text on
 * each new count. Remote errors are caught and printed.
 */
package com.zm.module.walk.component

import android.os.IBinder
import android.os.RemoteException
import android.widget.TextView

import androidx.core.content.edit

import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.module.walk.R
import com.zm.module.walk.core.ISportStepInterface
import com.zm.module.walk.core.IWalkStepListener

import configs.getSp

internal class WalkFragmentInitStepServiceConnected(
    private val fragment: WalkFragment,
    private val service: IBinder
) {
    fun onConnected() {
        fragment.iSportStepInterface = ISportStepInterface.Stub.asInterface(service)
        try {
            // A null interface or count reads as 0 steps.
            val step = fragment.iSportStepInterface?.currentTimeSportStep?.toLong() ?: 0L
            if (fragment.iSportStepInterface?.asBinder()?.isBinderAlive == true) {
                fragment.iSportStepInterface?.setInitStep(fragment.mInitStep)
            }
            // For example, an initial step of 500 and a service count of 1200 give a sum of 1700.
            fragment.mStepSum = fragment.mInitStep + step
            Kue.kue.getSp().edit {
                putLong(
                    "StepSum",
                    fragment.mStepSum
                )
            }
            fragment.mOrigin = step
            LogUtils.tag("AboutStep")
                .d("service mStepSum from onServiceConnected = ${fragment.mStepSum}")
            fragment.updateStepCount()
            if (fragment.iSportStepInterface?.asBinder()?.isBinderAlive == true) {
                fragment.iSportStepInterface?.setWalkReceiveNotify(object : IWalkStepListener.Stub() {
                    override fun onStepChanged(stepCount: Long) {
                        LogUtils.tag("PowerTest").i("onStepChanged 前台 step =$stepCount")
                        // Only a count that differs from the last one triggers a refresh.
                        if (stepCount != fragment.lastStepCount) {
                            fragment.lastStepCount = stepCount
                            fragment.view?.findViewById<TextView>(R.id.txt_walk_number)
                                ?.run {
                                    // Removing before posting leaves at most one refresh pending,
                                    // and it runs on the view's UI thread.
                                    removeCallbacks(fragment.refreshStepRunnable)
                                    post(fragment.refreshStepRunnable)
                                }
                        }
                    }
                })
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
