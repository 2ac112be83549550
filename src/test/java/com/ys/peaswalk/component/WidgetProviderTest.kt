/*
 * Checks WidgetProvider through Robolectric's AppWidgetManager shadow. Tests write the
 * preferences, Constants fields and ApiServer state the provider reads, then create or update a
 * widget. They then read the texts, images and click intents of the views the shadow inflates.
 * Some tests boot the app through Host so the home and walk pages run alongside the provider.
 * Server effects are read from ApiServer's events, which start() clears before each test, and from
 * its finishedTasks. Fixed-length waits use Host.idleUntil with a condition that is never true.
 */
package com.ys.peaswalk.component

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.ys.peaswalk.Host
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.task.component.TaskFragment
import com.zm.module.task.component.view.ZmX5WebView
import configs.Constants
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.OnBottomNavigationSelected
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetProviderTest {
    @After
    fun closeApp() = Host.stop()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the AppWidgetManager shadow is taken only when a test first uses it.
     */
    private val widgets by lazy { shadowOf(AppWidgetManager.getInstance(app)) }

    @Before
    fun start() {
        ApiServer.start()
        // Clearing the event list keeps reported() from matching events recorded before this test.
        ApiServer.events.clear()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Builds the JSON text an event's values should print as, then waits for any event to match.
     * For example, widget, widget_add, null, null becomes ["widget","widget_add","null","null"],
     * so nulls are compared as quoted strings.
     */
    private fun reported(vararg values: String) =
        Host.idleUntil { ApiServer.events.any { it["values"].toString() == values.joinToString(",", "[", "]") { "\"$it\"" } } }

    @Test
    fun addingTheWidgetFinishesTask16AndUpdatesTheTaskTab() {
        // The extra tab with a task url makes the home page show a 赚钱 tab holding TaskFragment.
        // navTabs is shared, so the finally block removes it again.
        val tab = mapOf("name" to "赚钱", "path" to "/module_task/index?url=https://h5.app.example/task")
        ApiServer.navTabs.add(tab)
        try {
            Host.boot()
            assertTrue(Host.idleUntil { (KueRouter.currentFragment as? MainFragment)?.view != null })
            val nav = KueRouter.currentFragment!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            assertTrue(Host.idleUntil { (0 until nav.menu.size()).any { nav.menu.getItem(it).isVisible && nav.menu.getItem(it).title == "赚钱" } })
            // Selecting the item with that title builds the task page, which is then fetched from
            // the main service by its route without the query.
            nav.selectedItemId = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "赚钱" }.itemId
            val page = KueRouter.service<OnBottomNavigationSelected>("/main/service").getBottomNavigationFragment("/module_task/index") as TaskFragment
            assertTrue(Host.idleUntil { page.view != null })
            val webview = page.requireView().findViewById<ZmX5WebView>(com.zm.module.task.R.id.webview)
            // Counts the updateTask calls of the task page's web view. before is taken after the
            // page loads, so only calls caused by the widget add to it.
            fun updates() = webview.pageCalls.count { it[0] == "updateTask" }
            val before = updates()
            // Taking 16 out of finishedTasks makes the server treat task 16 as unfinished, so the
            // first widget can finish it.
            ApiServer.finishedTasks.remove(16)

            // The first widget of the provider enables it: task 16 is finished and the task tab updates its tasks.
            widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
            assertTrue(Host.idleUntil { updates() == before + 1 })
            assertTrue(16 in ApiServer.finishedTasks)
            assertTrue(reported("widget", "widget_add", "null", "null"))

            // Added again: the server answers that task 16 is done already, and the tasks stay as they are.
            WidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
            // A one-second wait that gives the server's answer time to arrive before checking that
            // the count stayed at before + 1.
            Host.idleUntil(1000) { false }
            assertEquals(before + 1, updates())

            WidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1))
            // Deleting widget 1 is reported in the same four-value form.
            assertTrue(reported("widget", "widget_delete", "null", "null"))
        } finally {
            ApiServer.navTabs.remove(tab)
        }
    }

    @Test
    fun updateShowsStepsWeatherCityAlmanacAndActivity() {
        // Hour and date keys are built from the current clock so those entries match now and
        // tomorrow. The 25:00 hour and the 2000-01-01 date are extra entries that must not be
        // shown.
        val now = SimpleDateFormat("HH:00").format(Date())
        val tomorrow = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 24 * 3600 * 1000L))
        Kue.kue.getSp().edit()
            .putLong("StepSum", 12345)
            .putString("weather_hour_24", """[{"weather_hour":"$now","temperature":21,"weather":"多云"},{"weather_hour":"25:00","temperature":9,"weather":"雪"}]""")
            .putString("weather_day_15", """[{"weather_date":"$tomorrow","max_temperature":25,"day_weather":"小雨"},{"weather_date":"2000-01-01","max_temperature":3,"day_weather":"晴"}]""")
            .putString("__calendar__", """{"icon_conf":[{"icon_url":"","text":"签到领金币","button_text":"去签到","target_url":"/module_task/page?id=1"}],"yellow_calendar":{"should":"出行","avoid":"动土"}}""")
            .commit()
        // The text after # is what tv_location shows.
        Constants.LOCATION = "101010100#北京"

        val view = widgets.getViewFor(widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        assertEquals("12345", text(view, R.id.tv_setup))
        // 12345 steps show as 12345 and as 7.41 km, which fixes the step-to-distance ratio at
        // about 0.6 m a step.
        assertEquals("7.41公里", text(view, R.id.tv_qu_ling_reliang))
        assertEquals("21°", text(view, R.id.temperature))
        assertEquals("多云", text(view, R.id.weather))
        // The cloudy hourly entry must set the weather_cloudy drawable, checked through the
        // resource it was created from.
        assertEquals(R.drawable.weather_cloudy, shadowOf(view.findViewById<android.widget.ImageView>(R.id.img_weather).drawable).createdFromResId)
        assertEquals("25°", text(view, R.id.temperature_2))
        assertEquals("小雨", text(view, R.id.weather_2))
        assertEquals("北京", text(view, R.id.tv_location))
        assertEquals("出行", text(view, R.id.widget_good_day))
        assertEquals("动土", text(view, R.id.widget_bad_day))
        assertEquals("签到领金币", text(view, R.id.widget_activity_tips))
        assertEquals("去签到", text(view, R.id.widget_activity_name))
        // Runs the looper for half a second before the date text is checked. The regex takes a
        // lunar month (optionally leap) and day in Chinese numerals, and the text itself is the
        // failure message.
        Host.idleUntil(500) { false }
        assertTrue(text(view, R.id.widget_today), text(view, R.id.widget_today).matches(Regex("农历 闰?[正二三四五六七八九十冬腊]+月[初十廿二三][一二三四五六七八九十]")))
    }

    @Test
    fun theWalkPagesCalendarLoadFeedsTheWidget() {
        Host.boot()
        // The walk page keeps the server's almanac and activity icon for the widget.
        assertTrue(Host.idleUntil { !Kue.kue.getSp().getString("__calendar__", "").isNullOrEmpty() })
        val view = widgets.getViewFor(widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        assertEquals(listOf("出行 运动", "熬夜", "走路赚金币", "去走路"),
            listOf(R.id.widget_good_day, R.id.widget_bad_day, R.id.widget_activity_tips, R.id.widget_activity_name).map { text(view, it) })
        view.findViewById<View>(R.id.widget_activity_layout).performClick()
        // generateSequence pulls started activities until none is left. A match needs the push
        // extra /module_walk/index.
        assertTrue(Host.idleUntil { generateSequence { shadowOf(app).nextStartedActivity }.any { it.getStringExtra("push") == "/module_walk/index" } })
    }

    @Test
    fun emptyPreferencesShowNA() {
        // No preferences are written and the location is empty, so every value falls back.
        Constants.LOCATION = ""
        val view = widgets.getViewFor(widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        // With no step count, the widget shows 0 steps and 0.00 km. The weather, location and
        // almanac texts are N/A, and the activity slot shows fixed default texts.
        assertEquals("0", text(view, R.id.tv_setup))
        assertEquals("0.00公里", text(view, R.id.tv_qu_ling_reliang))
        for (id in listOf(R.id.temperature, R.id.weather, R.id.temperature_2, R.id.weather_2, R.id.tv_location, R.id.widget_good_day, R.id.widget_bad_day)) {
            assertEquals("N/A", text(view, id))
        }
        assertEquals("参与活动", text(view, R.id.widget_activity_tips))
        assertEquals("立即赚钱", text(view, R.id.widget_activity_name))
    }

    @Test
    fun tapsOpenTheAppAndTheActivitySlotRotates() {
        // Two activity icons, with the slot index at 0, so the first icon is the one shown and
        // clicked.
        Kue.kue.getSp().edit()
            .putString("__calendar__", """{"icon_conf":[{"text":"一","button_text":"A","target_url":"/module_task/page?id=1"},{"text":"二","button_text":"B","target_url":"/module_task/page?id=2"}]}""")
            .putInt("__calendar_index__", 0)
            .commit()
        val id = widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
        val view = widgets.getViewFor(id)
        val started = shadowOf(app)

        // Clicking the whole widget opens MainActivity with no push route and reports arouse_app
        // with a fifth value of 1.
        view.findViewById<View>(R.id.widget_layout).performClick()
        Host.idleUntil(500) { false }
        var intent = started.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertNull(intent.getStringExtra("push"))
        assertTrue(reported("widget", "arouse_app", "null", "null", "1"))

        // Clicking the activity slot opens MainActivity with the first icon's target as its push
        // extra, and also stores that key and value in Constants.intentKey and intentValue.
        view.findViewById<View>(R.id.widget_activity_layout).performClick()
        Host.idleUntil(500) { false }
        intent = started.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("/module_task/page?id=1", intent.getStringExtra("push"))
        assertEquals("push", Constants.intentKey)
        assertEquals("/module_task/page?id=1", Constants.intentValue)
        // The slot moved on to the second icon: the next update shows it.
        WidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        assertEquals("二", text(widgets.getViewFor(id), R.id.widget_activity_tips))

        // A url that isn't among the configured ones opens the app plainly.
        WidgetProvider().onReceive(app, Intent(WidgetProvider.WIDGET_CLICK_ACTIVITY_ACTION).putExtra("url", "https://elsewhere.example/"))
        // Sent straight to the provider: the url matches no icon's target, so the started intent
        // has no push extra.
        intent = started.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertNull(intent.getStringExtra("push"))
    }
}
