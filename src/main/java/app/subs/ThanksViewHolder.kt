/*
 * Holder for the thank-you row: create inflates item__subs_thanks and wraps the view, handing
 * state and listener to the base class, whose empty bind it keeps.
 */
package app.subs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.monetization.SubscriptionState
import com.syrania.skinnyyoga.R

class ThanksViewHolder(containerView: View,
                       provider: SubscriptionState,
                       listener: BaseSubsViewHolder.ClickListener?)
    : BaseSubsViewHolder(containerView, provider, listener) {

    companion object {
        fun create(inflater: LayoutInflater,
                   group: ViewGroup?,
                   provider: SubscriptionState,
                   listener: BaseSubsViewHolder.ClickListener?) : ThanksViewHolder {

            // The parent is given so layout params apply, while attachToRoot false leaves
            // attaching the view to the RecyclerView.
            val view = inflater.inflate(R.layout.item__subs_thanks, group, false)
            return ThanksViewHolder(view, provider, listener)
        }
    }

}
