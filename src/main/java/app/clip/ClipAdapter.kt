/*
 * Shows a list of clips in a RecyclerView where each entry is either a group header or a playable
 * clip, and both kinds are inflated from the same row layout. onBindViewHolder passes each row its
 * Clip and the click callback. The holder hides the thumbnail, plus icon and running time for
 * headers, and loads a thumbnail for clips. getItemViewType returns 0 for groups and 1 for clips;
 * it does not choose a layout but sets the spacing in itemDecoration.
 */
package app.clip

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AssetDescriptorModel
import app.ads.Unbindable
import app.component.AppComponent
import app.component.ImageLoader
import app.ui.binding.CreateItemBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Clip
import com.melraro.and.utils.TimeUtil
import com.melraro.and.utils.UiUtil

class ClipAdapter(private val context: Context, private val clipList: List<Clip>, private val clickListener: (Clip) -> Unit) :
        RecyclerView.Adapter<ClipAdapter.ClipViewHolder>() {

    override fun getItemCount(): Int = clipList.size
    override fun getItemViewType(position: Int): Int = if (clipList[position].isGroup) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
        return ClipViewHolder.create(LayoutInflater.from(context), parent)
    }

    override fun onBindViewHolder(holder: ClipViewHolder, position: Int) {
        holder.bind(clipList[position], clickListener)
    }

    override fun onViewDetachedFromWindow(holder: ClipViewHolder) {
        // Called when a row leaves the window; unbind only clears the holder's bound flag.
        holder.unbind()
        super.onViewDetachedFromWindow(holder)
    }

    class ClipViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {
        private val binding: CreateItemBinding = CreateItemBinding.bind(view)

        private var bound = false

        fun bind(clip: Clip, listener: (Clip) -> Unit) {
            bound = true

            if (clip.isGroup) {
                binding.titleTv.setText(clip.groupTitleResId)
                binding.thumbnail.visibility = View.GONE
                binding.plusIcon.visibility = View.GONE
                binding.runningTimeTv.visibility = View.GONE
                // Cleared because holders are recycled: a header reusing a clip's holder would
                // otherwise still fire that clip's listener.
                itemView.setOnClickListener(null)
            } else {
                binding.titleTv.setText(clip.titleResId)
                binding.thumbnail.visibility = View.VISIBLE
                binding.plusIcon.visibility = View.VISIBLE
                binding.runningTimeTv.visibility = View.VISIBLE
                // runningTime is scaled by 1000 before formatting, so a value of 90 is passed as
                // 90000.
                binding.runningTimeTv.text = TimeUtil.getTimeDiffFormat(clip.runningTime * 1000)
                itemView.setOnClickListener { listener.invoke(clip) }

                // Clip 썸네일
                val thumbnailFD = AppComponent.shared.resourceManager.getThumbnailFileDescriptor(clip.thumbPath)
                // When no file descriptor comes back, let is skipped and requestResult stays null.
                val requestResult = thumbnailFD?.let { ImageLoader.with(itemView).load(AssetDescriptorModel(clip.id, it)).into(binding.thumbnail) }

                if (requestResult == null) {
                    // Resource id 0 clears the image, so a recycled row does not keep showing the
                    // previous clip's thumbnail.
                    binding.thumbnail.setImageResource(0)
                }
            }
        }

        override fun unbind() {
            bound = false
        }

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup?) = ClipViewHolder(inflater.inflate(R.layout.item__create_item, parent,
                    false))
        }
    }

    val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildLayoutPosition(view)
            // -1 is returned for a view without a layout position, and such a view gets no
            // offsets.
            if (pos > -1) {
                if (getItemViewType(pos) == 0) { //Header
                    outRect.top = UiUtil.dp2px(4f)
                } else {
                    outRect.top = UiUtil.dp2px(2f)
                }
                outRect.left = UiUtil.dp2px(2f)
                outRect.right = UiUtil.dp2px(2f)

                // Only the final row gets a bottom gap: with 5 clips, positions 0 to 3 get 0dp and
                // position 4 gets 20dp.
                if (pos < clipList.size - 1) {
                    outRect.bottom = UiUtil.dp2px(0f)
                } else {
                    outRect.bottom = UiUtil.dp2px(20f)
                }
            }
        }
    }
}
