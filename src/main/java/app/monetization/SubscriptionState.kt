/*
 * Read-only view of subscription status: whether subscribing, which period, the active sku,
 * auto-renew, and a nullable purchase time per sku.
 */
package app.monetization

interface SubscriptionState {
    val isSubscribing: Boolean
    val isWeeklySubscribed: Boolean
    val is3MonthlySubscribed: Boolean
    val is6MonthlySubscribed: Boolean
    val isYearlySubscribed: Boolean
    val skuSubscribing: String?
    val autoRenew: Boolean

    fun getPurchaseTime(sku: String): Long?
}
