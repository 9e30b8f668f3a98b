/*
 * Callbacks for billing setup, consumption, purchase updates and errors with a response code.
 */
package app.monetization

interface BillingListener {
    fun didBillingSetupFinished()
    fun didBillingConsumeFinished()
    fun didBillingPurchasesUpdated()
    fun didBillingError(response: Int)
}
