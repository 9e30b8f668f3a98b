/*
 * Forwards drag moves, selection changes and left swipes to an ItemTouchListener, and paints a red
 * strip with a delete icon behind a row while it is swiped. A long press starts a drag; swiping is
 * always enabled.
 */
package app.ads

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.syrania.skinnyyoga.R

class SwipeToDeleteCallback( context: Context, private val adapter : ItemTouchListener) : ItemTouchHelper.Callback() {
    /**
     * The non-null assertion throws at construction if the drawable cannot be loaded.
     */
    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp)!!
    private val iconWidth = deleteIcon.intrinsicWidth
    private val iconHeight = deleteIcon.intrinsicHeight
    private val background = ColorDrawable()
    private val backgroundColor = Color.parseColor("#f44336")

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Rows drag up and down and swipe only to the left.
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Always reports the move as done after passing both adapter positions to the listener.
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        adapter.onActionChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The direction is not checked because LEFT is the only swipe direction allowed.
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only swipes get the custom background; drags draw just the default movement.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {


            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top

            background.color = backgroundColor
            // dX is negative when swiping left, so right + dX is the left edge of the revealed
            // area. For example, right 1080 and dX -200 give a strip from 880 to 1080.
            background.setBounds(
                itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            background.draw(c)

            // The margin equals the vertical gap, so the icon sits as far from the right edge as
            // from the top and bottom. With a row height of 120 and an icon height of 24, the
            // margin is 48 and the icon spans right-72 to right-48.
            val deleteIconTop = itemView.top + (itemHeight - iconHeight) / 2
            val deleteIconMargin = (itemHeight - iconHeight) / 2
            val deleteIconLeft = itemView.right - deleteIconMargin - iconWidth
            val deleteIconRight = itemView.right - deleteIconMargin
            val deleteIconBottom = deleteIconTop + iconHeight

            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
            deleteIcon.draw(c)
        }
        // The default drawing runs after the background, so the row is translated over the strip
        // already painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }
}
