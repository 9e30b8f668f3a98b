/*
 * Checks that without a Play Store the billing client ends in BILLING_UNAVAILABLE, and that
 * querying purchases leaves the user unsubscribed both in AppComponent and in the stored
 * preference.
 */
package app.monetization

import app.component.AppComponent
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @Test
    fun withoutAPlayStoreBillingIsUnavailableAndTheUserStaysUnpaid() {
        val billing = AppBillingManager.getInstance(RuntimeEnvironment.getApplication()).billingManager
        waitUntil { billing.billingClientResponseCode == BillingResponseCode.BILLING_UNAVAILABLE }
        // Queried only once the client is known to be unavailable, so the query runs against that
        // state.
        billing.queryPurchases()
        waitUntil { AppComponent.shared.isInitialized() }
        assertFalse(AppComponent.shared.isSubscribing())
        assertFalse(AppComponent.shared.preference().isSubscribing)
    }
}
