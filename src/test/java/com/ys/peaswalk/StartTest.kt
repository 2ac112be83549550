/*
 * Boots the launcher with review state 0 and 1 and checks which page KueRouter puts on top and the
 * APP_MAIN route that goes with it. It also checks how pushing and popping routes moves the
 * router's page stack.
 */
package com.ys.peaswalk

import apiserver.ApiServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.component.MainFragment
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.v2.GuideFragment
import configs.APP_MAIN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun closeApp() = Host.stop()

    @Test
    fun launcherOpensHomeWhenNotInReview() {
        Host.boot(reviewState = 0)
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        // When not in review, the main route is /app/index and the top page is MainFragment with
        // its bottom navigation.
        assertEquals("/app/index", APP_MAIN)
        val home = KueRouter.currentFragment as MainFragment
        assertNotNull(home.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation))
        // The home page reports the app coming to the foreground as it starts.
        assertTrue(Host.idleUntil {
            // Matches an ApiServer event whose type is device and whose values JSON prints as
            // ["app_foreground"].
            ApiServer.events.any { it["type"].asString == "device" && it["values"].toString() == "[\"app_foreground\"]" }
        })
    }

    @Test
    fun launcherOpensGuideInReview() {
        Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        assertEquals("/sport_zy/zy_index_v2", APP_MAIN)
        assertTrue(KueRouter.currentFragment is GuideFragment)
    }

    @Test
    fun routeOpensOnTopAndBackReturns() {
        val activity = Host.boot(reviewState = 0)
        // Waits for the main page that belongs to this boot's activity.
        assertTrue(Host.idleUntil { (KueRouter.currentFragment as? MainFragment)?.activity === activity })
        KueRouter.push("/sport_zy/zy_index_v2")
        assertTrue(KueRouter.currentFragment is GuideFragment)
        // A route the app holds no page for opens nothing.
        KueRouter.push("/module_ks_video/index")
        assertTrue(KueRouter.currentFragment is GuideFragment)
        // back() returns true when it pops a page. With MainFragment as the last page left, it
        // returns false.
        assertTrue(KueRouter.back())
        assertTrue(KueRouter.currentFragment is MainFragment)
        assertTrue(KueRouter.currentFragment!!.isVisible)
        assertFalse(KueRouter.back())
    }
}
