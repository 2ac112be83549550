/*
 * A Robolectric test run from the command line as a driver. System properties shape the fake
 * server and device, boot the app or a named activity, and then drive routes, steps, broadcasts,
 * events, notification links and bridge calls. After each action it idles the main looper. show()
 * then prints the page, its texts, any dialog, toast and started activity, and draws the screen
 * into a 480×800 PNG. Tap steps reuse show() with numbered file names. bridge() finds the page's
 * WVJBWebView and calls a handler on it.
 */
package com.ys.peaswalk

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import apiserver.ApiServer
import configs.getSp
import app.SysNotifyReceiver
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.router.KueRouter
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The README's start command: boots the app (or starts -Dactivity), opens -Droute if given,
 * takes -Dsteps, sends -Dbroadcast, prints the screen's texts and writes -Dshot; -Dtap=<step>,<step>...
 * then takes each step (a view id to tap, "back", "@pause", "@resume", a route to open, or
 * "bridge:<handler>", as -Dbridge) and prints and shoots again.
 * With -Dwidget=1 the home screen adds the app's widget, which is shown and tapped instead.
 * With -Dbridge=<handler> the open page's script calls that bridge handler (see [bridge]).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        // The manufacturer is set before boot, so anything read at start-up already sees it.
        System.getProperty("maker")?.takeIf { it.isNotEmpty() }?.let { ShadowBuild.setManufacturer(it) }
        // Without -Dpush the intent is null and boot uses its own launch.
        val intent = System.getProperty("push")?.takeIf { it.isNotEmpty() }?.let {
            Intent(Intent.ACTION_MAIN).setClassName("com.ys.peaswalk", MainActivity::class.java.name).putExtra("push", it)
        }
        // -Dinstalled is a comma list of package names registered with the shadow package manager,
        // so getPackageInfo finds them. Blank items are skipped.
        System.getProperty("installed")?.split(",")?.filter { it.isNotBlank() }?.forEach {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = it })
        }
        // -Dnewcomer=1 adds a newcomer task worth 88 coins to the server before boot.
        if (System.getProperty("newcomer") == "1") ApiServer.tasks.add(mapOf("coin" to 88, "newcomer" to true))
        // -Dstrategy=N adds N strategy dialogs numbered from 1. An absent value means 0, and a
        // non-number throws.
        repeat(System.getProperty("strategy", "0").toInt()) {
            ApiServer.strategyDialogs.add(mapOf("title" to "攻略 ${it + 1}", "content" to "走路领金币的第 ${it + 1} 条攻略"))
        }
        // -Dactivity starts that class by name, which must be a FragmentActivity. Otherwise the
        // app boots with -Dreview (default 0) and the launch intent, then waits until the router's
        // current page has a view.
        val activity: FragmentActivity = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
            ?.let { Host.start(Class.forName(it).asSubclass(FragmentActivity::class.java)) }
            ?: Host.boot(System.getProperty("review", "0").toInt(), intent).also { Host.idleUntil { KueRouter.currentFragment?.view != null } }
        System.getProperty("route")?.takeIf { it.isNotEmpty() }?.let {
            KueRouter.pushUri(it)
            // A condition that is never true makes idleUntil run the looper for the whole wait,
            // here 1500, so the route can settle.
            Host.idleUntil(1500) { false }
        }
        // -Dsteps must parse as an int.
        System.getProperty("steps")?.takeIf { it.isNotEmpty() }?.let { Host.walk(it.toInt()) }
        System.getProperty("broadcast")?.takeIf { it.isNotEmpty() }?.let {
            Host.idleUntil(1500) { false }
            // -Dbroadcast names a receiver class. The intent is explicit, addressed to that class,
            // with no action.
            activity.sendBroadcast(Intent(activity, Class.forName(it)))
        }
        System.getProperty("event")?.takeIf { it.isNotEmpty() }?.let {
            // -Devent posts true on the LiveEventBus key of that name.
            LiveEventBus.get(it, Boolean::class.java).post(true)
        }
        System.getProperty("notify")?.takeIf { it.isNotEmpty() }?.let { link ->
            // The server sent this notice, so it knows its coins; the tap leaves its link for the app.
            val uri = Uri.parse(link)
            // For "/x?notify_id_int=7&coin_int=50" the server holds 50 coins for notification 7. A
            // missing or non-numeric coin_int gives 0. A link without a numeric notify_id_int adds
            // nothing.
            uri.getQueryParameter("notify_id_int")?.toIntOrNull()?.let { ApiServer.notifyCoins[it] = uri.getQueryParameter("coin_int")?.toIntOrNull() ?: 0 }
            SysNotifyReceiver.link = link
            // The stored link is taken up on resume, as HomeTest's notification test shows.
            Host.controller.pause().resume()
        }
        System.getProperty("bridge")?.takeIf { it.isNotEmpty() }?.let { name -> bridge(activity, name) }
        Host.idleUntil(1500) { false }
        val shot = System.getProperty("shot", "target/screen.png")
        // A non-empty -Dwidget creates WidgetProvider's widget and shows it in a plain activity.
        // That view then replaces the activity's decor view as the root for texts, shots and taps.
        val widget = if (System.getProperty("widget").isNullOrEmpty()) null else {
            val widgets = shadowOf(AppWidgetManager.getInstance(activity))
            val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
            Host.idleUntil(1500) { false }
            // A plain activity stands for the home screen that hosts the widget.
            val home = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            home.setContentView(widgets.getViewFor(widgetId))
            println("== widget $widgetId on the home screen")
            home.window.decorView
        }
        show(activity, shot, widget)
        val steps = System.getProperty("tap")?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
        steps.forEachIndexed { index, step ->
            when {
                step == "@pause" -> Host.controller.pause().also { println("== pause") }
                step == "@resume" -> Host.controller.resume().also { println("== resume") }
                // Back goes to the shown dialog when there is one, else to the activity.
                step == "back" -> (Host.dialog()?.onBackPressed() ?: activity.onBackPressed()).also { println("== back") }
                step.startsWith("/") -> KueRouter.pushUri(step).also { println("== open $step") }
                step.startsWith("bridge:") -> bridge(activity, step.removePrefix("bridge:"))
                else -> {
                    // Taps search the widget first, else the shown dialog's window, else the
                    // activity's window.
                    val root = widget ?: Host.dialog()?.window?.decorView ?: activity.window.decorView
                    val name = step.substringBefore('#')
                    // The name is looked up as an app id first, then as a framework id.
                    val id = activity.resources.getIdentifier(name, "id", activity.packageName).takeIf { it != 0 }
                        ?: activity.resources.getIdentifier(name, "id", "android")
                    // all() walks the tree depth-first, parent before children, and collects each
                    // view with that id.
                    fun all(v: View): List<View> = listOfNotNull(v.takeIf { it.id == id }) +
                        ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
                    // The part after '#' picks which match to tap, counted from 0 in walk order.
                    // "button#2" taps the third match, and no '#' means the first. An index past
                    // the end prints "no such view".
                    val view = all(root).getOrNull(step.substringAfter('#', "0").toInt())
                    println("== tap $step: " + (view?.performClick() ?: "no such view"))
                }
            }
            Host.idleUntil(1500) { false }
            // An activity the step started is printed with its extras as a key-to-value map.
            shadowOf(activity.application).nextStartedActivity?.let { println("== started: $it " + it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }) }
            // With the default shot, a single step writes target/screen-tapped.png. With several
            // steps each shot is numbered from 1, so the second is screen-tapped2.png.
            show(activity, shot.replace(".png", if (steps.size == 1) "-tapped.png" else "-tapped${index + 1}.png"), widget)
        }
        // -Dprefs prints every shared preference whose key contains that text, sorted by key.
        System.getProperty("prefs")?.takeIf { it.isNotEmpty() }?.let { part ->
            com.zm.common.Kue.kue.getSp().all.filterKeys { part in it }.toSortedMap().forEach { println("== pref: $it") }
        }
    }

    /**
     * Plays the open page's script: calls the app's bridge handler [name] with -Ddata, answers a
     * permission dialog with -Dpermission=grant|deny, then prints the reply, the activities started
     * and the device calendar's entries.
     */
    private fun bridge(activity: FragmentActivity, name: String) {
        // Returns the first WVJBWebView found depth-first under the given view, or null.
        fun find(view: View?): WVJBWebView? = view as? WVJBWebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // With no bridge page open it prints a note and returns without calling anything.
        val webview = find(KueRouter.currentFragment?.view) ?: return println("== bridge $name: no bridge page open")
        // callFromPage's own result prints at once. The handler's reply prints whenever its
        // callback runs.
        println("== bridge $name: " + webview.callFromPage(name, System.getProperty("data", "{}")) { println("== reply: $it") })
        Host.idleUntil(1500) { false }
        System.getProperty("permission")?.takeIf { it.isNotEmpty() }?.let {
            // The answer goes to a pending permission request, followed by a 3000 wait for what
            // the grant or denial sets off.
            println("== permission $it: " + Host.answerPermissions(activity, it == "grant"))
            Host.idleUntil(3000) { false }
        }
        // generateSequence drains the started activities in order and stops at the first null.
        generateSequence { shadowOf(activity.application).nextStartedActivity }.forEach { println("== started: $it " + it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }) }
        // Each calendar event prints its title, start time and repeat rule. A null rule prints as
        // empty.
        activity.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.RRULE), null, null, null)?.use {
            while (it.moveToNext()) println("== calendar: ${it.getString(0)} at ${java.util.Date(it.getLong(1))} ${it.getString(2) ?: ""}")
        }
    }

    /**
     * The toast printed last, kept so a later shot does not print the same toast again.
     */
    private var lastToast: Any? = null

    private fun show(activity: FragmentActivity, file: String, widget: View? = null) {
        // The router's page counts only when it belongs to this activity. Otherwise the activity's
        // class name is printed.
        val page = KueRouter.currentFragment?.takeIf { it.activity === activity }
        // The page's arguments follow its name, when it has any.
        println("== page: " + (page?.javaClass?.name ?: activity.javaClass.name) + (page?.arguments?.takeIf { !it.isEmpty }?.let { a -> " " + a.keySet().associateWith { a.get(it) } } ?: ""))
        val root = widget ?: activity.window.decorView
        Host.texts(root).forEach { println("  " + it) }
        Host.dialog()?.let { dialog -> println("== dialog:"); Host.texts(dialog.window!!.decorView).forEach { println("  " + it) } }
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { lastToast = it; println("== toast: " + ShadowToast.getTextOfLatestToast()) }
        shadowOf(activity).nextStartedActivity?.let { println("== started: $it") }
        // The root is laid out at exactly 480×800 to fill the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A shown dialog is laid out 400 wide and at most 800 tall, then drawn over the page 40 px
        // from the left and (800 − height)/2 from the top. A 300-tall dialog therefore starts at y
        // = 250.
        Host.dialog()?.window?.decorView?.let { dialog ->
            dialog.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            dialog.layout(0, 0, 400, dialog.measuredHeight)
            canvas.translate(40f, (800f - dialog.measuredHeight) / 2)
            dialog.draw(canvas)
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")
    }
}
