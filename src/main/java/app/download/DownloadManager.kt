/*
 * Downloads a queue of storage files one at a time into temp files, then copies each to its
 * resource-manager location and reports through the listener. setDownloadFiles fills the queue;
 * toggle or resume starts the next file on the main thread, and its success listener schedules the
 * move on an io thread, which then starts the next file or reports completion. currentTask marks a
 * started download and pendingFiles holds what is left; both are touched from the main thread and
 * from the move thread. Every scheduled step goes into disposables so that cancelDownload can drop
 * it.
 */
package app.download

import app.component.AppComponent
import app.component.addTo
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import com.melraro.and.utils.HLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class DownloadManager(
    private var listener: DownloadListener? = null,
    private val storageReference: StorageReference = FirebaseStorage.getInstance().reference) {

  private val logTag = "DownloadManager@${Integer.toHexString(hashCode())}"
  private val pendingFiles = ArrayList<DownloadFile>()
  /**
   * Size of the last list given to setDownloadFiles; with the queue size it gives the done count,
   * e.g. 5 given and 2 left reports 3 of 5.
   */
  var initialSize: Int = 0
    private set
  /**
   * Non-null from the start of a download until a cancel or the last move finishes;
   * getHasDownloading and toggleDownload rely on it.
   */
  private var currentTask: FileDownloadTask? = null
  private var currentFileName: String? = null
  private val disposables = CompositeDisposable()

  fun getRemainedDownloadFiles() = pendingFiles

  fun getHasDownloading(): Boolean {
    return currentTask != null
  }

  /**
   * Also drops the pending starts, moves and callbacks, so nothing queued runs after a cancel.
   */
  fun cancelDownload() {
    disposables.clear()
    currentTask?.let {
      it.cancel()
      currentTask =  null
    }
  }

  fun pauseDownload() {
    currentTask?.let {
      it.pause()
    }
  }

  /**
   * With no task yet, resume starts the next queued file instead.
   */
  fun resumeDownload() {
    currentTask?.let {
      it.resume()
    } ?: run {
      scheduleNextDownload()
    }
  }

  fun setDownloadFiles(files: List<DownloadFile>) {
    // Stops the previous task and its queued steps before the new list is added.
    cancelDownload()
    pendingFiles.addAll(files)
    initialSize = files.size
  }

  /**
   * Three cases: a running task pauses, no task starts the first queued file, and a paused task
   * resumes and reports started.
   */
  fun toggleDownload() {
    val task = currentTask
    if (task != null && task.isInProgress) {
      task.pause()
    } else if (task == null) {
      if (pendingFiles.isNotEmpty()) {
        scheduleNextDownload() // start download
      }
    } else {
      task.resume()
      listener?.onDownloadStarted()
    }
  }

  fun scheduleMove(tempFile: File, file: DownloadFile) {
    val d = Single.fromCallable {
      val destination = AppComponent.shared.resourceManager.getFile(file.path) ?: return@fromCallable
      val folder = AppComponent.shared.resourceManager.getFile(file.folderNotNull)

      // Either failure deletes the temp file, reports the move failure on the main thread and ends
      // this step without starting the next file.
      try {
        HLog.d("skinny-", logTag, "move ${tempFile.absolutePath}")
        HLog.d("skinny-", logTag, "  to ${destination.absolutePath}")
        moveFile(tempFile, destination, folder)
      } catch (e: FileNotFoundException) {
        HLog.e("skinny-", logTag, e)
        tempFile.delete()
        runOnMain { listener?.onDownloadMoveFailed(file.path, e.message) }
        return@fromCallable
      } catch (e: Exception) {
        HLog.e("skinny-", logTag, e)
        tempFile.delete()
        runOnMain { listener?.onDownloadMoveFailed(file.path, e.message) }
        return@fromCallable
      }

      // The file was already removed from the queue when its download began, so the count includes
      // the file just moved.
      runOnMain { listener?.onDownloaded(initialSize - pendingFiles.size, initialSize, currentFileName) }
      tempFile.delete()
      if (pendingFiles.size > 0) {
        scheduleNextDownload()
      } else {
        // Clearing the task after the last file lets toggleDownload treat the manager as idle.
        currentTask = null
        runOnMain { listener?.onDownloadComplete() }
      }
    }.subscribeOn(Schedulers.io())
      .subscribe()

    d.addTo(disposables)
  }

  /**
   * Copies in 1024-byte chunks, then deletes the source. mkdir creates only the last folder level,
   * so a missing parent makes opening the output fail with FileNotFoundException.
   */
  private fun moveFile(source: File, destination: File, folder: File?) {
    if (folder != null && !folder.exists()) {
      folder.mkdir()
    }

    val inputStream = FileInputStream(source)
    var len = 1024
    val buf = ByteArray(len)
    var bytesRead: Int
    // Final output stream
    val outputStream = FileOutputStream(destination)
    val bufferedOutputStream = BufferedOutputStream(outputStream, len)

    do {
      bytesRead = inputStream.read(buf)
      if (bytesRead != -1) {
        bufferedOutputStream.write(buf, 0, bytesRead)
      }
    } while (bytesRead != -1)

    // Close the input stream
    inputStream.close()
    bufferedOutputStream.flush()
    bufferedOutputStream.close()
    if (!source.delete()) {
      HLog.w("skinny-", logTag, "failed to delete ${source.name}")
    }
  }

  /**
   * Posted callbacks go into disposables, so a cancel also drops listener calls not yet run.
   */
  private fun runOnMain(block: () -> Unit) {
    val d = AndroidSchedulers.mainThread().scheduleDirect { block() }
    d.addTo(disposables)
  }

  private fun scheduleNextDownload() {
    if (pendingFiles.size == 0) return

    // Runs on the main thread, so the queue removal and the task setup happen there.
    val d = AndroidSchedulers.mainThread().scheduleDirect {
      val file = pendingFiles.removeAt(0)
      currentFileName = file.name

      // A fresh temp file per download; the storage task writes into it and scheduleMove copies it
      // later.
      val temp = File.createTempFile("skinny", "file")
      val task = storageReference.child(file.path).getFile(temp)
      currentTask = task
      task?.addOnSuccessListener {
          HLog.i("skinny-", logTag, "done Download ${file.path}")
          //File is downloaded successfully now copy it to right location
          scheduleMove(temp, file)
        }
        ?.addOnFailureListener {
          HLog.e("skinny-", logTag, it)
          listener?.onDownloadFailed(it as StorageException)
        }
        ?.addOnProgressListener {
          // Fraction of the current file from 0 to 1, e.g. 256 of 1024 bytes gives 0.25; a zero
          // total gives NaN or infinity rather than an exception.
          listener?.onDownloadedCurrent(it.bytesTransferred.toFloat()/it.totalByteCount.toFloat())
        }
        ?.addOnPausedListener {
          HLog.i("skinny-", logTag, "paused Download")
          listener?.onDownloadPaused()
        }
      HLog.i("skinny-", logTag, "start Download ${file.path} ----->")
      // Reported as soon as the task is created, before any bytes arrive.
      listener?.onDownloadStarted()
    }
    d.addTo(disposables)
  }
}
