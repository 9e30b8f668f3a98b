/*
 * Declares the view callbacks BgmPlayer needs: a context, starting downloads of missing files, and
 * alerts.
 */
package bgm

import android.content.Context
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.melraro.and.mvp.MvpContract

interface BgmView : MvpContract.View
{
    fun getContext(): Context?

    fun startDownload(downloadFiles: List<DownloadFile>)

    fun alert(msgString: String)

    val isSetting: Boolean
}
