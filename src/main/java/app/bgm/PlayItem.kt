/*
 * Wraps a clip with its list position, from which it derives an identity key, a thumbnail path and
 * a download description.
 */
package app.bgm

import app.component.AppComponent
import com.syrania.skinnyyoga.model.Clip
import com.syrania.skinnyyoga.pages.download.DownloadFile

data class PlayItem(
        val position: Int,
        val clip: Clip) {

    /**
     * Example: position 3 with clip id 7 gives "play-3-7".
     */
    val identity = "play-$position-${clip.id}"

    val isGroup = clip.isGroup

    var isExist = true

    val thumbnailPath = "thumbs/${clip.id}.png"

    fun downloadFile(): DownloadFile = DownloadFile(
                    clip.id,
                    clip.fileName,
                    "clips",
                    AppComponent.shared.resourceManager.getFileSize(clip.id))

}
