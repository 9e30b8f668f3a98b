/*
 * Holds an ordered stack of clips for a RecyclerView whose rows can be added, dragged into a new
 * order and swiped away. items is the single backing list: clipList returns that same list, and
 * each change to it is followed by the matching notify call. runtimeChangedListener fires after
 * adds and removals but not after moves. The ItemTouchListener callbacks handle drag reordering,
 * swipe removal and the alpha feedback during a drag.
 */
package app.clip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.ItemTouchListener
import com.syrania.skinnyyoga.R
import kotlinx.android.extensions.LayoutContainer

class StackAdapter(private val context: Context, private val runtimeChangedListener: () -> Unit) :
        RecyclerView.Adapter<StackAdapter.StackViewHolder>(), ItemTouchListener {

    private val items = ArrayList<StackItem>()
    /**
     * Kept only between attach and detach so onActionChanged can reach the visible rows.
     */
    private var recyclerView: RecyclerView? = null

    val clipList: ArrayList<StackItem>
        get() = items

    override fun getItemCount(): Int = items.size

    fun addItem(item: StackItem) {
        val beforeSize = items.size
        items.add(item);
        // New rows go at the end: with 3 items already present, the row is inserted at position 3.
        this.notifyItemRangeInserted(beforeSize, 1)

        runtimeChangedListener.invoke()
    }

    fun addItems(items: List<StackItem>) {
        val beforeSize = this.items.size
        this.items.addAll(items)
        // An empty list notifies a zero-length range and still calls the listener.
        this.notifyItemRangeInserted(beforeSize, items.size)

        runtimeChangedListener.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StackViewHolder {
        return StackViewHolder.create(LayoutInflater.from(context), parent)
    }

    fun getClipId(pos: Int): String {
        return items[pos].clipId
    }

    override fun onBindViewHolder(holder: StackViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Removing and then inserting shifts the rows in between: moving 0 to 2 in [A, B, C] gives
        // [B, C, A].
        items.add(toPosition, items.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDismiss(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)

        runtimeChangedListener.invoke()
    }

    override fun onActionChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                viewHolder?.itemView?.alpha = 0.6f
            }
            ItemTouchHelper.ACTION_STATE_SWIPE -> {
                viewHolder?.itemView?.alpha = 1.0f
            }
            else -> {
                // Any other state, such as idle after a drag ends, resets alpha on every visible
                // row instead of only the given holder, which may be null here.
                recyclerView?.run {
                    val lm = layoutManager
                    if (lm is LinearLayoutManager) {
                        val firstPos = lm.findFirstVisibleItemPosition()
                        val lastPos = lm.findLastVisibleItemPosition()

                        var currPos = firstPos
                        while (currPos <= lastPos) {
                            val currentViewHolder = findViewHolderForAdapterPosition(currPos)
                            // Positions in the visible range that have no holder yet give null and
                            // are skipped.
                            currentViewHolder?.itemView?.alpha = 1f
                            currPos++
                        }
                    }
                }
            }
        }
    }

    class StackViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View? get() = itemView
        private var clipId: String? = null

        fun bind(item: StackItem) {
            this.clipId = item.clipId

            containerView?.run {
                findViewById<TextView>(R.id.nameTv)?.setText(item.titleResId)
            }
        }

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup?) = StackViewHolder(inflater.inflate(R.layout.item__create_stack, parent,
                    false))
        }
    }

    /**
     * Every row gets the same fixed spacing from StackItemDecoration.
     */
    val itemDecoration: RecyclerView.ItemDecoration = StackItemDecoration()
}
