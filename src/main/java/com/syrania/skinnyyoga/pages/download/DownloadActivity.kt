/*
 * Runs a download screen for a list of DownloadFile items passed in the launching intent. It shows
 * their count, total size and clip titles, and hands the actual transfer to DownloadPresenter. The
 * presenter reports back through the DownloadView and DownloadListener callbacks, which drive two
 * progress bars and relabel one button. downloadFiles and storageRef are the state shared with the
 * presenter: onCreate fills them, and initContent reads downloadFiles. The result code stays
 * RESULT_CANCELED unless the list was empty or the user confirms after completion, which returns
 * the downloaded file names.
 */
package com.syrania.skinnyyoga.pages.download

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.base.BaseAdActivity
import app.clips.ClipCatalog
import app.download.DownloadListener
import app.download.DownloadPresenter
import app.download.DownloadView
import app.monetization.AdHelper
import app.monetization.AdMobUnit
import app.monetization.KakaoAdUnit
import app.ui.binding.DownloadBinding
import com.syrania.skinnyyoga.R
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import com.melraro.and.utils.StringUtil
import com.melraro.and.utils.UiUtil
import com.melraro.and.utils.setVisible
import com.kakao.adfit.ads.ba.BannerAdView
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.random.Random

class DownloadActivity : BaseAdActivity(), DownloadView, DownloadListener {

  /**
   * Filled once in onCreate from the intent extra and exposed through the view interface; the
   * progress maximum, totals and chips are all derived from it.
   */
  override val downloadFiles = arrayListOf<DownloadFile>()

  /**
   * Set to the storage root in onCreate, then replaced by the saved reference if state is
   * restored.
   */
  override var storageRef: StorageReference? = null

  private var bannerAd: BannerAdView? = null

  private lateinit var binding: DownloadBinding

  /**
   * Renames the JVM getter so the delegated property does not clash with the explicit
   * getPresenter() below; the lazy presenter is built on first use with this activity as both view
   * and listener.
   */
  @get:JvmName("downloadPresenter")
  private val presenter: DownloadPresenter? by lazy { DownloadPresenter(this, exceptionHandler, this) }

  override fun getPresenter(): DownloadPresenter? = presenter

  private val backPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      // While a transfer is running, leaving requires confirmation; otherwise the activity just
      // closes with the current result.
      if (presenter?.getHasDownloading() == true) {
        showCancelConfirmDialog()
      } else {
        finish()
      }
    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    // Runs after onCreate, so the reference rebuilt from the saved string replaces the root
    // reference set there before the presenter resumes.
    savedInstanceState.getString("firebase-ref")?.let {
      storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(it)
      presenter?.resumeDownload()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    storageRef?.let { outState.putString("firebase-ref", it.toString()) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DownloadBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // API 33 added the typed overload; older versions only have the untyped one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableArrayListExtra<DownloadFile>(EXTRA_DOWNLOAD_FILES)?.let {
        downloadFiles.addAll(it)
      }
    } else {
      intent.getParcelableArrayListExtra(EXTRA_DOWNLOAD_FILES, DownloadFile::class.java)?.let {
        downloadFiles.addAll(it)
      }
    }

    val onlyClip = intent.getBooleanExtra(EXTRA_ONLY_CLIP, false)
    // Exactly one of the two descriptions is shown, chosen by the onlyClip flag.
    findViewById<View>(R.id.downloading_single_file_description)?.setVisible(onlyClip)
    findViewById<View>(R.id.downloading_various_files_description)?.setVisible(onlyClip.not())

    storageRef = FirebaseStorage.getInstance().reference

    // An empty list counts as success, so the caller gets RESULT_OK with no file names; otherwise
    // the result defaults to canceled until completion.
    if (downloadFiles.isEmpty()) {
      UiUtil.toast(this, R.string.download__empty_to_download).show()
      setResult(RESULT_OK)
      safeFinish()
    } else {
      setResult(RESULT_CANCELED)
    }

