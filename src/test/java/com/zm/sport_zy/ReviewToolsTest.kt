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
import com.zm.sport_zy.fragment.ZyRunFragment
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

/** The review-mode tool pages, each opened as the review main page opens its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReviewToolsTest.FedNetworkStats::class])
class ReviewToolsTest {
    /** Gives NetworkStatsManager the usage of [day] bytes today and [month] bytes this month. */
    @Implements(NetworkStatsManager::class)
    class FedNetworkStats {
        companion object {
            var day = 0L
            var month = 0L
        }

        @Implementation
        fun querySummaryForDevice(type: Int, subscriber: String?, start: Long, end: Long): NetworkStats.Bucket =
            NetworkStats.Bucket().also { bucket ->
                NetworkStats.Bucket::class.java.getDeclaredField("mRxBytes").apply { isAccessible = true }
                    .setLong(bucket, if (start == NetworkFlowUtils.getDayStartTime()) day else month)
            }
    }

    private fun usageAccess(mode: Int) {
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
        // Robolectric publishes no "netstats" service: hand the app a manager that FedNetworkStats answers for.
        Shadow.extract<ShadowContextImpl>(app.baseContext)
            .setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager::class.java))
    }

    private fun <T : Fragment> open(page: T): T {
        Host.boot(reviewState = 1)
        Host.idleUntil { BaseActivity.context != null }
        BaseActivity.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        Host.idleUntil(500) { false }
        return page
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick().also { Host.idleUntil(300) { false } }
    private fun dialogView(tag: String) =
        (BaseActivity.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun sportAssistantAddsTheStepsOfAConfirmedFood() {
        val page = open(SportAssistantFragment())
        assertEquals("2000", page.text(R.id.rsaf_tv_step))
        val week = page.requireView().findViewById<RecyclerView>(R.id.rsaf_rv_date)
        assertEquals(7, week.adapter!!.itemCount)
        val food = page.requireView().findViewById<RecyclerView>(R.id.rsaf_rv_food)
        // Three meals, each a full-width header and three foods.
        assertEquals(12, food.adapter!!.itemCount)
        assertEquals(3, (food.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(0))
        assertEquals(1, (food.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(1))
        food.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idleUntil(300) { false }
        val dialog = dialogView(RecommendStepDialog::class.java.name)
        assertEquals("增加运动步数 2000 步", dialog.findViewById<TextView>(R.id.rdss_tv_step).text.toString())
        dialog.findViewById<View>(R.id.rdsstv_tv_confirm).performClick()
        Host.idleUntil(300) { false }
        assertEquals("4000", page.text(R.id.rsaf_tv_step))
        assertEquals(4000, getSp(Kue.kue).getInt("review_step_record", 0))
    }

    @Test
    fun dataUsageWithoutUsageAccessOffersTheSettings() {
        usageAccess(AppOpsManager.MODE_ERRORED)
        val page = open(ZyRunFragment())
        assertEquals(View.GONE, page.requireView().findViewById<View>(com.zm.shiji.R.id.cl_use).visibility)
        page.tap(com.zm.shiji.R.id.btn_change)
        assertEquals("请先点击屏幕最下方按钮开启数据统计", ShadowToast.getTextOfLatestToast())
        page.tap(com.zm.shiji.R.id.tv_open_net)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(BaseActivity.activity).nextStartedActivity.action)
    }

    @Test
    fun dataUsageShowsUseAndWhatIsLeftAgainstTheLimits() {
        FedNetworkStats.day = 512L * 1024 * 1024
        FedNetworkStats.month = 3L * 1024 * 1024 * 1024
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val page = open(ZyRunFragment())
        assertEquals("512.00MB", page.text(com.zm.shiji.R.id.tv_day_use) + page.text(com.zm.shiji.R.id.tv_dayuse_unit))
        // No limits yet: all of it is over.
        assertEquals("-3.00", page.text(com.zm.shiji.R.id.tv_month_rest))
        page.tap(com.zm.shiji.R.id.btn_change)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_day).setText("")
        dialog.findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_month).setText("10")
        dialog.findViewById<EditText>(com.zm.shiji.R.id.et_day).setText("1")
        dialog.findViewById<View>(com.zm.shiji.R.id.tv_save).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(10L, getSp(Kue.kue).getLong("month_net", 0))
        assertEquals("7.00GB", page.text(com.zm.shiji.R.id.tv_month_rest) + page.text(com.zm.shiji.R.id.tv_monthrest_unit))
        assertEquals("512.00MB", page.text(com.zm.shiji.R.id.tv_day_rest) + page.text(com.zm.shiji.R.id.tv_dayrest_unit))
    }
}
