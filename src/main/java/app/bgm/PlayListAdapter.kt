/*
 * Shows play items in a RecyclerView, mixing group header rows with playable clip rows. setClips
 * replaces the full row list and also rebuilds playItems, which holds only the non-group entries
 * in the same order; getClipAt and clipSize read that second list. The current playing index is
 * kept in playingPosition. updateNowIndicator pushes it into the clip holders on screen, and
 * onBindViewHolder applies it to rows bound later. The adapter remembers the RecyclerView it is
 * attached to so it can find those on-screen holders.
 */
package app.bgm

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.Unbindable
import com.melraro.and.utils.HLog
import com.melraro.and.utils.UiUtil

class PlayListAdapter(
    private val activity: Activity,
    private val listener: (PlayItem) -> Unit
) : RecyclerView.Adapter<PlayViewHolder>() {

    /**
     * The hex hash code is added to the tag so log lines from different adapter instances can be
     * told apart.
     */
    private val logTag = "PlayListAdapter@${Integer.toHexString(this.hashCode())}"

    /**
     * Set only while the adapter is attached. When it is null, updateNowIndicator still stores the
     * position but updates no rows.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Holds every displayed row, groups included. Adapter positions index into this list.
     */
    private val items: MutableList<PlayItem> = arrayListOf()

    /**
     * Holds the non-group entries of items, in the same order. It is rebuilt on each setClips
     * call.
     */
    val playItems: MutableList<PlayItem> = arrayListOf()

    /**
     * Chooses which list updateNowIndicatorByItemId searches, and so which kind of index it
     * produces.
     */
    var isPreview = false

    /**
     * Read only in onCreateViewHolder, so a change affects only clip holders created afterwards.
     */
    var showDescription = false

    val clipSize: Int
        get() = playItems.size

    /**
     * A value of -1 means nothing is marked. Only updateNowIndicator writes it, and only with
     * non-negative values.
     */
    var playingPosition = -1
        private set

    fun getClipAt(position: Int): PlayItem? {
        // Out-of-range positions return null instead of throwing. For example, with three playable
        // clips, positions 3 and -1 both give null.
        return if (playItems.size > 0 && position in (0 until playItems.size)) playItems[position]
        else null
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.isGroup) TYPE_GRP else TYPE_ITM
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun remarkDownloaded(fileName: String) {
        items.filter { it.clip.fileName == fileName }.forEach {
            it.isExist = true
        }
        // Rows are refreshed in full because any number of rows can share the same file name.
        notifyDataSetChanged()
    }

    /**
     * Both lists are cleared before refilling so repeated calls do not pile up rows. Notifying
     * after both are filled keeps them consistent.
     */
    fun setClips(items: List<PlayItem>) {
        this.items.clear()
        this.items.addAll(items)
        playItems.clear()
        playItems.addAll(items.filter { !it.isGroup })
        notifyDataSetChanged()
    }

    fun updateNowIndicator(position: Int) {
        HLog.d("skinny-", logTag, "updateNowIndicator: $position")
        // Negative positions are ignored, so this method can never reset the indicator back to -1.
        if (position < 0) return
        playingPosition = position
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Only on-screen rows are updated here. Group rows fail the safe cast and are skipped,
            // and off-screen rows pick up the value when they are rebound.
            for (i in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                (recyclerView?.findViewHolderForAdapterPosition(i) as? PlayClipViewHolder)?.let {
                    it.selectedPosition = playingPosition
                }
            }
        }
    }

    fun updateNowIndicatorByItemId(id: String) {
        // In preview mode group rows count too; otherwise only playable clips are indexed
        val position = if (isPreview) {
            items.indexOfFirst { it.identity == id }
        } else {
            playItems.indexOfFirst { it.identity == id }
        }
        // A missing id gives -1 and leaves the indicator unchanged. For example, with items
        // [group, clipA, clipB] outside preview, clipB maps to playItems index 1.
        if (position > -1) updateNowIndicator(position)
    }

    override fun onBindViewHolder(holder: PlayViewHolder, position: Int) {
        if (holder is PlayGroupViewHolder) {
            // Group rows are bound from the clip alone, with no position or click listener.
            holder.bind(items[position].clip)
        } else (holder as PlayClipViewHolder).let { h ->
            items[position].also {
                // The clip row receives its adapter position and the click listener.
                h.bind(position, it, listener)
                // This is set on every bind so a recycled holder does not keep the marker state
                // from its previous row.
                h.selectedPosition = playingPosition
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayViewHolder {
        return if (viewType == TYPE_GRP) {
            val inflater = LayoutInflater.from(activity)
            PlayGroupViewHolder.create(inflater, parent)
        } else {
            val inflater = LayoutInflater.from(activity)
            // The showDescription value at creation time is fixed into this holder.
            PlayClipViewHolder.create(inflater, parent, showDescription)
        }
    }

    override fun onViewDetachedFromWindow(holder: PlayViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only holders that implement Unbindable are released when their view leaves the window.
        if (holder is Unbindable) {
            holder.unbind()
        }
    }

    val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // A view without a layout position yields -1, and its offsets are left as the
            // superclass set them.
            val position = parent.getChildLayoutPosition(view)
            if (position > -1) {
                outRect.top = 0
                outRect.left = 0
                outRect.right = 0
                // Every row except the last gets a 2dp bottom gap, and the last row gets 20dp. The
                // count comes from items, so a trailing group row counts as the last row.
                if (position < items.size - 1) {
                    outRect.bottom = UiUtil.dp2px(2f)
                } else {
                    outRect.bottom = UiUtil.dp2px(20f)
                }
            }
        }
    }

    companion object {
        /**
         * These values are returned by getItemViewType and checked in onCreateViewHolder to choose
         * which holder to create.
         */
        const val TYPE_GRP = 1
        const val TYPE_ITM = 2
    }
}
