/*
 * Screen that hosts a BgmFragment and owns the download sheet for its music files.
 * startDownloadSheet hands the files to the sheet. The sheet reports back through the
 * DownloadSheetListener callbacks, which reach the fragment only while the activity is live. The
 * download is paused in onPause and resumed in onResume. Back presses pass through a throttled
 * subject, and while the sheet is added, a confirmation dialog decides whether to cancel the
 * download.
 */
package com.syrania.skinnyyoga.pages.bgm

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseAdActivity
import bgm.BgmFragment
import app.component.addTo
import app.download.DownloadSheetFragment
import app.download.DownloadSheetHolder
import app.download.DownloadSheetListener
import app.ui.binding.BgmSettingBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.melraro.and.app.QuickDialog
import com.melraro.and.app.QuickDialogFragment
import com.melraro.and.mvp.MvpContract
import com.melraro.and.utils.HLog
import com.melraro.and.utils.isLive
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class BgmSettingActivity : BaseAdActivity(), DownloadSheetHolder, DownloadSheetListener {

    companion object {
        private const val DLG_TAG_CANCELING_DOWNLOAD = "canceling-download"
    }

    private lateinit var fragment: BgmFragment
    private lateinit var binding: BgmSettingBinding
    /**
     * Assigned in initContent. onPause, onResume and the callbacks read it, so they need
     * initContent to have run first.
     */
    override lateinit var downloadSheet: DownloadSheetFragment
    /**
     * onBackPressed only pushes into this subject, so the subscription set up in initContent does
     * the real back handling.
     */
    private val backPressSubject: PublishSubject<Boolean> = PublishSubject.create()

    override fun getPresenter(): MvpContract.Presenter? {
        return null
    }

    override fun initContent() {
        setSupportActionBar(binding.toolbar)
        findViewById<TextView>(R.id.appbar_title).setText(R.string.page_bgm_setting)
        findViewById<View?>(R.id.appbar_exit)
                ?.setOnClickListener { onExitClick(this, it) }
        // The dim layer starts hidden but clickable, so once shown it takes touches meant for the
        // views under it.
        binding.dimBg.apply {
            isClickable = true
            visibility = View.GONE
        }
        downloadSheet = DownloadSheetFragment().also { it.listener = this }

        // Back presses are throttled; while a download is shown, ask before cancelling it
        backPressSubject.throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(getUiScheduler())
                .filter { isLive(this) }
                .subscribe {
                    // Only the first press in each 300 ms window gets here, and only while the
                    // activity is live. super.onBackPressed gives the normal back behaviour that
                    // the override skips.
                    if (downloadSheet.isAdded) {
                        showCancelDialog()
                    } else {
                        super.onBackPressed()
                    }
                }.addTo(getCompositeBag())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BgmSettingBinding.inflate(layoutInflater).also { setContentView(it.root) }
        // fragment is set only when this factory lambda runs; the callbacks throw if it was never
        // set.
        setContentFragment(R.id.body) {
            BgmFragment.newInstance().also { fragment = it }
        }
    }

    override fun onBackPressed() {
        backPressSubject.onNext(true)
    }

    override fun onPause() {
        downloadSheet.pauseDownload()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        downloadSheet.resumeDownload()
    }

    override fun startDownloadSheet(files: List<DownloadFile>) {
        HLog.d("skinny-", className, "startDownloadSheet")
        downloadSheet.startDownload(supportFragmentManager, files)
    }

    override fun onCompletedAll() {
        if (isLive(this)) {
            showToast(R.string.download__completed_download)
            fragment.tryToPlay()
        }
    }

    override fun onCanceled() {
        if (isLive(this)) {
            fragment.stopPlay()
        }
    }

    override fun onCompleted(fileName: String) {
        if (isLive(this)) {
            fragment.downloaded(fileName)
        }
    }

    override fun onQuickDialogResult(tag: String, requestCode: Int, resultData: Bundle) {
        when {
            // Cancels only when both the tag matches and the positive button was pressed. Any
            // other result, including a negative click on this dialog, goes to the base handler.
            DLG_TAG_CANCELING_DOWNLOAD == tag && QuickDialog.isPositiveClick (resultData) -> downloadSheet.cancelDownload()
            else -> super.onQuickDialogResult(tag, requestCode, resultData)
        }
    }

    private fun showCancelDialog() {
        // Made non-cancelable so the answer comes from one of its buttons; the positive one
        // cancels the download through onQuickDialogResult.
        QuickDialogFragment.BasicBuilder(this)
                .also {
                    val message = getString(R.string.download__ask_try_cancel)
                    it.setMessage(message)
                    it.setPositiveButton(R.string.download__cancel)
                    it.setNegativeButton(R.string.close)
                }
                .setCancelable(false)
                .build()
                .show(supportFragmentManager, DLG_TAG_CANCELING_DOWNLOAD)
    }

    private fun onExitClick(view: BgmSettingActivity, button: View) {
        view.safeFinish()
    }

}
