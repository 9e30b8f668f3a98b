/*
 * Drives the subscription screen. On each return to the foreground it shows the wait screen,
 * queries subscription product details through the billing manager, and hands the resulting rows
 * to a lazily created SubsAdapter. Successful results become SKU rows followed by a THANK or DESC
 * row, chosen by isSubscribing. A REFRESH row is appended in the completion callback. Taps in the
 * adapter route back to onClickBuy and onClickRefresh, which both require Google Play services
 * before calling the billing manager. BillingListener callbacks hide the wait screen or show
 * errors through SubsView.
 */
package app.subs

import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.syrania.skinnyyoga.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import com.melraro.and.utils.isLive
import com.melraro.billing.BillingManager
import app.base.BillingPresenter
import app.monetization.BillingListener
import app.monetization.SubscriptionHelper

class SubsPresenter(
  application: Application,
  view: SubsView,
  exceptionHandler: BaseExceptionHandler) : BillingPresenter<SubsView>(application, view, exceptionHandler), BillingListener {

  /**
   * Holds the constructor's view without null checks, unlike the nullable view used elsewhere.
   */
  private val subsView: SubsView = view

  /**
   * The first read of adapter fixes its value, including null when no view is attached at that
   * moment.
   */
  private val adapterLazy = lazy {
    this.view?.let {
      SubsAdapter(it.activity, this::onClickBuy, this::onClickRefresh, this)
    }
  }

  override fun didBillingSetupFinished() {
    HLog.d("skinny-", klass, "didBillingSetupFinished")
  }

  /**
   * Only hides the wait screen; the list is not reloaded here.
   */
  override fun didBillingPurchasesUpdated() {
    HLog.d("skinny-", klass, "didBillingPurchasesUpdated")
    this.view?.apply {
      setWaitScreen(false)
    }
  }

  override fun didBillingConsumeFinished() {
  }

  override fun didBillingError(responseCode: Int) {
    view?.alertError(BillingManager.errorMessage(responseCode))
  }

  /**
   * The wait screen is shown before anything loads, and loadSubscriptionDetails hides it when its
   * query completes.
   */
  override fun initialize() {
    super.initialize()
    view?.apply {
      setWaitScreen(true)
    }
  }

  /**
   * Every return to the foreground reloads product details, not just the first one.
   */
  override fun onViewForeground() {
    super.onViewForeground()
    onManagerReady()
  }

  private fun onManagerReady() {
    HLog.d("skinny-", klass, "handleManagerAndUiReady")
    view?.apply {
      setWaitScreen(true)
    }
    loadSubscriptionDetails()
  }

  /**
   * Returns early when the item carries no product details.
   */
  internal fun onClickBuy(item: SubsItem) {
    val skuDetails = item.details ?: return
    val canPurchase = checkPlayServices()
    if (canPurchase) {
      // The current subscribing purchase value is passed along with the new product to the billing
      // manager's purchase flow.
      val oldPurchase = subscribingPurchase.value
      billingManager.launchPurchaseFlow(subsView.activity, listOf(skuDetails), oldPurchase)
    } else {
      return
    }
  }

  internal fun onClickRefresh() {
    val canRefresh = checkPlayServices()
    if (canRefresh) {
      view?.apply {
        setWaitScreen(true)
      }

      // This method leaves the wait screen shown; didBillingPurchasesUpdated is the callback here
      // that hides it.
      billingManager.queryPurchases()
    } else {
      return
    }
  }

  /**
   * Returns false when there is no view. For a user-resolvable status it shows the Play services
   * error dialog with request code 9000. Otherwise it shows an unsupported-device alert.
   */
  private fun checkPlayServices(): Boolean {
    val context = view ?: return false
    val api = GoogleApiAvailability.getInstance()
    val status = api.isGooglePlayServicesAvailable(context.activity)
    if (status != ConnectionResult.SUCCESS) {
      if (api.isUserResolvableError(status)) {
        api.getErrorDialog(context.activity, status, 9000)?.show()
      } else {
        context.alertError(R.string.device_not_supported_play_service)
      }
      return false
    }
    return true
  }

  /**
   * Appends results to inResultList, which the caller reads in onDone. onDone runs after the
   * response callback on both success and failure.
   */
  private fun querySkuDetails(inResultList: MutableList<SubsItem>, skuList: List<String>,
                              @SkuType itemType: String, onDone: Runnable?) {

    val refreshProducts = mutableListOf<BillingManager.QueryProduct>()
    skuList.forEach { refreshProducts.add(BillingManager.QueryProduct(itemType, it)) }

    billingManager.queryProductDetailsAsync(refreshProducts) { billingResult, skuDetailsList ->
      when (billingResult.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
          // An OK response with an empty list is reported like a failure through showBillingError.
          if (skuDetailsList.isNotEmpty()) {
            skuDetailsList.forEach { inResultList.add(SubsItem(SubsItemType.SKU, it, itemType)) }

            if (inResultList.isEmpty()) {
              showBillingError()
            } else {
              // Example: with two products while subscribed, the list becomes SKU, SKU, THANK, and
              // the caller then adds REFRESH.
              if (isSubscribing) {
                inResultList.add(SubsItem(SubsItemType.THANK))
              } else {
                inResultList.add(SubsItem(SubsItemType.DESC))
              }
            }
          } else {
            showBillingError()
          }
        }
        else -> {
          val errorStringGennerated = "Unsuccessful query for type: $itemType. Error code: ${billingResult.responseCode}"
          HLog.w("skinny-", klass, errorStringGennerated)
          // A failed query leaves no SKUs either, so it is reported the same way.
          showBillingError()
        }
      }
      onDone?.run()
    }
  }

  private fun loadSubscriptionDetails() {
    val reqStartTimeInMillis = System.currentTimeMillis()

    // Returns before querying when the activity is missing or finishing. The wait screen is not
    // touched on this path.
    if (view?.activity == null || view?.activity!!.isFinishing) {
      return
    }

    // Start querying for SKU details.
    val subsSkuList = mutableListOf<SubsItem>()
    querySkuDetails(subsSkuList, SubscriptionHelper.getSkuList(BillingClient.SkuType.SUBS), BillingClient.SkuType.SUBS) {
      HLog.d("skinny-", klass, "Done querySkuDetails - products => ${subsSkuList.size}")

      // The elapsed time spans the whole asynchronous query, from before the request until the
      // callback.
      val reqEndTimeInMillis = System.currentTimeMillis()
      val requestTime = reqEndTimeInMillis - reqStartTimeInMillis
      HLog.d("skinny-", klass, "querySkuDetails() got subscriptions and inApp SKU details lists for: ${requestTime}ms")

      // Added even when the query failed or returned nothing, so the adapter always gets at least
      // this row.
      subsSkuList.add(SubsItem(SubsItemType.REFRESH))
      adapter?.setData(subsSkuList)

      view?.apply {
        setWaitScreen(false)
      }
    }
  }

  /**
   * Chooses the message from the billing client's response code, not the query's. OK means no
   * products came back, BILLING_UNAVAILABLE has its own message, and anything else gets a generic
   * one.
   */
  private fun showBillingError() {
    val view = this.view ?: return

    // If Activity is finishing just bail out - no need to show the dialog
    if (!view.activity.isLive()) {
      HLog.i("skinny-", klass, "No need to show an error - activity is finishing")
      return
    }
    // Hides the wait screen before alerting. The completion callback in loadSubscriptionDetails
    // hides it again afterwards.
    view.setWaitScreen(false)
    when (billingManager.billingClientResponseCode) {
      BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
        view.alertError(R.string.error_billing_unavailable)
      }
      BillingClient.BillingResponseCode.OK -> {
        view.alertError(R.string.error_no_skus)
      }
      else -> {
        view.alertError(R.string.error_billing_default)
      }
    }
  }

  /**
   * Null if no view existed at first access, which is why callers use adapter?.
   */
  val adapter: SubsAdapter? by adapterLazy
}
