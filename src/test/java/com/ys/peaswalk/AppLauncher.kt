package com.ys.peaswalk

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import apiserver.ApiServer
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.router.KueRouter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream

/**
 * The README's start command: boots the app (or -Dactivity), opens -Droute if given, takes
 * -Dsteps, sends -Dbroadcast, prints the screen's texts, dialogs and latest toast and writes -Dshot;
 * with -Dtap=<view id>[,<view id>...] it taps each view in turn (or @pause / @resume the
 * activity), then prints and shoots again.
 * With -Dwidget=1 the home screen adds the app's widget, which is shown and tapped instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private var toastsShown = 0

    @Test
    fun start() {
        if (System.getProperty("newcomer") == "1") ApiServer.tasks.add(mapOf("coin" to 88, "newcomer" to true))
        repeat(System.getProperty("strategy", "0").toInt()) {
            ApiServer.strategyDialogs.add(mapOf("title" to "攻略 ${it + 1}", "content" to "走路领金币的第 ${it + 1} 条攻略"))
        }
        val activity: Activity = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
            ?.let { Host.start(Class.forName(it).asSubclass(Activity::class.java)) }
            ?: Host.boot(System.getProperty("review", "0").toInt()).also { Host.idleUntil { KueRouter.currentFragment?.view != null } }
        System.getProperty("route")?.takeIf { it.isNotEmpty() }?.let {
            KueRouter.push(it)
            Host.idleUntil(1500) { false }
        }
        System.getProperty("steps")?.takeIf { it.isNotEmpty() }?.let { Host.walk(it.toInt()) }
        System.getProperty("broadcast")?.takeIf { it.isNotEmpty() }?.let {
            Host.idleUntil(1500) { false }
            activity.sendBroadcast(Intent(activity, Class.forName(it)))
        }
        Host.idleUntil(1500) { false }
        val shot = System.getProperty("shot", "target/screen.png")
        val root = if (System.getProperty("widget").isNullOrEmpty()) activity.window.decorView else {
            val widgets = shadowOf(AppWidgetManager.getInstance(activity))
            val widgetId = widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
            Host.idleUntil(1500) { false }
            // A plain activity stands for the home screen that hosts the widget.
            val home = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            home.setContentView(widgets.getViewFor(widgetId))
            println("== widget $widgetId on the home screen")
            home.window.decorView
        }
        show(activity, root, shot)
        System.getProperty("tap")?.takeIf { it.isNotEmpty() }?.split(",")?.forEachIndexed { i, name ->
            when (name) {
                "@pause" -> println("== pause").also { Host.controller.pause() }
                "@resume" -> println("== resume").also { Host.controller.resume() }
                else -> {
                    val id = activity.resources.getIdentifier(name, "id", activity.packageName)
                    val view = (dialogs().map { it.window!!.decorView } + root)
                        .firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } }
                    println("== tap $name: " + (view?.performClick() ?: "no such view"))
                }
            }
            Host.idleUntil(1500) { false }
            shadowOf(activity.application).nextStartedActivity?.let { println("== started: $it " + it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }) }
            show(activity, root, shot.replace(".png", if (i == 0) "-tapped.png" else "-tapped${i + 1}.png"))
        }
    }

    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed()

    private fun show(activity: Activity, root: View, file: String) {
        println("== page: " + (KueRouter.currentFragment?.takeIf { it.activity === activity }?.javaClass?.name ?: activity.javaClass.name))
        Host.texts(root).forEach { println("  " + it) }
        dialogs().forEach { dialog -> println("== dialog: " + Host.texts(dialog.window!!.decorView).joinToString(" | ")) }
        if (ShadowToast.shownToastCount() > toastsShown) println("== toast: " + ShadowToast.getTextOfLatestToast())
        toastsShown = ShadowToast.shownToastCount()
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")
    }
}
