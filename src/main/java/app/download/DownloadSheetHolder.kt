/*
 * Gives access to a host's download sheet and starts it with files.
 */
package app.download

import com.syrania.skinnyyoga.pages.download.DownloadFile

interface DownloadSheetHolder {
    val downloadSheet: DownloadSheetFragment?
    fun startDownloadSheet(files: List<DownloadFile>)
}
