/*
 * Base RecyclerView holder for subscription rows, keeping the subscription state and an optional
 * click listener; bind does nothing here, so a subclass that shows data must override it.
 */
package app.subs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.monetization.SubscriptionState

open class BaseSubsViewHolder(view: View,
                              private val provider: SubscriptionState,
                              private val listener: ClickListener? = null) : RecyclerView.ViewHolder(view) {


    interface ClickListener {
        fun onClickBuySubsItem(item : SubsItem, size: String?)

        fun onClickRefresh()
    }

    open fun bind(data: SubsItem) {

    }

}
