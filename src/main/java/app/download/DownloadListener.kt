/*
 * Callbacks through which a download run reports per-file progress, file counts, pauses,
 * completion and storage or move failures.
 */
package app.download

import com.google.firebase.storage.StorageException

interface DownloadListener {
  fun onDownloaded(downloaded: Int, total: Int, name: String?)
  fun onDownloadedCurrent(progress: Float)
  fun onDownloadComplete()
  fun onDownloadFailed(e: StorageException)
  fun onDownloadPaused()
  fun onDownloadMoveFailed(path: String, msg: String?)
  fun onDownloadStarted()

}
