/*
 * Wraps one list row, optionally backed by Play Billing ProductDetails, and derives display text
 * from it: price and billing period from the first pricing phase of the first offer, a trimmed
 * title, and the sort key the adapter orders by.
 */
package app.subs

import app.monetization.SubscriptionHelper
import com.android.billingclient.api.ProductDetails

data class SubsItem(val type: SubsItemType,
                    val details: ProductDetails? = null,
                    val productType: String? = null) {

    val productId = details?.productId

    val formattedPrice: String?
        get() {
            return details?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        }

    //Ordering
    val id: String
        get() {
            // Known SKUs map to letters a to d; any other id, null included, falls back to "z" for
            // refresh or to the type number as text.
            return when(productId) {
                SubscriptionHelper.SubscriptionSku.SKU_NOAD_WEEKLY.sku -> "a"
                SubscriptionHelper.SubscriptionSku.SKU_NOAD_3MONTHLY.sku -> "b"
                SubscriptionHelper.SubscriptionSku.SKU_NOAD_6MONTHLY.sku -> "c"
                SubscriptionHelper.SubscriptionSku.SKU_NOAD_YEARLY.sku -> "d"
                else -> if (type == SubsItemType.REFRESH) "z" else type.value.toString()
            }
        }

    val description = details?.description

    val subsPeriod: String?
        get() {
            return details?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.billingPeriod
        }

    val title: String?
        get() {
            // Keeps the text before the first '(', so "Weekly (App)" becomes "Weekly " with its
            // trailing space.
            return details?.title?.let { title ->
                title.substring(0 , title.indexOfFirst { it == '(' })
            }
        }

}
