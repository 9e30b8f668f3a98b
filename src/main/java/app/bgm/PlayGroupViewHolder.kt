/*
 * Header row that shows the group title of a clip. The factory inflates its own layout for it, and
 * bind fills the title from the Clip's group title resource.
 */
package app.bgm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PlayGroupBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Clip

class PlayGroupViewHolder(view: View) : PlayViewHolder(view) {

    private val binding = PlayGroupBinding.bind(view)

    fun bind(clip: Clip) {
        binding.groupTitle.setText(clip.groupTitleResId)
    }

    companion object PlayGroupViewHolderFactory {
        fun create(inflater: LayoutInflater, group: ViewGroup?): PlayGroupViewHolder {
            val view = inflater.inflate(R.layout.item__play_group, group, false)
            return PlayGroupViewHolder(view)
        }
    }

}
