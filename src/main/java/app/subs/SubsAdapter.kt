/*
 * Shows subscription items in a RecyclerView, choosing a holder by item type and turning holder
 * clicks into the constructor's callbacks. setData replaces the list, sorted by item id, and
 * redraws everything. getItemViewType feeds the type value to onCreateViewHolder, which picks the
 * holder, and onBindViewHolder hands each item to that holder's bind. itemDecoration reads the
 * same list to give the last row extra bottom space.
 */
package app.subs

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.monetization.SubscriptionState
import com.melraro.and.utils.UiUtil

class SubsAdapter(
    context : Context,
    private val buyClicks: (SubsItem) -> Unit,
    private val refreshClicks: () -> Unit,
    private val provider : SubscriptionState
) : RecyclerView.Adapter<BaseSubsViewHolder>(), BaseSubsViewHolder.ClickListener {

    private val inflater = LayoutInflater.from(context)
    private val dataList: ArrayList<SubsItem> = ArrayList()

    override fun getItemCount(): Int = dataList.size

    /**
     * The enum's int value serves as the view type that onCreateViewHolder matches on.
     */
    override fun getItemViewType(position: Int) = dataList[position].type.value

    /**
     * The size argument is dropped; only the item reaches buyClicks.
     */
    override fun onClickBuySubsItem(item: SubsItem, size: String?) { buyClicks(item) }

    override fun onClickRefresh() { refreshClicks() }

    fun setData(data: List<SubsItem>) {
        dataList.clear()
        // Sorting compares id strings, so digit ids such as "1" for the description come before
        // the known SKUs "a" to "d", and refresh's "z" comes last.
        dataList.addAll(data.sortedWith(IdComparator()))
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseSubsViewHolder, position: Int) {
        val item: SubsItem = dataList[position]
        holder.bind(item)
    }

    /**
     * Thanks and description holders get no listener; refresh and every other type, SKU included,
     * get this adapter as listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSubsViewHolder {
        if (viewType == SubsItemType.THANK.value) {
            return ThanksViewHolder.create(inflater, parent, provider, null)
        } else if (viewType == SubsItemType.DESC.value) {
            return DescViewHolder.create(inflater, parent, provider, null)
        } else if (viewType == SubsItemType.REFRESH.value) {
            return RefreshViewHolder
                .create(inflater, parent, provider, this)
        } else {
            return SkuViewHolder.create(inflater, parent, provider, this)
        }
    }

    class IdComparator : Comparator<SubsItem> {

        override fun compare(o1: SubsItem, o2: SubsItem): Int = compareValues(o1.id, o2.id)
    }

    val itemDecoration = object : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            // A view with no layout position yields -1 and keeps the rect from super.
            if (childLayoutPosition > -1) {
                outRect.top = 0
                // Subtracting the parent padding places each row 6dp from the RecyclerView edge
                // once padding is added back.
                outRect.left = UiUtil.dp2px(6f) - parent.paddingLeft
                outRect.right = UiUtil.dp2px(6f) - parent.paddingRight
                // Only the final item gets 20dp below it; with 5 items, position 4 gets 20dp and
                // positions 0 to 3 get none.
                if (childLayoutPosition < dataList.size - 1) outRect.bottom = UiUtil.dp2px(0f)
                else outRect.bottom = UiUtil.dp2px(20f)
            }
        }
    }

}
