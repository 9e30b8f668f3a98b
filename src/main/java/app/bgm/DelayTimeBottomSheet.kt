/*
 * Shows a bottom sheet that lists delay-time choices taken from the fragment arguments, keeps one
 * of them checked, and reports the index of a tapped row. initLayout reads the start position and
 * the DelayTime list, builds the adapter with a lambda that forwards to listener, and attaches the
 * adapter to the RecyclerView with a linear layout and dividers. A tap travels from the row's
 * click listener to the adapter's itemListener. That listener first moves the check mark and then
 * calls the sheet's listener. The adapter holds the RecyclerView only while it is attached, which
 * is what lets a selection change reach the visible rows.
 */
package app.bgm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DelayTimeItemBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.play.DelayTime
import com.melraro.and.app.QuickBottomSheetDialogFragment

class DelayTimeBottomSheet : QuickBottomSheetDialogFragment() {

    private lateinit var adapter: DelayTimeAdapter
    /**
     * Read at each tap rather than captured by the adapter, so it may be set before or after
     * initLayout; while null, a tap only moves the check mark.
     */
    var listener: ((Int) -> Unit)? = null

    /**
     * Keys of the arguments bundle that initLayout reads.
     */
    companion object DelayTimeSheetCompanion {
        const val EXTRA_POSITION = "initialPosition"
        const val EXTRA_ITEMS = "delay-time-items"
    }

    private class DelayTimeAdapter(
            context: Context,
            private val listener:(Int) -> Unit,
            private var selectedPosition: Int
    ) :  RecyclerView.Adapter<DelayTimeViewHolder>() {

        private val items = ArrayList<DelayTime>()
        private val inflater = LayoutInflater.from(context)
        /**
         * Non-null only between attach and detach; while null, updateSelection stores the position
         * and returns early.
         */
        private var recyclerView: RecyclerView? = null

        /**
         * The check mark moves before the outer listener runs, so the list already shows the new
         * choice when the callback fires.
         */
        private val itemListener = { position: Int ->
            updateSelection(position)
            listener.invoke(position)
        }

        init {
            // At construction recyclerView is still null, so this only stores the position.
            updateSelection(selectedPosition)
        }

        // Updates the check state of the currently visible rows only; rows bound later read
        // selectedPosition.
        private fun updateSelection(position: Int) {
            selectedPosition = position
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
            // Both calls return RecyclerView.NO_POSITION (-1) when no row is visible; the range
            // -1..-1 then runs once and finds no holder for -1.
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()

            for (idx in firstPosition..lastPosition) {
                val viewHolder = recyclerView?.findViewHolderForAdapterPosition(idx)
                // Positions without a bound holder return null and are skipped.
                if (viewHolder is DelayTimeViewHolder) {
                    // Example: with rows 0 to 4 visible and row 2 tapped, row 2 is checked and
                    // rows 0, 1, 3 and 4 are unchecked, which clears the old mark.
                    viewHolder.setSelected(idx == position)
                }
            }
        }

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

        fun setItems(items: List<DelayTime>) {
            this.items.clear()
            this.items.addAll(items)
            // Rebinds every row, so each one reads selectedPosition again.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: DelayTimeViewHolder, position: Int) {
            // The checked state comes from the row last tapped, at first the one given at
            // construction.
            holder.bind(items[position].title, position, position == selectedPosition, itemListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelayTimeViewHolder {
            return DelayTimeViewHolder.create(inflater, parent)
        }

    }

    private class DelayTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val binding = DelayTimeItemBinding.bind(view)

        fun isSelected(): Boolean {
            return binding.checkbox.isChecked
        }

        fun setSelected(value: Boolean) {
            binding.checkbox.isChecked = value
        }

        /**
         * The click listener is replaced at each bind, so a recycled view reports its new position
         * and not its old one.
         */
        fun bind(title: String, position: Int, selected: Boolean, listener: (Int) -> Unit) {
            itemView.setOnClickListener {
                listener.invoke(position)
            }
            binding.titleTv.setText(title)
            // Set on every bind because a recycled row still holds the check state of its last
            // item.
            binding.checkbox.isChecked = selected
        }

        companion object DelayTimeViewHolderFactory {
            fun create(inflater: LayoutInflater, viewGroup: ViewGroup): DelayTimeViewHolder {
                val view = inflater.inflate(R.layout.item__delay_time, viewGroup, false)
                return DelayTimeViewHolder(view)
            }
        }

    }

    override fun initLayout(view: View) {
                // Gives 0 when there are no arguments, and also when the key is missing, since
                // getInt defaults to 0.
                val selectedPosition = arguments?.getInt(EXTRA_POSITION) ?: 0
                // With no list the sheet shows no rows and nothing can be tapped.
                val items = arguments?.getParcelableArrayList<DelayTime>(EXTRA_ITEMS) ?: emptyList()
        val context = requireContext()
                // adapter is lateinit and must be assigned here, before setAdapter below reads it.
                adapter = DelayTimeAdapter(context, { position ->
                    listener?.invoke(position)
                }, selectedPosition)
                adapter.setItems(items)
                val layoutManager = LinearLayoutManager(this@DelayTimeBottomSheet.context)
        view.findViewById<RecyclerView>(R.id.delay_time_list_view).apply {
                    isNestedScrollingEnabled = false
                    setLayoutManager(layoutManager)
                    setAdapter(this@DelayTimeBottomSheet.adapter)
                    // The divider follows the layout manager's orientation, which is vertical by
                    // default.
                    addItemDecoration(DividerItemDecoration(this@DelayTimeBottomSheet.context, layoutManager.orientation))
                    ViewCompat.setNestedScrollingEnabled(this, false)
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initLayout looks up delay_time_list_view in this view, so the layout must contain that
        // id.
        val view = inflater.inflate(R.layout.sheet_delay_time, container, false)
        return view
    }

}
