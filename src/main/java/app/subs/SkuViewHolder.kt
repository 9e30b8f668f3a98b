/*
 * Renders one subscription product row: the title, the price with an optional period label, and a
 * state button. The button's text, colour and click behaviour depend on whether the
 * SubscriptionState provider reports this product as owned. bind maps the product id to a
 * SubscriptionSku and checks the matching provider flag. Owned rows get a disabled orange button
 * and the purchase time. Other rows get a sky-blue buy or change button whose tap reaches the
 * listener. create inflates the sku layout without attaching it to the parent.
 */
package app.subs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.TimeUtil
import app.monetization.SubscriptionHelper
import app.monetization.SubscriptionHelper.SubscriptionSku as SubsType
import app.monetization.SubscriptionState
import java.util.Date

class SkuViewHolder(containerView: View,
                    private val provider: SubscriptionState,
                    private val listener: ClickListener?): BaseSubsViewHolder(containerView, provider, listener) {

    private val context = itemView.context

    override fun bind(data: SubsItem) {
        // A row without productId is left untouched and keeps whatever a recycled view showed
        // before.
        data.productId?.let { sku ->
            val title = itemView.findViewById<TextView>(R.id.title)
            title?.text = data.title

            // With a period the price reads as the price followed by the period label in
            // parentheses. Without one it is the bare formatted price.
            data.subsPeriod?.let {  period ->
                itemView.findViewById<TextView>(R.id.price)?.let {
                    it.text = "${data.formattedPrice}(${SubscriptionHelper.getPeriodString(context, period)})"
                }
            } ?: run {
                itemView.findViewById<TextView>(R.id.price)?.let {
                    it.text = data.formattedPrice
                }
            }

            // Set to true once the provider reports this SKU as owned. It drives every branch
            // below.
            var isBonus = false

            val button = itemView.findViewById<Button>(R.id.btn_state)
            // An unknown SKU returns here, after title and price are set but before the button or
            // purchase time is touched.
            val subsType = SubscriptionHelper.subsFromSku(sku) ?: return
            // This suffix is appended to the owned label only when the subscription will not
            // auto-renew.
            val expiredMessage = if (!provider.autoRenew) "(종료예정)" else ""
            // Each known tier checks its own provider flag. Any other SubscriptionSku leaves
            // isBonus false and falls to the buy state.
            when (subsType) {
                SubsType.SKU_NOAD_WEEKLY -> {
                    if (provider.isWeeklySubscribed) {
                        isBonus = true
                        button?.text = context?.getString(R.string.subs__own) + expiredMessage
                    }
                }
                SubsType.SKU_NOAD_3MONTHLY -> {
                    if (provider.is3MonthlySubscribed) {
                        isBonus = true
                        button?.text = context?.getString(R.string.subs__own) + expiredMessage
                    }
                }
                SubsType.SKU_NOAD_6MONTHLY -> {
                    if (provider.is6MonthlySubscribed) {
                        isBonus = true
                        button?.text = context?.getString(R.string.subs__own) + expiredMessage
                    }
                }
                SubsType.SKU_NOAD_YEARLY -> {
                    if (provider.isYearlySubscribed) {
                        isBonus = true
                        button?.text = context?.getString(R.string.subs__own) + expiredMessage
                    }
                }
                else -> {}
            }
            // An owned row's button is disabled, so only non-owned rows can start a purchase.
            button?.isEnabled = !isBonus

            val purchaseTimeView = itemView.findViewById<TextView>(R.id.purchase_time)
            if (isBonus) {
                // Clears a buy handler left over from an earlier binding of this recycled view.
                button?.setOnClickListener(null)
                button?.setBackgroundResource(com.melraro.and.R.color.and__orange)
                // Date takes the value as epoch milliseconds. If the provider returns null, the
                // text keeps its previous value.
                provider.getPurchaseTime(sku)?.let { purchaseTime ->
                    purchaseTimeView?.let { view ->
                        view.text = TimeUtil.localizedShortDateTime(Date(purchaseTime))
                    }
                }
            } else {
                button?.setBackgroundResource(com.melraro.and.R.color.and__sky_blue)
                // While any subscription is active, the label offers a change instead of a first
                // subscription.
                val changedStringResId = if (provider.isSubscribing) R.string.subs__change else R.string.subscription
                button?.text = context?.getString(changedStringResId)
                button?.setOnClickListener { view -> onBuyClicked(this, data, view) }
                // Clears a purchase time that a recycled owned row may have shown.
                purchaseTimeView?.let { view ->
                    view.text = null
                }
            }
        }
    }

    /**
     * Reads skuSubscribing at tap time, so a provider change between binding and tapping is
     * reflected in what the listener receives.
     */
    private fun onBuyClicked(holder: SkuViewHolder, data: SubsItem, view: View) {
        holder.listener?.onClickBuySubsItem(data, provider.skuSubscribing)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?, provider: SubscriptionState, listener: ClickListener?): SkuViewHolder {
            val view = inflater.inflate(R.layout.item__subs_sku, parent, false)
            return SkuViewHolder(view, provider, listener)
        }
    }
}
