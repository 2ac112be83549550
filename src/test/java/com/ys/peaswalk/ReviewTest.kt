package com.ys.peaswalk

import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.view.View
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.ReviewMainFragment
import com.zm.sport_zy.fragment.v2.GenderFragment
import com.zm.sport_zy.fragment.v2.GuideFragment
import com.zm.sport_zy.fragment.v2.ReviewMainV2Fragment
import configs.APP_MAIN
import configs.Constants
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppOpsManager

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private fun tap(id: Int) = KueRouter.currentFragment!!.requireView().findViewById<View>(id).performClick()

    @Test
    fun firstOpenGoesGuideGenderMainAndNextStartOpensTheReviewIndex() {
        Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment && KueRouter.currentFragment!!.view != null })
        tap(com.zm.sport_zy.R.id.rfg_tv_next)
        assertTrue(KueRouter.currentFragment is GenderFragment)
        tap(com.zm.sport_zy.R.id.rfg_gender_woman)
        val main = KueRouter.currentFragment as ReviewMainV2Fragment
        assertEquals(listOf(main), KueRouter.fragments)
        assertEquals(2, Constants.SEX)
        assertFalse(getSp(Kue.kue).getBoolean("review_first_open", true))
        // Each review page the app holds is a tab, the first one shown.
        val held = main.tabs.filter { runCatching { Class.forName(it.second) }.isSuccess }.map { it.first }
        assertTrue(held.isNotEmpty())
        assertEquals(held, Host.texts(main.requireView()).filter { it in main.tabs.map { tab -> tab.first } })
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.firstOrNull()?.isVisible == true })

        // No usage access: the data usage tab offers the settings (the host has no network stats service).
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is ReviewMainFragment && KueRouter.currentFragment !is ReviewMainV2Fragment })
        assertEquals("/sport_zy/zy_index", APP_MAIN)
    }

    @Test
    fun backOnTheGuideQuits() {
        val activity = Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment })
        activity.onBackPressed()
        // Only the queued finish runs: the process exit 300 ms later is left on the paused clock.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
