/*
 * Lists the no-ad subscription products and maps billing values to app data: an ISO 8601 period to
 * a localized label, a billing type to the product ids to query, and a product id back to its enum
 * constant.
 */
package app.monetization

import android.content.Context

import com.syrania.skinnyyoga.R

object SubscriptionHelper {
    enum class SubscriptionSku(val sku: String) {
        SKU_NOAD_WEEKLY("no_ad_weekly"),
        SKU_NOAD_3MONTHLY("no_ad_3monthly"),
        SKU_NOAD_6MONTHLY("no_ad_6monthly"),
        SKU_NOAD_YEARLY("no_ad_yearly")
    }

    /**
     * An unlisted period such as "P2W" yields an empty string rather than failing.
     */
    fun getPeriodString(context: Context, subscriptionPeriod: String): String {
        return when (subscriptionPeriod) {
            "P1W" -> context.getString(R.string.subs__per1week)
            "P1M" -> context.getString(R.string.subs__per1month)
            "P3M" -> context.getString(R.string.subs__per3month)
            "P6M" -> context.getString(R.string.subs__per6month)
            "P1Y" -> context.getString(R.string.subs__per1year)
            else -> ""
        }
    }

    fun getSkuList(billingType: String): List<String> {
        // In-app products get an empty list; any other type, such as "subs", gets all four ids in
        // declaration order.
        return if (billingType == "inapp") {
            listOf()
        } else {
            SubscriptionSku.values().map { it.sku }.toList()
        }
    }

    /**
     * Linear search; "no_ad_yearly" returns SKU_NOAD_YEARLY, and an unmatched or differently cased
     * id returns null.
     */
    fun subsFromSku(sku: String): SubscriptionSku? {
        var subs: SubscriptionSku? = null
        val values = SubscriptionSku.values()
        for (value in values) {
            if (value.sku == sku) {
                subs = value
                break
            }
        }

        return subs
    }
}
