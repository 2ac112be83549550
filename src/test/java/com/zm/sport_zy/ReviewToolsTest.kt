/*
 * Robolectric tests of the review-mode tool pages. Most tests boot with reviewState = 1, add a
 * fresh fragment straight into the activity's content with open, then tap views and read back
 * texts, toasts, dialogs and shared preferences. FedNetworkStats is registered through @Config and
 * answers NetworkStatsManager queries from two companion fields. usageAccess sets the usage-stats
 * app-op and installs a manager instance, so the data-usage page has something to query. The
 * food-record tests call the WebView's client callbacks directly. The last test reaches that page
 * through the first-open guide and the main page's tab instead of adding it.
 */
package com.zm.sport_zy

import android.app.AppOpsManager
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravavik.android.network.NetworkFlowUtils
import com.ys.peaswalk.Host
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.ZyHealthFragment
import com.zm.sport_zy.fragment.ZyRunFragment
import com.zm.sport_zy.fragment.v2.FoodRecordFragment
import com.zm.sport_zy.fragment.v2.GuideFragment
import com.zm.sport_zy.fragment.v2.ReviewMainV2Fragment
import com.zm.sport_zy.fragment.v2.TargetFragment
import com.zm.sport_zy.view.HalfArcProgressView
import com.bravavik.android.utils.CalendarUtil
import apiserver.ApiServer
import configs.H5
import org.junit.After
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.Calendar
import com.zm.sport_zy.fragment.v2.RecommendStepDialog
import com.zm.sport_zy.fragment.v2.SportAssistantFragment
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetwork
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.core.widget.doOnTextChanged
import java.time.Duration

