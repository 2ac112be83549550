package com.ys.peaswalk

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.router.KueRouter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The README's start command: boots the app, opens -Droute if given, prints the screen's texts
 * and writes -Dshot; with -Dtap=<view id> it taps that view, then prints and shoots again.
 * With -Dwidget=1 the home screen adds the app's widget, which is shown and tapped instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val activity = Host.boot(System.getProperty("review", "0").toInt())
        Host.idleUntil { KueRouter.currentFragment?.view != null }
        System.getProperty("route")?.takeIf { it.isNotEmpty() }?.let {
            KueRouter.push(it)
            Host.idleUntil(1500) { false }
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
        show(root, shot)
        System.getProperty("tap")?.takeIf { it.isNotEmpty() }?.let { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = root.findViewById<View>(id)
            println("== tap $name: " + (view?.performClick() ?: "no such view"))
            Host.idleUntil(1500) { false }
            shadowOf(activity.application).nextStartedActivity?.let { println("== started: $it " + it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }) }
            show(root, shot.replace(".png", "-tapped.png"))
        }
    }

    private fun show(root: View, file: String) {
        println("== page: " + KueRouter.currentFragment?.javaClass?.name)
        Host.texts(root).forEach { println("  " + it) }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")
    }
}
