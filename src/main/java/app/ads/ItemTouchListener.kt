/*
 * Callbacks for drag moves, swipe dismissals and changes in drag or swipe state, each given by
 * adapter position.
 */
package app.ads

import androidx.recyclerview.widget.RecyclerView

/**
 * What SwipeToDeleteCallback reports to the adapter it drags and swipes in.
 */
interface ItemTouchListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
    fun onActionChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int)
}