/** The review-mode tool pages, each opened as the review main page opens its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReviewToolsTest.FedNetworkStats::class])
class ReviewToolsTest {
    @After
    fun closeApp() = Host.stop()

    /** Gives NetworkStatsManager the usage of [day] bytes today and [month] bytes this month. */
    @Implements(NetworkStatsManager::class)
    class FedNetworkStats {
        // Byte counts read at every query. Tests that check figures set them before usageAccess
        // and open.
        companion object {
            var day = 0L
            var month = 0L
        }

        // Bucket offers no setter, so the received-bytes field is written by reflection;
        // transmitted bytes stay 0. The day figure is chosen only when the query starts exactly at
        // NetworkFlowUtils.getDayStartTime(); any other start gets the month figure.
        @Implementation
        fun querySummaryForDevice(type: Int, subscriber: String?, start: Long, end: Long): NetworkStats.Bucket =
            NetworkStats.Bucket().also { bucket ->
                NetworkStats.Bucket::class.java.getDeclaredField("mRxBytes").apply { isAccessible = true }
                    .setLong(bucket, if (start == NetworkFlowUtils.getDayStartTime()) day else month)
            }
    }

    /**
     * Call this before open, so the page sees the chosen mode when it is created. MODE_ERRORED
     * denies usage access and MODE_ALLOWED grants it.
     */
    private fun usageAccess(mode: Int) {
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
        // Robolectric publishes no "netstats" service: hand the app a manager that FedNetworkStats answers for.
        Shadow.extract<ShadowContextImpl>(app.baseContext)
            .setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager::class.java))
    }

    /**
     * commitNow adds the page synchronously, so requireView works as soon as open returns. The 500
     * ms pause after it lets the page's asynchronous loading finish.
     */
    private fun <T : Fragment> open(page: T): T {
        Host.boot(reviewState = 1)
        Host.idleUntil { BaseActivity.context != null }
        BaseActivity.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        Host.idleUntil(500) { false }
        return page
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * After every tap, pauses 300 ms so click handlers, dialogs and toasts can settle.
     */
    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick().also { Host.idleUntil(300) { false } }
    /**
     * Finds a shown DialogFragment by its tag. The cast throws if no fragment with that tag
     * exists.
     */
    private fun dialogView(tag: String) =
        (BaseActivity.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun sportAssistantAddsTheStepsOfAConfirmedFood() {
        val page = open(SportAssistantFragment())
        // The step count starts at 2000 before any food is added.
        assertEquals("2000", page.text(R.id.rsaf_tv_step))
        val week = page.requireView().findViewById<RecyclerView>(R.id.rsaf_rv_date)
        assertEquals(7, week.adapter!!.itemCount)
        val food = page.requireView().findViewById<RecyclerView>(R.id.rsaf_rv_food)
        // Three meals, each a full-width header and three foods.
        assertEquals(12, food.adapter!!.itemCount)
        // In the food grid, a meal header spans 3 columns and a food takes 1.
        assertEquals(3, (food.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(0))
        assertEquals(1, (food.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(1))
        // Tapping the first food opens RecommendStepDialog, which is tagged with its class name.
        food.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idleUntil(300) { false }
        val dialog = dialogView(RecommendStepDialog::class.java.name)
        assertEquals("增加运动步数 2000 步", dialog.findViewById<TextView>(R.id.rdss_tv_step).text.toString())
        dialog.findViewById<View>(R.id.rdsstv_tv_confirm).performClick()
        Host.idleUntil(300) { false }
        // The confirmed 2000 steps are added to the 2000 already shown, giving 4000, and the total
        // is stored under review_step_record.
        assertEquals("4000", page.text(R.id.rsaf_tv_step))
        assertEquals(4000, getSp(Kue.kue).getInt("review_step_record", 0))
    }

    @Test
    fun dataUsageWithoutUsageAccessOffersTheSettings() {
        usageAccess(AppOpsManager.MODE_ERRORED)
        val page = open(ZyRunFragment())
        // Without usage access the usage panel stays hidden.
        assertEquals(View.GONE, page.requireView().findViewById<View>(com.zm.shiji.R.id.cl_use).visibility)
        page.tap(com.zm.shiji.R.id.btn_change)
        assertEquals("请先点击屏幕最下方按钮开启数据统计", ShadowToast.getTextOfLatestToast())
        page.tap(com.zm.shiji.R.id.tv_open_net)
        // The permission dialog's save button sends the user to the usage-access settings screen,
        // which is checked through the next started activity.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(BaseActivity.activity).nextStartedActivity.action)
    }

    @Test
    fun dataUsageShowsUseAndWhatIsLeftAgainstTheLimits() {
        // 512 MiB for today and 3 GiB for the month.
        FedNetworkStats.day = 512L * 1024 * 1024
        FedNetworkStats.month = 3L * 1024 * 1024 * 1024
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val page = open(ZyRunFragment())
        // The number and its unit sit in separate views, so the test joins them: 512 MiB shows as
        // 512.00MB.
        assertEquals("512.00MB", page.text(com.zm.shiji.R.id.tv_day_use) + page.text(com.zm.shiji.R.id.tv_dayuse_unit))
        // No limits yet: all of it is over.
        assertEquals("-3.00", page.text(com.zm.shiji.R.id.tv_month_rest))
        page.tap(com.zm.shiji.R.id.btn_change)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // With the day field empty, saving is refused by a toast and the dialog stays open.
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_day).setText("")
        dialog.findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Limits of 10 for the month and 1 for the day. The month's rest is 10 − 3 = 7.00GB; the
        // day's rest is 1 GB (1024 MB) − 512 MB = 512.00MB.
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_month).setText("10")
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_day).setText("1")
        dialog.findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(10L, getSp(Kue.kue).getLong("month_net", 0))
        assertEquals("7.00GB", page.text(com.zm.shiji.R.id.tv_month_rest) + page.text(com.zm.shiji.R.id.tv_monthrest_unit))
        assertEquals("512.00MB", page.text(com.zm.shiji.R.id.tv_day_rest) + page.text(com.zm.shiji.R.id.tv_dayrest_unit))
    }

    @Test
    fun dataUsageSpeedsTickOnceASecondHoweverOftenTheNetworkIsReported() {
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val page = open(ZyRunFragment())
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The network is reported available three times.
        repeat(3) { shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
        shadowOf(Looper.getMainLooper()).idle()
        var ticks = 0
        // The listener is attached only after the first idle, so only the ticks inside the
        // measured window are counted.
        page.requireView().findViewById<TextView>(com.zm.shiji.R.id.tv_download_speed).doOnTextChanged { _, _, _, _ -> ticks++ }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500))
        // Five changes in 5.5 s means one ticker runs once a second, not one per report.
        assertEquals(5, ticks)
    }

    @Test
    fun targetsStepUpAndDownNotBelowZeroAndAreStoredOnSure() {
        val page = open(TargetFragment())
        // Each tap moves a target by 100: three adds and one delete leave steps at 200. Deleting
        // from a distance of 0 stays at 0, and twelve calorie adds give 1,200.
        repeat(3) { page.tap(R.id.step_add) }
        page.tap(R.id.step_del)
        page.tap(R.id.mi_del)
        repeat(12) { page.tap(R.id.ka_add) }
        assertEquals(listOf("200", "0", "1,200"), listOf(page.text(R.id.step_num), page.text(R.id.mi_num), page.text(R.id.ka_num)))
        // Nothing is stored until sure is tapped.
        assertEquals(0, getSp(Kue.kue).getInt("step_num", 0))
        page.tap(R.id.sure)
        assertEquals("目标设定成功！", ShadowToast.getTextOfLatestToast())
        // A default of -1 tells a missing key apart from a stored 0.
        assertEquals(listOf(200, 0, 1200), listOf("step_num", "mi_num", "ka_num").map { getSp(Kue.kue).getInt(it, -1) })
    }

    @Test
    fun dietDiaryStoresAMealUnderTheChosenDayAndShowsIt() {
        val page = open(ZyHealthFragment())
        (1..7).forEach { assertTrue(page.text(page.resources.getIdentifier("lunarDay$it", "id", BaseActivity.activity.packageName)).isNotEmpty()) }
        val grid = page.requireView().findViewById<RecyclerView>(R.id.food_grid)
        assertEquals(8, grid.adapter!!.itemCount)
        // The egg, 144 kcal, goes to Monday of this week.
        page.tap(R.id.ll_week1)
        // The grid's item 1 is the egg; tapping it opens the dialog tagged zyHealthDialog with its
        // calories filled in.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idleUntil(300) { false }
        val dialog = dialogView("zyHealthDialog")
        assertEquals("144.0", dialog.findViewById<EditText>(R.id.zy_et_meal_kcal).text.toString())
        dialog.findViewById<View>(R.id.zy_tv_meal_confirm).performClick()
        Host.idleUntil(300) { false }
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 + 1 turns that into
        // Monday = 1 through Sunday = 7. So 1 minus it is the offset back to this week's Monday: 0
        // on Monday, -6 on Sunday.
        val monday = CalendarUtil.getFormatDate(1 - ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1), "yyyy-MM-dd")
        assertTrue(getSp(Kue.kue).getString("KEY_RECORD$monday", "")!!.contains("一个鸡蛋"))
        val list = page.requireView().findViewById<RecyclerView>(R.id.food_record_list)
        assertEquals(1, list.adapter!!.itemCount)
        // The arc shows the egg's 144 kcal as a share of 1530.
        assertEquals(144f / 1530f, page.requireView().findViewById<HalfArcProgressView>(R.id.half_arc_progress).progress, 0.001f)
        // Another day holds none of Monday's meals.
        page.tap(R.id.ll_week7)
        assertEquals(0, list.adapter!!.itemCount)
        page.tap(R.id.ll_week1)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun foodRecordKeepsThePageWhenOnlyAnImageOfItFailsToLoad() {
        val page = open(FoodRecordFragment())
        val web = page.requireView().findViewById<WVJBWebView>(R.id.webview)
        // A minimal request, just enough for the client to tell the main frame from a
        // sub-resource.
        fun request(url: String, main: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = main
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A failed image is not the main frame, so the page stays visible and the error panel
        // stays hidden.
        shadowOf(web).webViewClient.onReceivedError(web, request("https://h5.app.example/img/a.png", false), null)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.clNetError).visibility)
        // Only a main-frame failure hides the WebView.
        shadowOf(web).webViewClient.onReceivedError(web, request(H5.FOOD_RECORD, true), null)
        assertEquals(View.GONE, web.visibility)
    }

    @Test
    fun foodRecordLeavesBackToTheAppBeforeItsPageLoads() {
        // Added hidden, the page has loaded nothing yet: its WebView has no url.
        Host.boot(reviewState = 1)
        Host.idleUntil { BaseActivity.context != null }
        val page = FoodRecordFragment()
        // hide is applied in the same transaction, so the page is never shown and its WebView
        // loads nothing. onBackPressed returning false lets the app handle back itself.
        BaseActivity.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).hide(page).commitNow()
        assertFalse(page.onBackPressed())
    }

    @Test
    fun foodRecordLoadsThePageShowsTheErrorPanelRetriesAndGoesBackThroughThePage() {
        // The first open's guide and gender lead to the v2 review main page; its 饮食 tab hosts the page.
        Host.boot(reviewState = 1)
        // In review state the first open lands on GuideFragment. The tap helper needs its view, so
        // the test waits for that too.
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment && KueRouter.currentFragment!!.view != null })
        KueRouter.currentFragment!!.tap(R.id.rfg_tv_next)
        KueRouter.currentFragment!!.tap(R.id.rfg_gender_man)
        val main = KueRouter.currentFragment as ReviewMainV2Fragment
        assertEquals("饮食", main.text(R.id.review_tab_4))
        main.tap(R.id.review_tab_4)
        // The main page keeps its tab pages as child fragments; only the chosen tab's page is
        // visible.
        val page = main.childFragmentManager.fragments.single { it.isVisible } as FoodRecordFragment
        val web = page.requireView().findViewById<WVJBWebView>(R.id.webview)
        assertEquals(H5.FOOD_RECORD, shadowOf(web).lastLoadedUrl)
        // A main-frame load error shows the error panel and hides the WebView.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", H5.FOOD_RECORD)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.clNetError).visibility)
        assertEquals(View.GONE, web.visibility)
        // Tapping the panel retries: the panel hides, but the WebView stays hidden until progress
        // reaches 100.
        page.tap(R.id.clNetError)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.clNetError).visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.VISIBLE, web.visibility)
        // The retry click is reported as an event, which the server records under its values.
        assertTrue(Host.idleUntil { ApiServer.events.any { it["values"].toString().contains("off_network_page_click") } })
        // The page answers "0" to clickBack: it has nothing to go back to, so the app closes it.
        web.registerPageHandler("clickBack") { "0" }
        // true means the page took the back press instead of the app.
        assertTrue(page.onBackPressed())
        Host.idleUntil(300) { false }
        assertEquals("clickBack", web.pageCalls.last()[0])
    }
}
