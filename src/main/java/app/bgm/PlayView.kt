/*
 * Lists the calls the play screen's view accepts from its presenter: program, user and heart-mark
 * updates, a delay countdown, cast state, starting downloads (preview, background music, or a
 * batch), and notices that all files were checked or all clips were played.
 */
package app.bgm

import app.download.DownloadSheetHolder
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.melraro.and.mvp.MvpContract

interface PlayView : MvpContract.View, DownloadSheetHolder {

    fun updateProgramInfo(program: Program)

    fun setMyHeartMark(mark: Boolean)

    fun updateUserInfo(user: UserProfile)

    fun showDelayCount(count: Int)

    fun onCastPlayingChanged(playing: Boolean)

    fun startDownloadForPreview(file: DownloadFile)

    fun startDownloadBgmFile(file: DownloadFile)

    fun allFilesChecked()

    fun startDownload(files: List<DownloadFile>)

    fun allClipsPlayed()
}
