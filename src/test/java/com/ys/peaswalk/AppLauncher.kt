package com.ys.peaswalk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.zm.common.router.KueRouter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The README's start command: boots the app, opens -Droute if given, prints the screen's texts
 * and writes -Dshot; with -Dtap=<view id> it taps that view, then prints and shoots again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val activity = Host.boot(System.getProperty("review", "0").toInt())
        Host.idleUntil { KueRouter.currentFragment?.view != null }
        System.getProperty("route")?.takeIf { it.isNotEmpty() }?.let {
            KueRouter.pushUri(it)
            Host.idleUntil(1500) { false }
        }
        Host.idleUntil(1500) { false }
        val shot = System.getProperty("shot", "target/screen.png")
        show(activity.window.decorView, shot)
        System.getProperty("tap")?.takeIf { it.isNotEmpty() }?.let { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = activity.window.decorView.findViewById<View>(id)
            println("== tap $name: " + (view?.performClick() ?: "no such view"))
            Host.idleUntil(1500) { false }
            show(activity.window.decorView, shot.replace(".png", "-tapped.png"))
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
