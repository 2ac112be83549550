package com.zm.module.walk

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServer
import com.ys.peaswalk.Host
import com.ys.peaswalk.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.task.component.WebPageFragment
import com.zm.module.walk.component.WalkFragment
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import utils.download.DownloadEntrance
import java.io.File

/**
 * Native graphics mode lets the loaded image drawables and the dots' GradientDrawable colours be
 * read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityEntranceTest {
    /**
     * Every test boots the app through Host, so it is stopped after each one.
     */
    @After
    fun closeApp() = Host.stop()

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var page: WalkFragment
    private val pager get() = page.requireView().findViewById<ViewPager>(R.id.activity_pager)
    private val list get() = page.requireView().findViewById<RecyclerView>(R.id.activity_list)

    /** The walk page as the app shows it, the home page's first tab, with its campaigns. */
    private fun walkPage() {
        // The server's task list is emptied before boot, so the page loads with no tasks.
        ApiServer.tasks.clear()
        Host.boot()
        // The walk page is a child of MainFragment. This waits until one has a view and keeps it
        // in page.
        assertTrue(Host.idleUntil {
            KueRouter.fragments.filterIsInstance<MainFragment>().firstOrNull()?.childFragmentManager?.fragments
                ?.filterIsInstance<WalkFragment>()?.firstOrNull { it.view != null }?.also { page = it } != null
        })
        // The banner needs more than one page and the list exactly three rows, because the tests
        // tap rows 0 to 2.
        assertTrue(Host.idleUntil { pager.childCount > 1 && list.childCount == 3 })
        // Activities started during boot are dropped, so started() sees only those the taps cause.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Waits until some reported event's text contains value, and is false if none ever does.
     */
    private fun reported(value: String) = Host.idleUntil { ApiServer.events.any { it.toString().contains(value) } }
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * Banner children are ImageViews themselves, while list rows hold theirs under iv_img.
     */
    private fun ViewGroup.images() = (0 until childCount).map { getChildAt(it).let { v -> v as? ImageView ?: v.findViewById<ImageView>(R.id.iv_img) } }

    @Test
    fun bannerAndListShowImagesDotsFollowThePageEmptyLinkToasts() {
        walkPage()
        assertTrue(Host.idleUntil { (pager.images() + list.images()).all { it.drawable != null } })
        val dots = page.requireView().findViewById<ViewGroup>(R.id.activity_indicator)
        // A dot is active when its background colour is main_orange.
        fun active() = (0 until dots.childCount).map { (dots.getChildAt(it).background as GradientDrawable).color!!.defaultColor == app.getColor(R.color.main_orange) }
        assertEquals(listOf(true, false), active())
        pager.currentItem = 1
        assertEquals(listOf(false, true), active())
        // With two dots, item 2 lights the first one again, so the dot follows the item modulo the
        // dot count.
        pager.currentItem = 2
        assertEquals(listOf(true, false), active())
        // Row 2's campaign has an empty link: it shows a toast and starts nothing.
        list.getChildAt(2).performClick()
        assertEquals("精心准备中，敬请期待~", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun typeOneLinkWakesTheInstalledAppElseDownloadsAndInstallsIt() {
        // Row 0's package is installed, so its link wakes that app; row 1's is not, so it is
        // downloaded.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.game" })
        walkPage()
        val sp = Kue.kue.getSp()
        list.getChildAt(0).performClick()
        val wake = started()!!
        assertEquals("game://open" to "com.example.game", wake.dataString to wake.`package`)
        assertEquals("game://open", sp.getString("com.example.game|ACTIVITY_APK_WAKE", null))
        assertEquals("dongdong", sp.getString("com.example.game|ACTIVITY_APK_FROM", null))
        list.getChildAt(1).performClick()
        var install: Intent? = null
        // The install intent comes only after the download finishes, so it is waited for.
        assertTrue(Host.idleUntil { started()?.also { install = it } != null })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("stand-in APK run.apk", File(app.filesDir, "apk/run.apk").readText())
        assertEquals("com.example.run", sp.getString("com.example.run|DOWNLOAD_APK_PACKAGE", null))
        listOf("start_download", "finish_download", "start_install").forEach { assertTrue(it, reported(it)) }
    }

    @Test
    fun otherLinkOpensTheTaskPageFromAnActivityAndTheBrowserFromAds() {
        walkPage()
        // Banner item 0 is an activity link and opens WebPageFragment inside the app.
        pager.getChildAt(0).performClick()
        assertEquals("https://h5.app.example/campaign2", (KueRouter.currentFragment as WebPageFragment).arguments?.getString("url"))
        val ad = page.requireActivity()
        DownloadEntrance().startDownload(ad, DownloadEntrance.DownloadEntranceType.CLAZZ_NAME_LinkAd, "https://ad.example/land?id=3", "", "", 0)
        DownloadEntrance().startDownload(ad, DownloadEntrance.DownloadEntranceType.CLAZZ_NAME_DspSdkAd, "mailto:ad@example.com", "", "", 0)
        // Compared as a set, so the order in which the two starts are read back doesn't matter.
        assertEquals(setOf(Intent.ACTION_VIEW to "https://ad.example/land?id=3", Intent.ACTION_VIEW to "mailto:ad@example.com"),
            listOf(started(), started()).map { it!!.action to it.dataString }.toSet())
    }

    @Test
    fun startDownloadKeepsOneDownloadAtATimeReportsFailuresAndIgnoresOtherOpaqueLinks() {
        // A running server lets the request for a missing path really fail.
        val server = ApiServer.start()
        val entrance = DownloadEntrance()
        // The looper is drained first, so the single runOneTask below runs only the download's own
        // first step.
        shadowOf(Looper.getMainLooper()).idle()
        // An opaque mailto link from the web helper starts nothing at all.
        entrance.startDownload(app, DownloadEntrance.DownloadEntranceType.CLAZZ_NAME_WVJBWebViewHelper, "mailto:x@example.com", "", "", 0)
        assertNull(started())
        val missing = server + "missing/x.apk?type=1&package=com.example.none&campaignId=c40"
        entrance.startDownload(app, DownloadEntrance.DownloadEntranceType.CLAZZ_NAME_WVJBWebViewHelper, missing, "", "", 0)
        // The download has started (its first step ran): a second tap only toasts.
        shadowOf(Looper.getMainLooper()).runOneTask()
        entrance.startDownload(app, DownloadEntrance.DownloadEntranceType.CLAZZ_NAME_WVJBWebViewHelper, missing, "", "", 0)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(reported("downloadfail_2"))
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() == "下载失败" })
        // The quotes make the match exact, so the earlier downloadfail_2 event does not satisfy
        // it.
        assertTrue(reported("\"downloadfail\""))
        // A failed download leaves no file behind.
        assertFalse(File(app.filesDir, "apk/x.apk").exists())
        assertNull(started())
    }

    @Test
    fun bubbleWithAnH5LinkGoesThroughTheEntrance() {
        // A url_type 1 bubble with an https link is expected to open WebPageFragment.
        ApiServer.activityBubbles.run { clear(); add(mapOf("url" to "https://h5.app.example/bubble", "url_type" to 1, "campaign_id" to "c9")) }
        walkPage()
        val bubble = page.requireView().findViewById<View>(R.id.activity_coin)
        assertTrue(Host.idleUntil { bubble.visibility == View.VISIBLE })
        bubble.performClick()
        assertEquals("https://h5.app.example/bubble", (KueRouter.currentFragment as WebPageFragment).arguments?.getString("url"))
    }
}
