/*
 * Draws one music row with a selection checkbox, title, an optional musician line and a download
 * icon shown while the file is absent. The holder keeps its bound item, so the click handler reads
 * the id at click time. setSelected updates both the checkbox and that item's flag, which lets the
 * adapter redraw visible rows without rebinding them.
 */
package bgm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.bgm.BgmActionItem
import com.melraro.and.utils.setVisible
import app.ui.binding.BgmItemBinding

class BgmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val binding = BgmItemBinding.bind(itemView)

    private var item: BgmActionItem? = null

    val context = itemView.context

    fun bind(item: BgmActionItem, listener: (id: Int) -> Unit) {
        this.item = item
        binding.checkbox.isChecked = item.isSelected
        binding.titleTv.text = context.getString(item.bgm.title)
        // A missing musician gets "-" and the line is hidden on the next call.
        binding.musicianTv.text = item.bgm.musician?.run { context.getString(this) } ?: "-"
        binding.musicianTv.setVisible(item.bgm.musician != null)
        // Reads this.item when clicked, so a reused holder reports the id it was last bound to.
        binding.root.setOnClickListener { this.item?.let { listener(it.bgm.id) } }
        binding.downloadIcon.setVisible(!item.isExist)
    }

    fun isSelected(): Boolean = binding.checkbox.isChecked

    fun setSelected(selected: Boolean) {
        binding.checkbox.isChecked = selected
        this.item?.isSelected = selected
    }

    companion object {

        fun create(inflater: LayoutInflater, viewGroup: ViewGroup): BgmViewHolder {
            // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
            val itemView = inflater.inflate(R.layout.item__bgm, viewGroup, false)
            return BgmViewHolder(itemView)
        }

    }

}
