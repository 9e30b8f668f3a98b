/*
 * Shows the user's program cards in edit mode and tracks which ones are checked. setData wraps
 * each incoming card in an OwnCard with checked false and applies a DiffUtil diff against the
 * current list. onCheckChanged and resetChecked change the checked flags, and checkedProgramIds
 * and hasCheckedCloudIn read them back for deletion. Every bound holder receives editCallbacks, so
 * taps on a row go straight back to the owner of the adapter.
 */
package program.list

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ads.Unbindable
import app.programlist.ProgramItemViewHolder
import com.melraro.and.utils.UiUtil
import app.feed.FeedItem

class ProgramAdapter(
  context: Context,
  private val editCallbacks: EditCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  interface EditCallbacks {
    fun onEditClicked(card: FeedItem.ProgramCard)
    fun onCheckedChanged(programId: Long, checked: Boolean)
    fun onCloudClicked(programId: Long, inCloud: Boolean)
    fun onStarClicked(programId: Long)
  }

  /**
   * checked is a constructor property, so it takes part in data-class equality; a card that was
   * checked compares unequal to its fresh, unchecked replacement and is rebound.
   */
  private data class OwnCard(val id: Long, val programCard: FeedItem.ProgramCard, var checked: Boolean)

  private val inflater = LayoutInflater.from(context)
  private val cards = ArrayList<OwnCard>()

  val itemDecoration: RecyclerView.ItemDecoration? = SpacingDecoration()

  val checkedProgramIds: List<Long>
    get() = cards.filter { it.checked }.map { it.id }

  val hasCheckedCloudIn: Boolean
    get() = cards.any { it.checked && it.programCard.program.isInCloud }

  override fun getItemCount(): Int {
    return cards.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val card = cards[position]
    (holder as ProgramItemViewHolder).bind(card.programCard, inEditMode = true, isChecked = card.checked, callbacks = editCallbacks)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return ProgramItemViewHolder.create(inflater, parent)
  }

  override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    (holder as? Unbindable)?.unbind()
    super.onViewDetachedFromWindow(holder)
  }

  /**
   * Matches on program.pid, not OwnCard.id, and flips every card with that pid. It does not notify
   * the adapter, so no row is rebound here. The return value is the total checked count, for
   * example 2 after checking a second card.
   */
  fun onCheckChanged(programId: Long, checked: Boolean): Int {
    cards.forEach {
      if (it.programCard.program.pid == programId) {
        it.checked = checked
      }
    }

    return cards.count { it.checked }
  }

  fun resetChecked() {
    cards.forEach { it.checked = false }
    notifyDataSetChanged()
  }

  /**
   * Every call clears all checks, because each new OwnCard starts unchecked.
   */
  fun setData(data: List<FeedItem.ProgramCard>) {
    val newCards = data.map { OwnCard(it.id, it, false) }

    // The diff must be computed before cards is cleared, because the callback holds the live cards
    // list rather than a copy.
    val diff = DiffUtil.calculateDiff(CardDiffCallback(cards, newCards))

    cards.clear()
    cards.addAll(newCards)
    diff.dispatchUpdatesTo(this)
  }

  private class CardDiffCallback(private val oldCards: List<OwnCard>, private val newCards: List<OwnCard>): DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return oldCards[oldItemPosition].id == newCards[newItemPosition].id
    }

    override fun getOldListSize(): Int {
      return oldCards.size
    }

    override fun getNewListSize(): Int {
      return newCards.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return oldCards[oldItemPosition] == newCards[newItemPosition]
    }
  }

  /**
   * Adds 10dp above each row and 6dp at each side, minus the RecyclerView's own padding. Only the
   * last row gets a 20dp bottom.
   */
  private class SpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)

      val position = parent.getChildLayoutPosition(view)
      // Uses the state's item count, so the last row is judged by the count used in the current
      // layout pass.
      val last = state.itemCount - 1

      // A view without a layout position (NO_POSITION, -1) keeps the offsets from super.
      if (position > -1) {
        outRect.top = UiUtil.dp2px(10f)
        outRect.left = UiUtil.dp2px(6f) - parent.paddingLeft
        outRect.right = UiUtil.dp2px(6f) - parent.paddingRight

        if (position < last) {
          outRect.bottom = UiUtil.dp2px(0f)
        } else {
          outRect.bottom = UiUtil.dp2px(20f)
        }
      }
    }
  }

}
