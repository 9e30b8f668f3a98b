/*
 * Receives per-file completion, all-files completion and cancellation from the sheet.
 */
package app.download

interface DownloadSheetListener {
    fun onCompleted(fileName: String)
    fun onCompletedAll()
    fun onCanceled()
}
