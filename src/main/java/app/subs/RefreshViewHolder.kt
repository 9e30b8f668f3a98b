/*
 * Shows the refresh row of the subscription list and forwards a tap on its renew button to the
 * listener's onClickRefresh. The same provider and listener are also passed up to
 * BaseSubsViewHolder.
 */
package app.subs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrania.skinnyyoga.R
import app.monetization.SubscriptionState

class RefreshViewHolder(containerView: View,
                        provider: SubscriptionState,
                        private val listener: ClickListener?) : BaseSubsViewHolder(containerView, provider, listener) {
    /**
     * Ignores the item data. Binding only sets the click handler, so re-binding a recycled row
     * just replaces it.
     */
    override fun bind(data: SubsItem) {
        itemView.findViewById<TextView>(R.id.btn_renew).setOnClickListener {
            onRefreshClicked(it)
        }
    }

    private fun onRefreshClicked(view: View) {
        // With a null listener the tap does nothing.
        listener?.onClickRefresh()
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?, provider: SubscriptionState, listener: ClickListener?): RefreshViewHolder {
            val view = inflater.inflate(R.layout.item__subs_refresh, parent, false)
            return RefreshViewHolder(view, provider, listener)
        }
    }
}
