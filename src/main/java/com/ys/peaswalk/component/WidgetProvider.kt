/*
 * Keeps a home-screen widget filled with step count and distance, current-hour and next-day
 * weather, city, lunar date, almanac text and a rotating activity banner, all read from shared
 * preferences through Kue.kue.getSp(). onUpdate and updateWidget build one full RemoteViews in
 * getRemoteView, which passes the same object to each update helper before it is pushed. The
 * public helpers can also run alone with update = true, and then doUpdate pushes just the views
 * they set as a partial update. Taps come back as broadcasts to onReceive, and a banner tap
 * advances __calendar_index__ so the next icon_conf entry is shown.
 */
package com.ys.peaswalk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.widget.RemoteViews

import androidx.core.content.edit

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.google.gson.reflect.TypeToken
import com.bravavik.android.report.EventReporter
import com.bravavik.android.un.LunarDate
import com.bravavik.android.un.WeatherIcons
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.utils.LogUtils

import configs.Constants
import configs.getErrorCode
import configs.getHttp
import configs.getSp

import entity.CalendarEntity
import entity.WeatherModel

import service.ITaskService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.abs

class WidgetProvider : AppWidgetProvider() {

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )
        LogUtils.tag("WidgetProvider").i("onAppWidgetOptionsChanged")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        LogUtils.tag("WidgetProvider").i("onDeleted")
        EventReporter.report("user_action", listOf("widget", "widget_delete", "null", "null"))
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        LogUtils.tag("WidgetProvider").i("onDisabled")
    }

    /**
     * The framework calls this when the first instance of this provider is placed. The task
     * request runs in GlobalScope, so the widget_add event below is reported without waiting for
     * it.
     */
    override fun onEnabled(context: Context?) {

        super.onEnabled(context)
        GlobalScope.launch {
            Kue.kue.getHttp().post {
                url = "ciCommon/task/bddTask/finishTask"
                data = mapOf("taskId" to 16)
                then {
                    // The task service is refreshed only when the response error code is 0; any
                    // other code, and any failure caught by the empty catch_, is ignored.
                    if (it.getErrorCode() == 0) {
                        KueRouter.service<ITaskService>("/task/service").refresh(false)
                    }
                }
                catch_ { }
            }
        }
        EventReporter.report("user_action", listOf("widget", "widget_add", "null", "null"))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks; the two custom actions are handled after it.
        super.onReceive(context, intent)
        if (intent == null) return
        LogUtils.tag("WidgetProvider").d("    onReceive     ${intent.action}")
        // "2" means MainActivity is the base activity of one of the inspected running tasks, "1"
        // means it is not. It is computed for every broadcast but only sent with the click events.
        val result = if (isExistMainActivity(MainActivity::class.java)) "2" else "1"
        if (intent.action == WIDGET_CLICK_ACTION) {
            EventReporter.report("user_action", listOf("widget", "arouse_app", "null", "null", result))
            //跳转主页面
            val intent = Intent()
            // The target is named by a class-name string, not a class reference, so renaming
            // MainActivity would not be caught here.
            intent.component =
                ComponentName(BaseApplication.app.packageName, "com.ys.peaswalk.MainActivity")
            // NEW_TASK is needed because the activity is started from the application context,
            // outside any activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            BaseApplication.app.startActivity(intent)
        } else if (intent.action == WIDGET_CLICK_ACTIVITY_ACTION) {
            // The extra is kept only if it equals the target_url of an entry in the stored
            // calendar config. Anything else becomes null and takes the plain-launch branch.
            val url = intent.getStringExtra("url")?.takeIf { isConfiguredUrl(it) }
            if (url.isNullOrEmpty()) {
                BaseApplication.app.startActivity(
                    Intent(BaseApplication.app, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            } else {
                // The URL is handed to MainActivity twice: through the shared Constants fields and
                // through the "push" extra.
                Constants.intentKey = "push"
                Constants.intentValue = url
                context?.apply {
                    startActivity(
                        Intent(BaseApplication.app, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            putExtra("push", url)
                        })
                }
                EventReporter.report(
                    "user_action",
                    listOf("widget", "arouse_app_zhidingpage", "null", "null", result)
                )
            }

            // This runs after both branches, so every banner tap advances the index, matched URL
            // or not. For example, 2 becomes 3; updateActivity wraps it back to 0 if 3 is past the
            // last icon_conf entry.
            var index = Kue.kue.run { getSp().getInt("__calendar_index__", 0) }
            Kue.kue.run {
                getSp().edit {
                    putInt("__calendar_index__", ++index)
                }
            }
            context?.apply {
                // update = true makes updateActivity push only the banner views, through the
                // partial update in doUpdate.
                updateActivity(this, null, true)
            }
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        LogUtils.tag("WidgetProvider").i("onRestored")
    }

    @SuppressLint("ShortAlarm")
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        LogUtils.tag("WidgetProvider").i("onUpdate")
        // Each onUpdate rebuilds every view from preferences, so the widget shows whatever was
        // last stored.
        updateAllRemoteViews(context, appWidgetManager, appWidgetIds)
    }

    /**
     * The stored __calendar__ JSON is parsed again on each call. The result is false when the
     * string is missing or empty, when parsing gives null, or when no non-null entry has this
     * exact target_url.
     */
    private fun isConfiguredUrl(url: String): Boolean {
        val calendarJson = Kue.kue.run { getSp().getString("__calendar__", "") }
        if (calendarJson.isNullOrEmpty()) return false
        val calendar = Constants.gson.fromJson(calendarJson, CalendarEntity::class.java)
        return calendar?.icon_conf?.any { it?.target_url == url } == true
    }

    /**
     * The result is false when the class does not resolve to an activity. Otherwise at most 10
     * running tasks are checked for one whose base activity is this component.
     */
    private fun isExistMainActivity(activity: Class<*>): Boolean {
        var isExist = false
        val context: Context = BaseApplication.app
        val intent = Intent(context, activity)
        val componentName = intent.resolveActivity(context.packageManager)
        if (componentName != null) {
            val am =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager //获取应用程序管理器
            val taskList = am.getRunningTasks(10)
            for (ar in taskList) {
                if (ar.baseActivity == componentName) {
                    isExist = true
                    break
                }
            }
        }
        return isExist
    }

    /**
     * Unlike doUpdate, this uses updateAppWidget, which replaces the whole view tree, and it
     * touches only the ids passed in. If any argument is null it returns without doing anything.
     */
    private fun updateAllRemoteViews(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        if (context == null || appWidgetManager == null || appWidgetIds == null) return
        val remoteViews = getRemoteView(context)
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews)
        // 按小时更新上报
        val diff = System.currentTimeMillis() - Kue.kue.run { getSp().getLong("widget_update", 0) }
        // abs also lets a stored time more than an hour in the future trigger a report. With the
        // default 0, the first call always reports and stores the current time.
        if (abs(diff) >= DateUtils.HOUR_IN_MILLIS) {
            EventReporter.report("user_action", listOf("widget", "widget_refresh", "null", "null"))
            Kue.kue.getSp().edit {
                putLong("widget_update", System.currentTimeMillis())
            }
        }
    }

    companion object {

        /**
         * onReceive compares against this value with ==. The intent built in getRemoteView sets
         * this action for whole-widget taps.
         */
        const val WIDGET_CLICK_ACTION = "widget_click_action"

        /**
         * updateActivity sets this action on the banner's click intent; onReceive handles it.
         */
        const val WIDGET_CLICK_ACTIVITY_ACTION = "widget_click_activity_action"

        /**
         * Chooses the banner entry at the stored index and wraps it to 0 when out of range. With 3
         * entries, index 3 fails 3 - 1 < 3 and becomes 0. With an empty or missing list, size 0
         * gives -1 < 0, index 0, and no entry, so the default texts are used. The chosen index is
         * written back, so a wrap is kept.
         */
        fun updateActivity(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteView = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            LogUtils.tag("WidgetProvider").d("updateActivity , update = $update")

            Kue.kue.run {
                val calendarJson = getSp().getString("__calendar__", "")

                if (!calendarJson.isNullOrEmpty()) {
                    val calendar = Constants.gson.fromJson(calendarJson, CalendarEntity::class.java)
                    var index =
                        getSp().getInt("__calendar_index__", 0)
                    if ((calendar?.icon_conf?.size ?: 0) - 1 < index) {
                        index = 0
                    }
                    val iconConfig = calendar?.icon_conf?.takeIf { it.isNotEmpty() }?.get(index)
                    if (iconConfig != null) {
                        val intent = Intent(context, WidgetProvider::class.java)
                        intent.action = WIDGET_CLICK_ACTIVITY_ACTION
                        intent.putExtra("url", iconConfig.target_url)
                        // Request code 1 keeps this PendingIntent apart from the whole-widget one.
                        // FLAG_UPDATE_CURRENT replaces the url extra of an existing matching
                        // PendingIntent; extras alone do not tell PendingIntents apart.
                        remoteView.setOnClickPendingIntent(
                            R.id.widget_activity_layout,
                            PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        )

                        // Built with a ComponentName, so when the bitmap arrives Glide updates
                        // every instance of this provider itself, apart from any push of
                        // remoteView.
                        val appWidgetTarget =
                            AppWidgetTarget(
                                context,
                                R.id.widget_activity_icon,
                                remoteView,
                                ComponentName(
                                    context,
                                    WidgetProvider::class.java
                                )
                            )
                        // The coin drawable shows while the icon loads and stays if loading fails.
                        val options = RequestOptions()
                            .placeholder(R.drawable.app_widget_coin_icon)
                            .error(R.drawable.app_widget_coin_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)

                        // Glide must load into the widget target on the main thread
                        GlobalScope.launch(Dispatchers.Main) {
                            Glide.with(context.applicationContext)
                                .asBitmap()
                                .load(iconConfig.icon_url)
                                .apply(options)
                                .into(appWidgetTarget)
                            Unit
                        }
                        // The texts are set right away, so they can be pushed before the icon
                        // bitmap has loaded.
                        remoteView.setTextViewText(R.id.widget_activity_tips, iconConfig.text)
                        remoteView.setTextViewText(R.id.widget_activity_name, iconConfig.button_text)
                    } else {
                        remoteView.setImageViewResource(
                            R.id.widget_activity_icon,
                            R.drawable.app_widget_coin_icon
                        )
                        remoteView.setTextViewText(R.id.widget_activity_tips, "参与活动")
                        remoteView.setTextViewText(R.id.widget_activity_name, "立即赚钱")
                    }

                    // calendar is only non-null when parsing succeeds; the non-empty string checked
                    // above is what this line relies on.
                    val yellowDay = calendar.yellow_calendar
                    if (yellowDay != null) {
                        remoteView.setTextViewText(R.id.widget_good_day, yellowDay.should)
                        remoteView.setTextViewText(R.id.widget_bad_day, yellowDay.avoid)
                    } else {
                        remoteView.setTextViewText(R.id.widget_good_day, "N/A")
                        remoteView.setTextViewText(R.id.widget_bad_day, "N/A")
                    }

                    // The index is saved even when unchanged, which stores the wrapped 0 after an
                    // overflow.
                    getSp().edit {
                        putInt("__calendar_index__", index)
                    }
                } else {
                    // With no stored calendar, fixed default texts and the coin icon are shown,
                    // and the index is left alone.
                    remoteView.setImageViewResource(
                        R.id.widget_activity_icon,
                        R.drawable.app_widget_coin_icon
                    )
                    remoteView.setTextViewText(R.id.widget_activity_tips, "参与活动")
                    remoteView.setTextViewText(R.id.widget_activity_name, "立即赚钱")
                    remoteView.setTextViewText(R.id.widget_good_day, "N/A")
                    remoteView.setTextViewText(R.id.widget_bad_day, "N/A")
                }
            }

            // With update = false the caller owns the RemoteViews and must push it; getRemoteView
            // relies on this.
            if (update) {
                doUpdate(context, remoteView)
            }
        }

        /**
         * Shows tomorrow's maximum temperature and daytime weather from the weather_day_15 JSON
         * list. It takes the last entry whose weather_date equals tomorrow as yyyy-MM-dd, and
         * falls back to the list's last entry when none matches.
         */
        fun updateDay15(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteView = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            LogUtils.tag("WidgetProvider").d("updateDay15 , update = $update")
            val weatherDayList = Kue.kue.run { getSp().getString("weather_day_15", "") }
            // "Tomorrow" is the current time plus 24 hours, formatted in the default time zone, so
            // it must use the same yyyy-MM-dd form as the stored weather_date.
            val tomorrow = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)) //获取明日温度
            if (!weatherDayList.isNullOrEmpty()) {
                val dayDataList = Constants.gson.fromJson<List<WeatherModel>>(
                    weatherDayList,
                    object : TypeToken<List<WeatherModel>>() {}.type
                )
                val dayData = dayDataList.findLast { it.weather_date == tomorrow  } ?: dayDataList.last()
                remoteView.setTextViewText(
                    R.id.temperature_2,
                    "${dayData.max_temperature}°"
                )
                remoteView.setTextViewText(
                    R.id.weather_2,
                    dayData.day_weather
                )
            } else {
                LogUtils.tag("WidgetProvider").d("updateAllRemoteViews  hourDataList is null")
                remoteView.setTextViewText(
                    R.id.temperature_2,
                    "N/A"
                )
                remoteView.setTextViewText(
                    R.id.weather_2,
                    "N/A"
                )
            }

            if (update) {
                doUpdate(context, remoteView)
            }
        }

        /**
         * Constants.LOCATION is split on "#" and the second part is shown. For example, "a#b#c"
         * shows "b", and a value with no "#" shows "N/A".
         */
        fun updateCity(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteView = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)

            val city = Constants.LOCATION.split("#")
            remoteView.setTextViewText(
                R.id.tv_location,
                if (city.size > 1) city[1] else "N/A"
            )

            if (update) {
                doUpdate(context, remoteView)
            }
        }

        /**
         * Shows the current hour's temperature, weather text and icon from the weather_hour_24
         * JSON list.
         */
        fun update24Hours(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteView = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val weatherHourList = Kue.kue.run { getSp() }.getString("weather_hour_24", "") ?: ""
            // Minutes are dropped, so at 14:37 the formatted time is "14:00", which must match
            // weather_hour exactly; if no entry matches, the last entry is used.
            val time = SimpleDateFormat("HH:00").format(Date())

            if (weatherHourList.isNotEmpty()) {
                val hourDataList = Constants.gson.fromJson<List<WeatherModel>>(
                    weatherHourList,
                    object : TypeToken<List<WeatherModel>>() {}.type
                )
                val hourData =
                    hourDataList.lastOrNull { it.weather_hour == time } ?: hourDataList.last()
                remoteView.setTextViewText(
                    R.id.temperature,
                    "${hourData.temperature}°"
                )
                remoteView.setTextViewText(
                    R.id.weather,
                    hourData.weather
                )
                // The icon comes from WeatherIcons.forWeather using the same weather text shown
                // beside it.
                remoteView.setImageViewResource(
                    R.id.img_weather,
                    WeatherIcons.forWeather(hourData.weather)
                )
            } else {
                LogUtils.tag("WidgetProvider").d("updateAllRemoteViews  hourDataList is null")
                remoteView.setTextViewText(
                    R.id.temperature,
                    "N/A"
                )
                remoteView.setTextViewText(
                    R.id.weather,
                    "N/A"
                )
                remoteView.setImageViewResource(
                    R.id.img_weather,
                    WeatherIcons.forWeather("")
                )
            }
            if (update) {
                doUpdate(context, remoteView)
            }
        }

        /**
         * Shows the StepSum total and the distance derived from it. Steps default to 0, which
         * gives "0" and 0.00.
         */
        private fun updateSteps(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteView = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val latestStep = Kue.kue.run { getSp().getLong("StepSum", 0) }
            (LogUtils.tag("step-timer")).i("WidgetProvider latest step =" + latestStep)
            remoteView.run {
                setTextViewText(R.id.tv_setup, "$latestStep")
                setTextViewText(R.id.tv_qu_ling_reliang, "${getDistanceByStep(latestStep)}公里")
                if (update) {
                    doUpdate(context, this)
                }
            }
        }

        /**
         * Always starts from a fresh layout, sets the whole-widget tap, then lets each helper fill
         * its own views with update left false so nothing is pushed until the caller does it.
         */
        private fun getRemoteView(context: Context): RemoteViews {
            val remoteView = RemoteViews(
                context.packageName, R.layout.app_widget_layout
            )

            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = WIDGET_CLICK_ACTION
            // Request code 0 and the WIDGET_CLICK_ACTION action separate this from the banner's
            // PendingIntent (code 1).
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            remoteView.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)

            updateSteps(context, remoteView)
            update24Hours(context, remoteView)
            updateCity(context, remoteView)
            updateDay15(context, remoteView)
            // updateActivity comes last and also sets its own banner click, which sits inside this
            // layout.
            updateActivity(context, remoteView)

            val mCalendar = Calendar.getInstance()
            val today = Date()
            mCalendar.time = today
            // Calendar.MONTH counts from 0, so the +1 gives the 1-to-12 month LunarDate.fromSolar
            // takes.
            val month = mCalendar[Calendar.MONTH] + 1
            val date = mCalendar[Calendar.DATE]
            val lunar = LunarDate.fromSolar(
                mCalendar[Calendar.YEAR],
                month,
                date
            )

            // The lunar month and day strings are joined with no separator after a fixed prefix.
            remoteView.setTextViewText(R.id.widget_today, "农历 ${lunar.lunarMonthStr + lunar.lunarDayStr}")
            return remoteView
        }

        /**
         * An entry point for callers outside the widget callbacks; it pushes the full view set as
         * a partial update to every instance.
         */
        fun updateWidget(context: Context) {
                Log.d("PowerTest", "WidgetProvider")
            doUpdate(context, getRemoteView(context))
        }

        /**
         * getSystemService is used from API 23 (M) on, and AppWidgetManager.getInstance before
         * that. If the manager is null, nothing is pushed, but the hourly report below still runs.
         */
        private fun doUpdate(context: Context, remoteViews: RemoteViews) {
            val appWidgetManager: AppWidgetManager? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getSystemService(AppWidgetManager::class.java)
            } else {
                AppWidgetManager.getInstance(context)
            }

            val componentName = ComponentName(
                context.packageName,
                WidgetProvider::class.java.name
            )
            // Pushes the views to every instance of this provider, not just one widget id, as a
            // partial update: views the RemoteViews doesn't set keep what the widget shows.
            appWidgetManager?.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews)

            // 按小时更新上报
            val diff = System.currentTimeMillis() - Kue.kue.run { getSp().getLong("widget_update", 0) }
            // This shares the widget_update key with updateAllRemoteViews, so together the two
            // paths report at most one widget_refresh per hour.
            if (abs(diff) >= DateUtils.HOUR_IN_MILLIS) {
                EventReporter.report("user_action", listOf("widget", "widget_refresh", "null", "null"))
                Kue.kue.getSp().edit {
                    putLong("widget_update", System.currentTimeMillis())
                }
            }
        }

        /**
         * Each step counts as 0.6 m: 1000 steps give 1000 * 0.6f / 1000 = 0.6, shown as "0.60".
         * String.format uses the default locale, so the decimal separator follows it.
         */
        private fun getDistanceByStep(steps: Long) =
            String.format("%.2f", (steps * 0.6f / 1000L))
    }
}
