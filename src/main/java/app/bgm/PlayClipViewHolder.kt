/*
 * Renders one clip row of a play list: title, thumbnail, run time, a level mark, an optional
 * description, and either a play or a download icon. bind stores the row position and sets a click
 * that passes the PlayItem to the listener. The play icon's active or inactive image comes from
 * comparing that position with selectedPosition. The image is refreshed only when selectedPosition
 * is assigned, not by bind.
 */
package app.bgm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.AssetDescriptorModel
import app.ads.Unbindable
import app.component.AppComponent
import app.component.ImageLoader
import app.ui.binding.PlayClipBinding
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.TimeUtil
import com.melraro.and.utils.setVisible

class PlayClipViewHolder(view: View, private val selectable: Boolean) : PlayViewHolder(view), Unbindable {

    /**
     * Row index from the last bind; updateIcon compares it with selectedPosition.
     */
    private var position: Int = 0

    private val binding = PlayClipBinding.bind(view)

    var selectedPosition: Int = 0
        set(value) {
            field = value
            updateIcon()
        }

    private fun updateIcon() {
        if (position == selectedPosition) {
            binding.iconPlay.setImageResource(R.drawable.ic_play_active)
        } else {
            binding.iconPlay.setImageResource(R.drawable.ic_play_deactive)
        }
    }

    override fun unbind() {
    }

    fun bind(position: Int, item: PlayItem, listener: (PlayItem) -> Unit) {
        this.position = position

        binding.titleTv.setText(item.clip.titleResId)

        // Null when the resource manager gives no descriptor for the thumb path; in that case no
        // image load is requested.
        val thumbnailFileDescriptor = AppComponent.shared.resourceManager.getThumbnailFileDescriptor(item.clip.thumbPath)
        val request =  thumbnailFileDescriptor?.let {
            ImageLoader.with(itemView)
                .load(AssetDescriptorModel(item.clip.id, it))
                .into(binding.thumbnail)
        }
        if (request == null) {
            // Resource 0 clears the image, so a recycled row does not keep the previous thumbnail.
            binding.thumbnail.setImageResource(0)
        }

        // runningTime is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds; for example, 90 becomes 90000.
        binding.runtime.setText(TimeUtil.getTimeDiffFormatKor(item.clip.runningTime * 1000L))

        binding.level.visibility = if (item.clip.level > 0) View.VISIBLE else View.GONE

        binding.descriptionLine.setVisible(selectable)
        binding.description.setVisible(selectable)

        // The text is filled only when selectable; otherwise its views are hidden just above.
        if (selectable) {
            binding.description.text = itemView.context.getString(item.clip.descriptionResId)
        }

        // Exactly one of the play and download icons shows; INVISIBLE keeps the hidden icon's
        // space so the layout does not shift.
        binding.iconPlay.visibility = if (item.isExist) View.VISIBLE else View.INVISIBLE
        binding.iconDownload.visibility = if (item.isExist) View.INVISIBLE else View.VISIBLE

        itemView.setOnClickListener {
            listener(item)
        }
    }

    companion object PlayClipViewHolderFactory {
        /**
         * selectable defaults to false, which hides the description lines.
         */
        fun create(inflater: LayoutInflater, group: ViewGroup?, selectable: Boolean = false): PlayClipViewHolder {
            val view = inflater.inflate(R.layout.item__play_clip, group, false)
            return PlayClipViewHolder(view, selectable)
        }
    }

}
