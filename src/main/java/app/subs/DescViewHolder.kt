/*
 * Holder for the description row; create inflates item__subs_desc and passes state and listener on
 * to the base class, whose empty bind it keeps.
 */
package app.subs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.monetization.SubscriptionState
import com.syrania.skinnyyoga.R

class DescViewHolder(containerView: View,
                     provider: SubscriptionState,
                     listener: BaseSubsViewHolder.ClickListener?)
    : BaseSubsViewHolder(containerView, provider, listener) {


    companion object {
        fun create(inflater: LayoutInflater,
                   group: ViewGroup?,
                   provider: SubscriptionState,
                   listener: BaseSubsViewHolder.ClickListener?) : DescViewHolder {

            // attachToRoot is false because the RecyclerView attaches the view itself; the parent
            // only lets the layout's params resolve.
            val view = inflater.inflate(R.layout.item__subs_desc, group, false)
            return DescViewHolder(view, provider, listener)
        }
    }


}
