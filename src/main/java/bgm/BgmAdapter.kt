/*
 * Keeps the list of music items shown in a RecyclerView, builds each row through BgmViewHolder and
 * reports a row click to the listener with the clicked id and that item's isExist flag. A click
 * first marks the chosen item selected in the list. It then redraws the checkboxes of only the
 * rows now on screen, through the attached RecyclerView. Rows off screen pick up the new flag when
 * they are next bound.
 */
package bgm

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrania.skinnyyoga.pages.bgm.BgmActionItem

class BgmAdapter(private val context: Context, private val listener: (Int, Boolean) -> Unit) :
    RecyclerView.Adapter<BgmViewHolder>() {

    private val items = mutableListOf<BgmActionItem>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Set only while the adapter is attached; when it is null, updateSelection returns and only
     * the item flags change.
     */
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Finds the item whose file-name resource resolves to exactly name. Items with no resource id
     * never match, and only the first match is flagged and redrawn.
     */
    fun remarkDownloaded(name: String) {
        val index = items.indexOfFirst { item ->
            item.bgm.fileNameResId?.let { resId -> context.getString(resId) == name } ?: false
        }
        if (index > -1) {
            items[index].isExist = true
            this.notifyItemChanged(index)
        }
    }

    fun setItems(items: List<BgmActionItem>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BgmViewHolder, position: Int) {
        holder.bind(items[position], this::onItemClicked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgmViewHolder {
        return BgmViewHolder.create(inflater, parent)
    }

    private fun markSelected(bgmId: Int) {
        // Rewrites the flag on every item, so selecting id 3 after id 1 clears item 1 and sets
        // item 3 in one pass.
        items.forEach { it.isSelected = it.bgm.id == bgmId }
        val index = items.indexOfFirst { it.bgm.id == bgmId }
        if (index > -1) {
            updateSelection(index)
        }
    }

    private fun updateSelection(indexToSelect: Int) {
        // Redrawing needs first and last visible positions, so any layout manager other than
        // LinearLayoutManager skips the redraw.
        val lm = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = lm.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = lm.findLastVisibleItemPosition()

        (firstVisibleItemPosition..lastVisibleItemPosition).forEach { position ->
            val holder = recyclerView?.findViewHolderForAdapterPosition(position)
            // Positions without a created holder give null and are skipped.
            if (holder is BgmViewHolder) holder.setSelected(position == indexToSelect)
        }
    }

    private fun onItemClicked(id: Int) {
        markSelected(id)
        // Looked up after marking, so the listener gets the isExist value the list holds right
        // now.
        val item = items.first { it.bgm.id == id }
        listener(id, item.isExist)
    }

}
