/*
 * Checks the app's entry routes under Robolectric. The launcher intent opens SplashActivity, which
 * shows the installed versionName, starts HomeActivity and finishes. A view link is resolved by
 * the manifest to RouteActivity, which hands on to the splash and then to home, keeping the link's
 * extras. nextScreen reads the activities the application was asked to start, in order.
 */
package com.syrania.skinnyyoga.pages.splash

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.RouteActivity
import com.syrania.skinnyyoga.pages.home.HomeActivity
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls until a started activity is queued and returns it; each read removes it from the
     * queue, so the next call sees the one after.
     */
    private fun nextScreen(): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun theLauncherShowsTheSplashWithTheVersionThenHome() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(version, splash.findViewById<TextView>(R.id.version_tv).text.toString())
        assertEquals(HomeActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aLinkReachesHomeThroughTheSplashWithItsExtras() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/program/7")).putExtra("program", 7L)
        // The manifest's filter sends this link to RouteActivity.
        assertEquals(RouteActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        // No activity, the app's own included, answers the Play subscriptions link, so it is never
        // routed into the app.
        assertTrue(app.packageManager.queryIntentActivities(store, 0).isEmpty())
        Robolectric.buildActivity(RouteActivity::class.java, link).setup()
        val splash = nextScreen()
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val home = nextScreen()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The program extra of 7 survives both hops; a 0 would mean it was dropped on the way.
        assertEquals(7L, home.getLongExtra("program", 0))
    }
}
