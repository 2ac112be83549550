/*
 * Drives the Activity tab's page, ActiveFragmentV2 and also the older ActiveFragment, inside a
 * booted app under Robolectric. Tests reach the page either by selecting its bottom-navigation tab
 * or by pushing its route through KueRouter. They then act on its WVJBWebView through shadows:
 * simulated page-finished, load-error and progress callbacks, bridge calls recorded in pageCalls,
 * and back presses. Host.stop runs after each test, so every test boots a fresh app.
 */
package com.zm.module.task

import android.view.View
import apiserver.ApiServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.Host
import com.ys.peaswalk.component.MainFragment
import com.zm.common.router.KueRouter
import com.zm.module.task.component.ActiveFragment
import com.zm.module.task.component.ActiveFragmentV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wendu.webviewjavascriptbridge.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class ActiveFragmentTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * A recorded page call matches when its first element equals the handler name.
     */
    private fun WVJBWebView.called(name: String) = pageCalls.any { it[0] == name }

    @Test
    fun activityTabLoadsItsPageAndRetriesAfterALoadError() {
        val activity = Host.boot()
        // The bottom navigation lives in MainFragment's view, so the wait needs a MainFragment of
        // this activity with a created view.
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.activity === activity && (KueRouter.currentFragment as? MainFragment)?.view != null })
        val home = KueRouter.currentFragment as MainFragment
        val nav = home.requireView().findViewById<BottomNavigationView>(com.ys.peaswalk.R.id.bottom_navigation)
        // The tab is found by its title and must be visible; the wait covers tabs that appear only
        // after loading.
        assertTrue(Host.idleUntil { (0 until nav.menu.size()).any { nav.menu.getItem(it).isVisible && nav.menu.getItem(it).title == "任务" } })
        val tab = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "任务" }
        nav.selectedItemId = tab.itemId
        // The wait's result is not asserted; the lookup just below throws if no ActiveFragmentV2
        // was added.
        Host.idleUntil { home.childFragmentManager.fragments.any { it is ActiveFragmentV2 && it.isVisible } }
        val page = home.childFragmentManager.fragments.first { it is ActiveFragmentV2 } as ActiveFragmentV2
        val view = page.requireView()
        val webview = view.findViewById<WVJBWebView>(R.id.webview_real)
        assertEquals("https://h5.app.example/active", shadowOf(webview).lastLoadedUrl)
        assertEquals(View.GONE, view.findViewById<View>(R.id.app_bar).visibility)
        // Before the page finishes loading, the app bar stays hidden and the progress view shows.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.progressView).visibility)
        // The tab asks the page to update as it is shown and when the page has loaded.
        shadowOf(webview).webViewClient.onPageFinished(webview, "https://h5.app.example/active")
        assertTrue(webview.called("updateLele"))

        // A load error for the page's own URL swaps the webview for the network-error view.
        shadowOf(webview).webViewClient.onReceivedError(webview, -2, "offline", "https://h5.app.example/active")
        val error = view.findViewById<View>(R.id.clNetError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, webview.visibility)
        assertTrue(error.performClick())
        assertEquals(View.GONE, error.visibility)
        // Tapping the error view hides it and reloads the webview exactly once; the webview
        // becomes visible again only when progress reaches 100.
        assertEquals(1, shadowOf(webview).reloadInvocations)
        shadowOf(webview).webChromeClient.onProgressChanged(webview, 100)
        assertEquals(View.VISIBLE, webview.visibility)
        // The retry tap is also reported as an analytics event to the fake server.
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("off_network_page_click") } })
    }

    @Test
    fun backGoesBackOnlyWhenThePageAnswersZero() {
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.activity === activity && KueRouter.currentFragment?.view != null })
        KueRouter.pushUri("/module_task/active?url=https://h5.app.example/active")
        val page = KueRouter.currentFragment as ActiveFragmentV2
        val webview = page.requireView().findViewById<WVJBWebView>(R.id.webview_real)
        var answer = "1"
        // The handler reads the captured variable on each call, so the same handler can answer "1"
        // now and "0" later.
        webview.registerPageHandler("clickBack") { answer }
        page.requireActivity().onBackPressed()
        // The condition is never true, so this simply idles for the given time to let the
        // asynchronous bridge exchange finish.
        Host.idleUntil(300) { false }
        assertTrue(webview.called("clickBack"))
        // An answer of "1" keeps the page on screen.
        assertEquals(page, KueRouter.currentFragment)
        answer = "0"
        page.requireActivity().onBackPressed()
        // An answer of "0" makes back leave the page and return to MainFragment.
        assertTrue(Host.idleUntil { KueRouter.currentFragment is MainFragment })
        assertFalse(page.isAdded)
    }

    @Test
    fun aRecreatedViewKeepsItsLiveWebView() {
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.activity === activity && KueRouter.currentFragment?.view != null })
        KueRouter.pushUri("/module_task/active?url=https://h5.app.example/active")
        val v1 = ActiveFragment().apply { url = "https://h5.app.example/active" }
        val fm = activity.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, v1).commitNow()
        // Both the router-pushed V2 page and a directly added ActiveFragment are detached and
        // re-attached. The webview found afterwards must be the same instance and must not have
        // been destroyed.
        for (page in listOf(KueRouter.currentFragment!!, v1)) {
            val webview = page.requireView().findViewById<WVJBWebView>(R.id.webview_real)
            fm.beginTransaction().detach(page).commitNow()
            fm.beginTransaction().attach(page).commitNow()
            assertSame(webview, page.requireView().findViewById<WVJBWebView>(R.id.webview_real))
            assertFalse(shadowOf(webview).wasDestroyCalled())
        }
    }

    @Test
    fun backBeforeAnyPageHasLoadedIsLeftToTheCaller() {
        val activity = Host.boot()
        val page = ActiveFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // With no page loaded yet, onBackPressed returns false, so back is handled by the caller.
        assertFalse(page.onBackPressed())
    }
}
