/*
 * Walks the app's chain of start screens. It launches the activity named by the current intent and
 * pumps the main looper until that activity starts another one or the time runs out. It then
 * records the screen and repeats with the intent it caught. The loop ends when a screen starts
 * nothing within its time, so the last screen shown is the one that stayed.
 */
package com.syrania.skinnyyoga

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host's part of the start command (not a test): starts the manifest's launcher activity
 * through the application, runs the main looper until no further screen starts, and for each
 * screen prints its name and texts and saves target/start-<n>-<name>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null when the manifest names no launcher activity, in which case no screen is started or
        // shown.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Cleared so that the loop ends unless a new start is caught below.
            intent = null
            // Up to 30 s of looper time, in small real-time steps so that background work keeps up.
            for (step in 0 until 300) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // nextStartedActivity takes the queued intent off, so each start is seen once; on
                // null the step is repeated.
                intent = shadowOf(app).nextStartedActivity ?: continue
                break
            }
            // The screen is recorded after its wait, in the state it reached before the next start
            // or the time limit.
            show(activity, ++screen)
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target", "start-$screen-${activity.javaClass.simpleName}.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Hidden views, including those under a hidden parent, give nothing. Visible TextViews give
     * their text unless it is blank, and groups are walked child by child, so texts come out in
     * depth-first order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
