/*
 * Shows a non-cancelable bottom sheet that runs a DownloadManager over a list of files and
 * reflects its callbacks in two progress bars and two summary texts. Callers pass files to
 * startDownload, which loads them into the manager before showing the sheet. initLayout then reads
 * the file count and sizes and resumes the download. The manager reports back through the
 * DownloadListener overrides, which update the bars and pass per-file, all-done and cancel events
 * to the optional listener. Completion, cancel and failures each end with a 200 ms delayed
 * dismissal tracked in one CompositeDisposable, which onDestroy clears.
 */
package app.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.component.addTo
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.firebase.storage.StorageException
import com.melraro.and.app.QuickBottomSheetDialogFragment
import com.melraro.and.app.QuickDialogFragment
import com.melraro.and.utils.StringUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class DownloadSheetFragment : QuickBottomSheetDialogFragment(), DownloadListener {

    companion object {
        /**
         * Fragment tag shared by both failure dialogs.
         */
        private val TAG = StringUtil.constant("download-error")
    }

    private lateinit var totalTv: TextView
    private lateinit var sizeTv: TextView
    private lateinit var totalProgressBar: ProgressBar
    private lateinit var currentProgressBar: ProgressBar
    private lateinit var btnDownload: Button

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Built with this fragment as its DownloadListener, so its events arrive at the overrides
     * below.
     */
    private val downloader: DownloadManager = DownloadManager(this)

    var listener: DownloadSheetListener? = null
    var holder: DownloadSheetHolder? = null

    /**
     * Disables the button at once, so another tap cannot queue a second dismissal. After 200 ms on
     * the main thread it notifies the listener and dismisses. The task joins disposables, so
     * onDestroy drops it if the sheet goes first. Both failure callbacks also end here, so a
     * failure reaches the listener as onCanceled.
     */
    fun cancelDownload() {
        downloader.cancelDownload()
        btnDownload.isEnabled = false

        AndroidSchedulers.mainThread().scheduleDirect({
            listener?.onCanceled()
            dismiss()
        }, 200, TimeUnit.MILLISECONDS).addTo(disposables)
    }

    /**
     * Files must be set before show, because initLayout reads initialSize and the remaining files
     * when the view is built.
     */
    fun startDownload(fragmentManager: FragmentManager, files: List<DownloadFile>) {
        downloader.setDownloadFiles(files)
        show(fragmentManager)
    }

    fun resumeDownload() {
        downloader.resumeDownload()
    }

    fun pauseDownload() {
        downloader.pauseDownload()
    }

    override fun initLayout(view: View) {
        totalTv = view.findViewById(R.id.total_tv)
        sizeTv = view.findViewById(R.id.size_tv)
        totalProgressBar = view.findViewById(R.id.total_progress_bar)
        currentProgressBar = view.findViewById(R.id.current_progress_bar)
        btnDownload = view.findViewById(R.id.btn_download)

        isCancelable = false
        // Nothing downloads until the sheet's layout exists.
        downloader.resumeDownload()
        currentProgressBar.progress = 0
        totalProgressBar.progress = 0
        // The total bar counts files, not bytes: with 5 files, onDownloaded(3, …) fills it to 3 of
        // 5.
        totalProgressBar.max = downloader.initialSize

        totalTv.text = String.format(getString(R.string.download__total_file_count), downloader.initialSize)
        // Sums the remaining files' sizes and shows them with two decimals plus " MB". For
        // example, 12.5 and 3.256 display as "15.76 MB".
        var totalSize = 0.0
        for (file in downloader.getRemainedDownloadFiles()) {
            totalSize += file.size
        }
        sizeTv.text = String.format(getString(R.string.download__total_file_size), String.format("%.2f", totalSize) + " MB")
        btnDownload.isEnabled = true
        btnDownload.setOnClickListener { cancelDownload() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sheet_download, container, false)
    }

    /**
     * The host may show this sheet again, so the scheduled tasks are cleared, not disposed, and
     * the running download is cancelled.
     */
    override fun onDestroy() {
        disposables.clear()
        downloader.cancelDownload()
        super.onDestroy()
    }

    override fun onDownloadStarted() {
        btnDownload.setText(R.string.download__cancel)
        btnDownload.setBackgroundResource(R.drawable.btn_bg_black_selector)
    }

    override fun onDownloadPaused() {}

    /**
     * Only the downloaded count is used, because the bar's max was fixed in initLayout.
     */
    override fun onDownloaded(downloaded: Int, total: Int, name: String?) {
        totalProgressBar.progress = downloaded
        // A null name is passed on as "".
        listener?.onCompleted(name ?: "")
    }

    override fun onDownloadedCurrent(progress: Float) {
        // A fraction from 0 to 1 is scaled to the bar's default 0–100 range. For example, 0.375
        // becomes 37.
        currentProgressBar.progress = (progress * 100).toInt()
    }

    override fun onDownloadComplete() {
        // Stops a cancel tap from racing the delayed completion.
        btnDownload.isEnabled = false

        AndroidSchedulers.mainThread().scheduleDirect({
            listener?.onCompletedAll()
            dismiss()
        }, 200, TimeUnit.MILLISECONDS).addTo(disposables)
    }

    override fun onDownloadFailed(exception: StorageException) {
        // Without a fragment manager it returns early, with no dialog and no cancel.
        val fragmentManager = getFragmentManagerOrNull() ?: return
        val context = this.context

        // With no context the dialog is skipped, but the download is still cancelled below.
        if (context != null) {
            AndroidSchedulers.mainThread().scheduleDirect {
                QuickDialogFragment.BasicBuilder(context)
                        .setTitle(R.string.download__failed)
                        .setMessage(exception.localizedMessage ?: "")
                        .setPositiveButton("확인")
                        .setCancelable(false)
                        .build()
                        .show(fragmentManager, TAG)
            }
        }

        cancelDownload()
    }

    /**
     * Follows the same flow as onDownloadFailed, with a fixed message when errorMessage is null.
     */
    override fun onDownloadMoveFailed(filePath: String, errorMessage: String?) {
        val fragmentManager = getFragmentManagerOrNull() ?: return
        val context = this.context

        if (context != null) {
            AndroidSchedulers.mainThread().scheduleDirect {
                QuickDialogFragment.BasicBuilder(context)
                        .setTitle(R.string.download__failed_move_temp_file)
                        .setMessage(errorMessage ?: "알 수 없는 오류")
                        .setPositiveButton("확인")
                        .setCancelable(false)
                        .build()
                        .show(fragmentManager, TAG)
            }
        }

        cancelDownload()
    }
}
