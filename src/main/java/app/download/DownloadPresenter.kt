/*
 * Hands the view's file list to its own DownloadManager on initialize and forwards toggle, resume
 * and status calls to it; the listener given at construction receives all progress callbacks.
 */
package app.download

import app.base.BasePresenter
import com.melraro.and.error.BaseExceptionHandler

class DownloadPresenter(view: DownloadView,
                        exceptionHandler: BaseExceptionHandler,
                        listener: DownloadListener?)
  : BasePresenter<DownloadView>(view, exceptionHandler) {
  private val downloadManager: DownloadManager = DownloadManager(listener)

  override fun initialize() {
    super.initialize()
    // The view must be attached here; the !! throws otherwise.
    downloadManager.setDownloadFiles(view!!.downloadFiles)
  }

  fun getHasDownloading(): Boolean {
    return downloadManager.getHasDownloading()
  }

  fun resumeDownload() {
    downloadManager.resumeDownload()
  }

  /**
   * Stops the running task and drops the pending work before the base teardown.
   */
  override fun terminate() {
    downloadManager.cancelDownload()
    super.terminate()
  }

  fun toggleDownload() {
    downloadManager.toggleDownload()
  }

}