    // Routes both system back and the app bar exit button through the confirmation logic above.
    onBackPressedDispatcher.addCallback(this, backPressedCallback)
  }

  override fun initContent() {
    setSupportActionBar(binding.toolbar)
    findViewById<TextView>(R.id.appbar_title).setText(R.string.page_download)

    findViewById<View?>(R.id.appbar_exit)?.run {
      setOnClickListener {
        // Goes through the back dispatcher, so the callback registered in onCreate decides whether
        // to confirm.
        onBackPressed()
      }
    }

    // Counts files, not bytes: with 5 files, reporting 3 downloaded fills three fifths of the bar.
    binding.totalProgressBar.max = downloadFiles.size
    binding.totalProgressBar.progress = 0

    binding.currentProgressBar.max = 100
    binding.currentProgressBar.progress = 0

    binding.totalTv.text = getString(R.string.download__total_file_count).format(downloadFiles.size)

    var totalFileSize = 0.0
    // Sizes are summed as MB values, e.g. 1.5 and 2.25 give "3.75 MB".
    downloadFiles.forEach { totalFileSize += it.size }
    binding.sizeTv.text = getString(R.string.download__total_file_size).format("${String.format("%.2f", totalFileSize)} MB")

    binding.btnDownload.setOnClickListener {
      presenter?.toggleDownload()
      it.isEnabled = false
      // re-enable after a short delay to avoid rapid toggling
      mainHandler?.postDelayed({ it.isEnabled = true }, 1000L)
    }

    downloadFiles.forEach { file ->
      ClipCatalog.getSingle().getClip(file.clipId)?.titleResId?.let {
        binding.clipGroup.addView(Chip(this).apply {
          text = getString(it)
          isCheckable = false
        })
      }
    }

    loadExitAd()
  }

  override fun onDownloadComplete() {
    showToast(R.string.download__completed_download)

    binding.btnDownload.setText(R.string.download__completed_start)
    // Replaces the toggle listener, so after completion the button only returns the file names and
    // closes.
    binding.btnDownload.setOnClickListener {
      val fileNames = downloadFiles.map { it.name }.toTypedArray()
      val intent = Intent()
      intent.putExtra(EXTRA_FILE_NAMES, fileNames)
      setResult(RESULT_OK, intent)

      finish()
    }
  }

  override fun onDownloadStarted() {
    binding.btnDownload.setText(R.string.download__pause_download)
  }

  override fun onDownloadPaused() {
    binding.btnDownload.setText(R.string.download__execute_download)
  }

  override fun onDownloaded(downloaded: Int, total: Int, fileName: String?) {
    binding.totalProgressBar.progress = downloaded
  }

  override fun onDownloadedCurrent(progress: Float) {
    // The presenter reports a 0–1 fraction, e.g. 0.42f becomes 42 on the 100-step bar.
    binding.currentProgressBar.progress = (progress * 100).toInt()
  }

  override fun onDownloadFailed(exception: StorageException) {
    lifecycleScope.launch {
      // The dialog cannot be dismissed, so confirming is the only way out, and it always closes as
      // canceled.
      MaterialAlertDialogBuilder(this@DownloadActivity)
        .setTitle(R.string.download__failed)
        .setMessage(exception.localizedMessage ?: "")
        .setPositiveButton(R.string.confirm) { _, _ ->
          setResult(RESULT_CANCELED)
          finish()
        }
        .setCancelable(false)
        .create()
        .show()
    }
  }

  override fun onDownloadMoveFailed(filePath: String, message: String?) {
    lifecycleScope.launch {
      // Same non-dismissable flow as a download failure, but for a temporary file that could not
      // be moved.
      MaterialAlertDialogBuilder(this@DownloadActivity)
        .setTitle(R.string.download__failed_move_temp_file)
        .setMessage(message ?: "알 수 없는 오류")
        .setPositiveButton(R.string.confirm) { _, _ ->
          setResult(RESULT_CANCELED)
          finish()
        }
        .setCancelable(false)
        .create()
        .show()
    }
  }

  private fun showCancelConfirmDialog() {
    MaterialAlertDialogBuilder(this)
      .setMessage(R.string.download__ask_try_cancel)
      .setPositiveButton(R.string.download__cancel) { _, _ ->
        setResult(RESULT_CANCELED)
        finish()
      }
      .setNegativeButton(R.string.close) { _, _: Int ->
      }
      .setCancelable(false)
      .create()
      .show()
  }

  // In Korea, show the Kakao AdFit banner half of the time; otherwise show AdMob
  private fun loadExitAd() {
    val preferKakao = Locale.getDefault().country == Locale.KOREA.country && Random.nextFloat() < 0.5f
    if (preferKakao) {
      loadBannerAd()
    } else {
      loadGoogleAd()
    }
  }

  private fun loadGoogleAd() {
    val adView = AdView(this)
    adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
    adView.adUnitId = AdMobUnit.BannerExit.id
    binding.adContainer.addView(adView)

    val adRequest = AdHelper.googleAdRequest()
    adView.loadAd(adRequest)
  }

  private fun loadBannerAd() {
    // The banner reference is kept so the lifecycle observer can forward resume, pause and destroy
    // to it.
    val banner = BannerAdView(this).apply { this.clientId = KakaoAdUnit.DOWNLOAD_AD.id }
    bannerAd = banner
    binding.adContainer.addView(banner)
    this.lifecycle.addObserver(LifecycleEventObserver { _, event ->
      when (event) {
        Lifecycle.Event.ON_RESUME -> bannerAd?.resume()
        Lifecycle.Event.ON_PAUSE -> bannerAd?.pause()
        Lifecycle.Event.ON_DESTROY -> bannerAd?.destroy()
        else -> Unit
      }
    })

    bannerAd?.loadAd()
  }

  companion object {

    private val EXTRA_DOWNLOAD_FILES = StringUtil.constant("d-files")
    private val EXTRA_ONLY_CLIP = StringUtil.constant("onlyClip")

    /**
     * Public alias for the private result key, so callers can read the file names set on
     * completion.
     */
    val EXTRA_DOWNLOADED_FILE_NAMES: String get() {
      return EXTRA_FILE_NAMES
    }

    private val EXTRA_FILE_NAMES = StringUtil.constant("d+fileNames")

    fun createIntent(context: Context, files: List<DownloadFile>, onlyClip: Boolean = false): Intent {
      val intent = Intent(context, DownloadActivity::class.java)
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      // The list is copied into an ArrayList because the parcelable-list extra requires that type.
      intent.putParcelableArrayListExtra(EXTRA_DOWNLOAD_FILES, ArrayList(files))
      intent.putExtra(EXTRA_ONLY_CLIP, onlyClip)
      return intent
    }
  }
}
