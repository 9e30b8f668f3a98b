/*
 * Checks SubsActivity under Robolectric, where there is no Play Store. Once Play Billing reports
 * BILLING_UNAVAILABLE, the subscription list holds only the refresh item, the wait overlay is
 * hidden and an error dialog shows. Pressing refresh leaves BgmSettings unsubscribed. A second
 * test checks that the manage button opens the Play subscriptions page for this package with
 * ACTION_VIEW. setUp waits for AppComponent.shared so that the app's start-up has run before any
 * screen is built.
 */
package com.syrania.skinnyyoga.pages.subs

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clips.BgmSettings
import app.component.AppComponent
import app.monetization.AppBillingManager
import app.subs.RefreshViewHolder
import com.android.billingclient.api.BillingClient
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubsActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        waitUntil { AppComponent.shared.isInitialized() }
    }

    @Test
    fun withBillingUnavailableShowsTheBillingErrorAndTheRefreshItemOnly() {
        // The app's own start-up connects to Play Billing, which has no Play Store here.
        val billing = AppBillingManager.getInstance(RuntimeEnvironment.getApplication()).billingManager
        // The screen is built only after the response code has settled, so it draws the
        // unavailable state rather than a pending one.
        waitUntil { billing.billingClientResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE }
        val activity = Robolectric.buildActivity(SubsActivity::class.java).setup().get()
        // Half a second of main-looper time lets the list and the dialog settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val list = activity.findViewById<RecyclerView>(R.id.subs_recycler)
        // A single row, the refresh item, with no products listed.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(0) is RefreshViewHolder)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.screen_wait).visibility)
        // getLatestDialog is the dialog shown last, and android.R.id.message is the message view
        // of a standard AlertDialog.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(context.getString(R.string.error_billing_unavailable), message.text.toString())
        // With no Play services here the refresh item restores nothing: the app stays unpaid.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_renew).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(BgmSettings(context).isSubscribing)
    }

    @Test
    fun manageButtonOpensThePlaySubscriptionsPage() {
        val activity = Robolectric.buildActivity(SubsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.subs_on_play).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The page is addressed with this app's package in the package query.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.syrania.skinnyyoga", intent.dataString)
    }
}
