/*
 * Base presenter that tracks the user's purchases and their subscription state. It listens to the
 * shared billing manager and keeps only purchased items, newest first. It publishes the newest
 * item's first product and the purchase itself through LiveData, and stores that SKU in
 * preferences. It forwards setup, update, error and consume events to the presenter itself when a
 * subclass also implements BillingListener. initialize registers the listener and loads the stored
 * SKU, terminate unregisters it, and viewResumed asks for purchases again. The SubscriptionState
 * answers are read from the kept purchase list and the published SKU.
 */
package app.base

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.mvp.MvpContract
import com.melraro.and.utils.HLog
import com.melraro.billing.BillingManager
import app.component.AppComponent
import app.monetization.AnalyticsLogger
import app.monetization.AppBillingManager
import app.monetization.BillingListener
import app.monetization.PurchaseRecord
import app.monetization.SubscriptionHelper
import app.monetization.SubscriptionHelper.SubscriptionSku as SUBS
import app.monetization.SubscriptionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BillingPresenter<V : MvpContract.View>(application: Application, view: V, exceptionHandler: BaseExceptionHandler) :
    BasePresenter<V>(view, exceptionHandler), BillingManager.BillingUpdatesListener, SubscriptionState, ResumablePresenter {

    // Newest purchase first
    class PurchaseTimeComparator: Comparator<Purchase> {
        override fun compare(lhs: Purchase, rhs: Purchase): Int {
            // The arguments are swapped so the later purchaseTime sorts first: times 100 and 200
            // give the order 200, 100.
            return compareValues(rhs.purchaseTime, lhs.purchaseTime)
        }
    }

    val billingManager = AppBillingManager.getInstance(application).billingManager

    /**
     * This is exposed read-only, and writes go through asMutableLiveData; both LiveData fields are
     * posted together in onBillingPurchasesUpdated.
     */
    val subscribingPurchase: LiveData<Purchase?> = MutableLiveData<Purchase?>()
    val subscribingSku: LiveData<String?> = MutableLiveData<String?>()

    /**
     * This holds only PURCHASED items, newest first, and is replaced whole on each update;
     * autoRenew and getPurchaseTime read it.
     */
    private val purchases = ArrayList<Purchase>()

    /**
     * This is non-null only when a subclass also implements BillingListener; otherwise every
     * forwarded billing event is dropped.
     */
    private fun callback(): BillingListener? = this as? BillingListener

    private fun refreshSubscribingSku() {
        // This posts the stored SKU so skuSubscribing has a value before the first purchase query
        // returns.
        subscribingSku.asMutableLiveData()?.postValue(preference.getSubscribingSku())
    }

    private fun reportPurchase(purchase: Purchase) {
        // Only the first product of a purchase is reported, and SKUs that subsFromSku does not map
        // are skipped.
        purchase.products.firstOrNull()?.let { sku ->
            SubscriptionHelper.subsFromSku(sku)?.run {
                // These when expressions have no else branch, so each SUBS value needs a branch in
                // both the category and the value.
                val category = when (this) {
                    SUBS.SKU_NOAD_WEEKLY -> "\uc8fc\uac04 \uad6c\ub3c5"
                    SUBS.SKU_NOAD_3MONTHLY -> "3\uac1c\uc6d4 \uad6c\ub3c5"
                    SUBS.SKU_NOAD_6MONTHLY -> "6\uac1c\uc6d4 \uad6c\ub3c5"
                    SUBS.SKU_NOAD_YEARLY -> "1\ub144 \uad6c\ub3c5"
                }
                val value = when (this) {
                    SUBS.SKU_NOAD_WEEKLY -> 1000.0
                    SUBS.SKU_NOAD_3MONTHLY -> 9000.0
                    SUBS.SKU_NOAD_6MONTHLY -> 12000.0
                    SUBS.SKU_NOAD_YEARLY -> 20000.0
                }
                AnalyticsLogger.instance.purchased(category, "subs", sku, value)
            }
        }
    }

    private fun saveSubscribingSku(value: String?) {
        HLog.d("skinny-", klass, "saveData $value")
        preference.setSubscribingSku(value)
    }

    //------------------------------------------
    //MARK: Presenter Life Cycle

    override fun initialize() {
        super.initialize()
        // Paired with removeUpdateListener in terminate so a finished presenter gets no more
        // billing callbacks.
        billingManager.addUpdateListener(this)
        refreshSubscribingSku()
    }

    override fun terminate() {
        HLog.d("skinny-", klass, "onCleared ${Integer.toHexString(hashCode())}")
        billingManager.removeUpdateListener(this)
        super.terminate()
    }

    override fun viewResumed() {
        // The query runs only when client setup has reported OK.
        if (billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            HLog.d("skinny-", klass, "queryPurchases onResume")
            // This launches on the main dispatcher and waits 400 ms before asking the billing
            // manager for purchases.
            CoroutineScope(Dispatchers.Main).launch {
                delay(400); billingManager.queryPurchases()
            }
        }
    }

    //------------------------------------------
    //MARK: BillingManager

    override fun onBillingClientSetupFinished() {
        callback()?.didBillingSetupFinished()
    }

    override fun onBillingPurchasesCreated(purchases: List<Purchase>) {
        if (purchases.isNotEmpty()) {
            // The map is keyed by orderId with '.' turned into '_', so "A.1" becomes "A_1". A
            // later duplicate orderId overwrites an earlier one, and a purchase with no products
            // is neither stored nor reported.
            HashMap<String, PurchaseRecord>().run {
                purchases.forEach { item ->
                    item.products.firstOrNull()?.run {
                        put(item.orderId.replace('.', '_'), PurchaseRecord(item.purchaseTime, this))
                        reportPurchase(item)
                    }
                }
                saveSubscriptions(this)
            }
        }
    }

    override fun onBillingPurchasesUpdated(purchases: List<Purchase>) {
        HLog.d("skinny-", klass, "onBillingPurchasesUpdated.", purchases.map { it.products })
        // Pending and other non-PURCHASED states are dropped. An empty result posts null to both
        // LiveData fields and stores null, so isSubscribing turns false.
        val filtered = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.sortedWith(PurchaseTimeComparator())
        this.purchases.clear(); this.purchases.addAll(filtered)
        subscribingSku.asMutableLiveData()?.postValue(filtered.firstOrNull()?.products?.firstOrNull())
        subscribingPurchase.asMutableLiveData()?.postValue(filtered.firstOrNull())
        // Stored so that refreshSubscribingSku can restore the SKU on the next initialize.
        saveSubscribingSku(filtered.firstOrNull()?.products?.firstOrNull())
        callback()?.didBillingPurchasesUpdated()
    }

    override fun onBillingError(result: Int) {
        callback()?.didBillingError(result)
    }

    override fun onBillingConsumeFinished(token: String, result: Int) {
        HLog.d("skinny-", klass, "Consumption finished. Purchase token: $token, result: $result")
        // A failed consume is only logged; the callback below runs either way.
        if (result == BillingClient.BillingResponseCode.OK) HLog.d("skinny-", klass, "Consumption successful. Provisioning.")
        else HLog.e("skinny-", klass, "onBillingConsumeFinished ${BillingManager.errorMessage(result)}")
        callback()?.didBillingConsumeFinished()
        HLog.d("skinny-", klass, "End consumption flow.")
    }

    //------------------------------------------
    //MARK: SubscriptionState

    override val autoRenew: Boolean
        get() {
            // This reads the newest purchase's flag and gives false when no purchase is kept.
            return purchases.firstOrNull()?.run {
                isAutoRenewing
            } ?: false
        }

    override val skuSubscribing: String?
        get() {
            // This reads the LiveData value, which postValue sets later on the main thread. Right
            // after an update it can still hold the previous SKU.
            return subscribingSku.value
        }

    override fun getPurchaseTime(sku: String): Long? {
        // The list is newest first, so the first match is the latest purchase of the SKU; the
        // result is null when there is none.
        return purchases.firstOrNull { it.products.contains(sku) }?.purchaseTime
    }

    override val isWeeklySubscribed: Boolean
        get() = skuSubscribing == SUBS.SKU_NOAD_WEEKLY.sku

    override val is3MonthlySubscribed: Boolean
        get() = skuSubscribing == SUBS.SKU_NOAD_3MONTHLY.sku

    override val is6MonthlySubscribed: Boolean
        get() = skuSubscribing == SUBS.SKU_NOAD_6MONTHLY.sku

    override val isYearlySubscribed: Boolean
        get() = skuSubscribing == SUBS.SKU_NOAD_YEARLY.sku

    /**
     * This is true for any non-null SKU, including one outside the four plans checked above.
     */
    override val isSubscribing: Boolean
        get() = skuSubscribing != null

    private fun saveSubscriptions(purchases: MutableMap<String, PurchaseRecord>) {
        // Nothing is saved when there is no current user.
        AppComponent.shared.user()?.me()?.run {
            AppComponent.shared.repository().saveSubscription(userId, purchases)
        }
    }
}
