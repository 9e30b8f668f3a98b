/*
 * Plays a program's videos, or a clip preview, by wiring this screen's controls, sheets and
 * orientation to a PlayPresenter that owns the player. onCreate gets the optional cast context and
 * hands any saved window and position to the presenter. onStart reads the intent extras and starts
 * either the preview or the program. The system back key, the back button and the toolbar's up
 * arrow all feed one subject; its stream closes open sheets first and stops playback only on a
 * second press within a second. Exiting shows an interstitial when one is available, and the
 * activity finishes when that ad closes. Rotation switches the layout between a full-screen
 * landscape player and a 16:9 portrait player with the info panel, buttons and playlist.
 */
package com.syrania.skinnyyoga.pages.play

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.monetization.BackKeyPressedTimePair
import app.base.BaseAdActivity
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.syrania.skinnyyoga.pages.bgm.BgmActionItem
import com.syrania.skinnyyoga.pages.download.DownloadActivity
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melraro.and.utils.HLog
import com.melraro.and.utils.StringUtil
import com.melraro.and.utils.TimeUtil
import com.melraro.and.utils.isLive
import com.melraro.and.utils.setVisible
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import app.component.AppComponent
import app.component.ImageLoader
import app.ui.binding.PlayActivityBinding
import app.download.DownloadSheetFragment
import app.download.DownloadSheetHolder
import app.bgm.BgmSetupSheet
import app.bgm.DelayTimeBottomSheet
import app.bgm.PlayView
import app.bgm.PlayListAdapter

/**
 * Acts as the presenter's PlayView and as the DownloadSheetHolder whose downloadSheet the back
 * stream checks before stopping playback.
 */
class PlayActivity : BaseAdActivity(), PlayView, DownloadSheetHolder {

    private lateinit var viewBinding: PlayActivityBinding

    /**
     * Holds the back-key stream set up in initContent; it is disposed once that stream has
     * triggered exitPlayback.
     */
    private var autoStopSubscription: Disposable? = null

    /**
     * Comes from the intent extras; the default 0 means no program, and startFromIntent then
     * finishes the activity.
     */
    private var programId = 0L
    private var isPreview = false
    /**
     * Set by updateOrientationLayout from the display rotation; the lock button uses it to pick
     * landscape or portrait.
     */
    private var isHorizontal = false
    /**
     * True while the requested orientation is held to one axis; a preview is always locked to
     * portrait.
     */
    private var isLocked = false
    private var isVoiceMuted = false
    /**
     * The program's running time in seconds, from updateProgramInfo; onDestroy compares half of it
     * with the presenter's total run time.
     */
    private var runningTime = 0

    /**
     * Stays null when the cast context could not be created, because the cast menu is then never
     * inflated.
     */
    private var castMenuItem: MenuItem? = null
    private var castOverlay: IntroductoryOverlay? = null

    /**
     * Both sheets are created only in bindControls, so they remain null for a preview.
     */
    private var transitTimeSheet: DelayTimeBottomSheet? = null
    private var bgmSheet: BgmSetupSheet? = null
    override var downloadSheet: DownloadSheetFragment? = null

    /**
     * Every back request, from the system key, the back button or the up arrow, is pushed here and
     * handled only by the stream in initContent.
     */
    private val backPressedSubject = PublishSubject.create<Boolean>()
    private val castStateListener = CastStateListener { state -> onCastStateChanged(state) }
    private var castContext: CastContext? = null
    /**
     * Lazy because the presenter needs viewBinding.playerView and castContext, so it must first be
     * touched after onCreate has set both, as the restore step below does.
     */
    private val presenterLazy = lazy { PlayPresenter(this, exceptionHandler, this, viewBinding.playerView, castContext) }
    /**
     * Renames the property's getter so it does not clash on the JVM with the getPresenter override
     * below.
     */
    @get:JvmName("playPresenter")
    private val presenter: PlayPresenter by presenterLazy

    override fun getPresenter(): PlayPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // getSharedInstance can throw a RuntimeException; castContext then stays null, and the
            // cast menu and cast listener are skipped.
            castContext = CastContext.getSharedInstance(this)
            HLog.i("skinny-", className, "Cast context OK!!")
        } catch (e: RuntimeException) {
            // Walks the cause chain and shows the cast error toast at most once, only when some
            // cause is a DynamiteModule.LoadingException.
            var cause = e.cause
            while (cause != null) {
                if (cause is DynamiteModule.LoadingException) {
                    showToast(R.string.cast_context_error)
                    break
                }
                cause = cause.cause
            }
            HLog.e("skinny-", className, e)
        }
        viewBinding = PlayActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        title = getString(R.string.play_title)

        // A restored state passes the saved window and position, defaulting to -1 and C.TIME_UNSET
        // when a key is missing; a fresh start clears any start position.
        if (savedInstanceState != null) {
            presenter.setStartPosition(savedInstanceState.getInt("key-window", -1), savedInstanceState.getLong("key-position", C.TIME_UNSET))
        } else {
            presenter.clearStartPosition()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables, SourceLockedOrientationActivity")
    override fun initContent() {
        HLog.d("skinny-", className, "setupLayout")
        // A preview is locked to portrait and titled as the clip list; a program follows the
        // sensor.
        if (isPreview) {
            isLocked = true
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            title = getString(R.string.page_allclips)
        } else {
            isLocked = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        viewBinding.playerView.setErrorMessageProvider(PlaybackErrorMessages(this))

        viewBinding.playRecycler.let {
            it.adapter = getPlaylistAdapter()
            it.layoutManager = LinearLayoutManager(this)
        }

        loadInterstitialAd()

        // Back presses first close an open sheet; otherwise a second press within 1s stops playback
        autoStopSubscription = backPressedSubject.observeOn(uiScheduler)
                .filter { isLive }
                .map {
                    // Yields true when the press was used up by closing a sheet or asking to
                    // cancel a download, so the filter below drops it.
                    when {
                        transitTimeSheet?.isAdded == true -> {
                            transitTimeSheet?.dismiss()
                            true
                        }
                        bgmSheet?.isAdded == true -> {
                            bgmSheet?.dismiss()
                            true
                        }
                        // A running download is not dismissed directly; the dialog asks whether to
                        // cancel it.
                        downloadSheet?.isAdded == true -> {
                            showCancelDownloadDialog()
                            true
                        }
                        else -> false
                    }
                }
                .filter { !it }
                .map { BackKeyPressedTimePair(0L, System.currentTimeMillis()) }
                .scan { old, new -> BackKeyPressedTimePair(old.curr, new.curr) }
                .map { it.curr - it.prev }
                .doOnNext {
                    // scan emits the first pair unchanged, so the first press gives the current
                    // time minus 0, far above 1000, and shows the toast. Presses at 5000 and 5600
                    // ms give 600, which passes the filter below and exits. A gap of exactly 1000
                    // ms neither toasts nor exits.
                    if (it > 1000L) {
                        showToast(R.string.double_tap_back_key_to_stop_play)
                    }
                }
                .filter { it < 1000L }
                .take(1)
                .subscribe {
                    // Exits once and disposes the stream, so no later back press reaches it.
                    exitPlayback()
                    autoStopSubscription?.dispose()
                }
                .also(compositeBag::add)

        viewBinding.btnBack.let {
            // The on-screen back button feeds the same subject, so it follows the same
            // sheet-first, double-press rule.
            it.clicks().subscribe {
                backPressedSubject.onNext(true)
            }.also(compositeBag::add)
        }

        // A preview hides the info panel and all controls and never calls bindControls.
        if (isPreview) {
            viewBinding.infoFrame.visibility = View.GONE
            viewBinding.buttons.visibility = View.GONE
            viewBinding.btnLock.visibility = View.GONE
            viewBinding.btnMuteVoice.visibility = View.GONE
        } else {
            bindControls()
        }
    }

    override fun allClipsPlayed() {
        exitPlayback()
    }

    override fun allFilesChecked() {
        showCastIntroOverlay()
        showGuideDialogIfNeeded()
    }

    /**
     * The presenter gets the key event first; the default handling runs only if the presenter does
     * not consume it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return presenter.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    /**
     * The request codes match the launchers below: 800 for the program download, where cancelling
     * finishes the activity; 1600 for a preview clip; 3200 for a BGM file. Only the first returned
     * file name is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 800 && resultCode == RESULT_CANCELED) {
            finish()
        } else if (requestCode == 1600) {
            if (resultCode == RESULT_OK && data != null) {
                val fileNames = data.getStringArrayExtra(DownloadActivity.EXTRA_DOWNLOADED_FILE_NAMES)
                if (!fileNames.isNullOrEmpty()) {
                    HLog.d("skinny-", className, fileNames[0])
                    getPlaylistAdapter().remarkDownloaded(fileNames[0])
                }
            }
        } else if (requestCode == 3200) {
            if (resultCode == RESULT_OK && data != null) {
                val bgmName = data.getStringArrayExtra(DownloadActivity.EXTRA_DOWNLOADED_FILE_NAMES)
                if (!bgmName.isNullOrEmpty()) {
                    HLog.d("skinny-", className, bgmName[0])
                    presenter.remarkBgmDownloaded(bgmName[0])
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is never called, so the back key never finishes the activity directly; the subject's
     * stream decides.
     */
    override fun onBackPressed() {
        backPressedSubject.onNext(true)
    }

    override fun onCastPlayingChanged(playing: Boolean) {
        viewBinding.castPlaying.setVisible(playing)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The layout is rebuilt from the display rotation before the framework handles the new
        // configuration.
        updateOrientationLayout()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The cast menu and its route button are added only when a cast context exists.
        if (castContext != null) {
            menuInflater.inflate(R.menu.player, menu)
            castMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        }
        return true
    }

    override fun onDestroy() {
        val totalRunTime = presenter.totalRunTime
        // A full program counts as played when the presenter's total run time exceeds half the
        // running time; for a 600 s program, anything above 300 adds a play count and 5 points. A
        // preview never counts.
        if (!isPreview && totalRunTime > (runningTime / 2f)) {
            getRepository().increasePlayCount(programId, null)
            getRepository().addPoint(programId, 5)
        }
        presenter.releasePlayer()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The current player is released and the start position cleared, so the new intent's
        // program starts from its beginning.
        presenter.releasePlayer()
        presenter.clearStartPosition()
        setIntent(intent)
        // An instance resumed on top is only paused for this and gets no onStart, so it starts the
        // new extras here, as onStart does.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            startFromIntent()
        }
    }

    override fun onPause() {
        // Paired with onResume, so cast state changes are only handled while the activity is in
        // the foreground.
        castContext?.removeCastStateListener(castStateListener)
        viewBinding.playerView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        HLog.d("skinny-", className, "onResume")
        // Keeps the screen awake during playback; onStop clears the flag.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        castContext?.addCastStateListener(castStateListener)
        if (isLive) {
            viewBinding.playerView.onResume()
            // The layout update is posted with a 100 ms delay instead of running at once.
            mainHandler?.postDelayed({ updateOrientationLayout() }, 100L)
        }
    }

    override fun onSaveInstanceState(outstate: Bundle) {
        outstate.putLong(EXTRA_PID, programId)
        // The current position is captured before it is read, so the saved window and position are
        // the ones onCreate passes back to the presenter.
        presenter.updateStartPosition()
        outstate.putInt("key-window", presenter.startWindow)
        outstate.putLong("key-position", presenter.startPositionMs)
        super.onSaveInstanceState(outstate)
    }

    override fun onStart() {
        super.onStart()
        HLog.d("skinny-", className, "onStart")
        startFromIntent()
    }

    private fun startFromIntent() {
        readIntentExtras()
        // Extras are re-read on every start. Preview takes precedence over programId, and a missing
        // program id (default 0) closes the activity.
        when {
            isPreview -> presenter.startPreview()
            programId > 0 -> presenter.start(programId)
            else -> safeFinish()
        }
    }

    override fun onStop() {
        // Stopping pauses the view and the presenter, lets the screen sleep again and brings the
        // system bars back.
        super.onStop()
        viewBinding.playerView.onPause()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter.stop()
        setResult(RESULT_OK)
        showSystemBars()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun setMyHeartMark(active: Boolean) {
        viewBinding.btnStar.isActivated = active
    }

    override fun showDelayCount(countInSeconds: Int) {
        // Runs on the UI thread so the presenter can report counts from any thread. A positive
        // count shows the number, hides the controller and fades the dim view in over 400 ms if it
        // is gone. A negative count fades it out over 240 ms, and DimFadeListener hides it at the
        // end. Zero hides only the number and leaves the dim view as it is.
        runOnUiThread {
            viewBinding.delayCountTv.setVisible(countInSeconds > 0)
            if (countInSeconds > 0) {
                viewBinding.delayCountTv.text = countInSeconds.toString()
                if (viewBinding.playerView.isControllerFullyVisible) {
                    viewBinding.playerView.hideController()
                }
            }

            if (countInSeconds > 0 && viewBinding.dimView.visibility == View.GONE) {
                viewBinding.dimView.alpha = 0f
                viewBinding.dimView.visibility = View.VISIBLE
                viewBinding.dimView.animate()
                        .alpha(1f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(400L)
                        .setListener(null)
                        .start()
            } else if (countInSeconds < 0 && viewBinding.dimView.visibility == View.VISIBLE) {
                viewBinding.dimView.animate()
                        .alpha(0f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(240L)
                        .setListener(DimFadeListener(this))
                        .start()
            }
        }
    }

    /**
     * All three download launchers do nothing once the activity is no longer live; their request
     * codes select the branch in onActivityResult.
     */
    override fun startDownload(files: List<DownloadFile>) {
        if (isLive) {
            startActivityForResult(DownloadActivity.createIntent(this, files), 800)
        }
    }

    override fun startDownloadBgmFile(bgmFile: DownloadFile) {
        if (isLive) {
            startActivityForResult(DownloadActivity.createIntent(this, listOf(bgmFile), true), 3200)
        }
    }

    override fun startDownloadForPreview(file: DownloadFile) {
        if (isLive) {
            startActivityForResult(DownloadActivity.createIntent(this, listOf(file), true), 1600)
        }
    }

    /**
     * Does nothing while no download sheet is attached.
     */
    override fun startDownloadSheet(files: List<DownloadFile>) {
        downloadSheet?.startDownload(supportFragmentManager, files)
    }

    override fun updateProgramInfo(p: Program) {
        // The running time is in seconds and is converted to milliseconds for the formatter.
        runningTime = p.runningTime
        title = p.title
        viewBinding.appbarTitle.text = p.title
        viewBinding.runningTime.text = TimeUtil.getTimeDiffFormatKor(p.runningTime * 1000L)
    }

    override fun updateUserInfo(user: UserProfile) {
        if (isLive) {
            ImageLoader.with(this)
                    .load(user.profilePicUrl)
                    .error(R.drawable.user_dummy)
                    .into(viewBinding.userFace)
            viewBinding.userName.text = user.name
        }
    }

    /**
     * Completes the deferred exit: when exitPlayback showed an ad, the activity finishes only once
     * that ad closes.
     */
    override fun onInterstitialClosed() {
        finish()
    }

    private fun onCastStateChanged(state: Int) {
        // Any state other than no devices available may show the one-time cast introduction.
        if (state != CastState.NO_DEVICES_AVAILABLE) {
            showCastIntroOverlay()
        }
    }

    /**
     * Called only for a full program, so the lock, mute, delay, heart and BGM controls and both
     * sheets exist only then.
     */
    private fun bindControls() {
        viewBinding.btnLock.let {
            it.clicks().throttleFirst(240L, TimeUnit.MILLISECONDS).subscribe {
                // Locking holds the sensor variant of the current axis; unlocking goes back to
                // free sensor rotation. The layout update is posted so it runs after the new
                // orientation request.
                isLocked = !isLocked
                if (isLocked) {
                    requestedOrientation = if (isHorizontal) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    viewBinding.btnLock.setImageResource(R.drawable.ic_lock_white_24dp)
                    showToast(R.string.play__screen_lock)
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    viewBinding.btnLock.setImageResource(R.drawable.ic_lock_open_white_24dp)
                    showToast(R.string.play__screen_unlock)
                }
                mainHandler?.post {
                    updateOrientationLayout()
                }
            }.also(compositeBag::add)
        }

        viewBinding.btnMuteVoice.clicks().throttleFirst(300L, TimeUnit.MILLISECONDS).subscribe {
            // The mute state lives only in this activity and flips on each accepted click; the
            // presenter and the icon follow it.
            isVoiceMuted = !isVoiceMuted
            presenter.muteVoice(isVoiceMuted)
            viewBinding.btnMuteVoice.setImageResource(if (isVoiceMuted) R.drawable.ic_voice_off_white_24dp else R.drawable.ic_voice_play_white_24dp)
        }.also(compositeBag::add)

        transitTimeSheet = DelayTimeBottomSheet()
        transitTimeSheet?.listener = { onSelectDelayTime(it) }

        bgmSheet = BgmSetupSheet()
        bgmSheet?.listener = object : BgmSetupSheet.BgmSetupListener {
            override fun onBgmSelected(index: Int) {
                presenter.changeBgm(index)
            }

            override fun onVolumeSelected(value: Int) {
                presenter.changeBgmVolume(value)
            }
        }

        // The sheet's arguments are rebuilt on every open, so it shows the currently saved delay
        // index and the current items.
        viewBinding.btnTransitTime.clicks().throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            transitTimeSheet?.arguments = Bundle().apply {
                putInt(DelayTimeBottomSheet.EXTRA_POSITION, getPreference().transitDelayIndex)
                putParcelableArrayList(DelayTimeBottomSheet.EXTRA_ITEMS, buildDelayTimeItems())
            }
            transitTimeSheet?.show(supportFragmentManager, "time-sheet")
        }.also(compositeBag::add)

        // The bounce animation runs before the presenter toggles the heart mark, on the same
        // throttled click.
        viewBinding.btnStar.clicks()
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .doOnNext{ animateStarBounce(viewBinding.btnStar) }
                .subscribe {
            presenter.toggleHeartMark()
        }.also(compositeBag::add)

        viewBinding.btnBgm.clicks().throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            val selectedId = getPreference().bgmId
            // Every BGM is listed, with only the one matching the saved bgmId marked as selected.
            val bgmList = Bgm.getList().map { BgmActionItem(it, it.id == selectedId, true) }
            bgmSheet?.arguments = Bundle().apply {
                putParcelableArrayList(BgmSetupSheet.EXTRA_ITEMS, ArrayList(bgmList))
                putInt(BgmSetupSheet.EXTRA_VOLUME, getPreference().bgmVolume)
            }
            bgmSheet?.show(supportFragmentManager, "bgm-sheet")
        }.also(compositeBag::add)
    }

    private fun animateStarBounce(target: View) {
        // Both axes scale 1 to 1.2 and back to 1 over 1400 ms with an overshoot, played together.
        val scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.2f, 1f).apply {
            interpolator = OvershootInterpolator()
            duration = 1400L
            startDelay = 0L
        }
        val scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.2f, 1f).apply {
            interpolator = OvershootInterpolator()
            duration = 1400L
            startDelay = 0L
        }

        AnimatorSet().apply {
            startDelay = 0L
            play(scaleX).with(scaleY)
            start()
        }
    }

    private fun buildDelayTimeItems(): ArrayList<DelayTime> {
        // Titles and durations are paired by index, so delay_times needs at least as many entries
        // as delay_time_titles; a list position is the index later given to onSelectDelayTime.
        val transitTimes = resources.getStringArray(R.array.delay_time_titles)
        val transitTimeDurations = resources.getIntArray(R.array.delay_times)
        val array = ArrayList<DelayTime>()
        for (i in transitTimes.indices) {
            array.add(DelayTime(transitTimes[i], transitTimeDurations[i]))
        }
        return array
    }

    private fun exitPlayback() {
        // When an interstitial is shown, the player is stopped and released now and the activity
        // finishes from onInterstitialClosed; otherwise it finishes at once.
        if (showInterstitialAd()) {
            presenter.stop()
            presenter.releasePlayer()
        } else {
            finish()
        }
    }

    private fun getPlaylistAdapter(): PlayListAdapter {
        return presenter.adapter
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun updateOrientationLayout() {
        // Landscape is judged from the display rotation, 90 or 270, rather than from the
        // configuration, and the width comes from the legacy display size before Android R and
        // from the window metrics after it.
        val display = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) windowManager.defaultDisplay else this.display
        if (display == null) return
        val isLandscape = display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270
        val windowWidth = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val size = Point()
            display.getSize(size)
            size.x
        } else {
            windowManager.currentWindowMetrics.bounds.width()
        }

        // Landscape hides everything except the video, hides the system bars and lets the video
        // frame fill the parent.
        if (isLandscape) {
            HLog.d("skinny-", className, "Horizontal")
            isHorizontal = true
            viewBinding.infoFrame.visibility = View.GONE
            viewBinding.playRecycler.visibility = View.GONE
            viewBinding.buttons.visibility = View.GONE
            hideSystemBars()

            viewBinding.videoFrame.layoutParams.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                viewBinding.videoFrame.layoutParams = this
            }
        } else {
            HLog.d("skinny-", className, "Vertical")
            isHorizontal = false
            // The info panel and buttons come back only for a program; the playlist comes back in
            // both modes.
            if (!isPreview) {
                viewBinding.infoFrame.visibility = View.VISIBLE
                viewBinding.buttons.visibility = View.VISIBLE
            }
            viewBinding.playRecycler.visibility = View.VISIBLE
            showSystemBars()

            // 16:9 video height for the current width
            val videoHeight = (windowWidth * 0.5625f).toInt()
            val toolbarHeight = viewBinding.toolbar.top + viewBinding.toolbar.height
            HLog.d("skinny-", className, "barHeight: $toolbarHeight   ---  videoHeight: $videoHeight")
            // The frame takes the full width and 0.5625 of it as height; a 1080 px width gives
            // 607.5, which truncates to 607.
            viewBinding.videoFrame.layoutParams.run {
                width = windowWidth
                height = videoHeight
                viewBinding.videoFrame.layoutParams = this
            }
        }
    }

    private fun hideSystemBars() {
        supportActionBar?.hide()
        // Before Android R the legacy immersive-sticky flags are used; from R on, the insets
        // controller hides both bar types and lets a swipe show them briefly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            window.insetsController?.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    private fun showSystemBars() {
        supportActionBar?.show()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Setting 0 clears every legacy system UI flag set by hideSystemBars.
            window.decorView.systemUiVisibility = 0
        } else {
            window.insetsController?.run {
                show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior
            }
        }
    }

    private fun showCancelDownloadDialog() {
        // The dialog cannot be dismissed by tapping outside; only the positive button cancels the
        // download, and the negative one just closes it.
        MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.download__ask_try_cancel))
                .setPositiveButton(R.string.download__cancel) { _, _ ->
                    downloadSheet?.cancelDownload()
                }
                .setNegativeButton(R.string.close, null)
                .setCancelable(false)
                .create()
                .show()
    }

    private fun readIntentExtras() {
        // A missing program id reads as 0 and a missing preview flag as false.
        programId = intent.getLongExtra(EXTRA_PID, 0)
        isPreview = intent.getBooleanExtra(EXTRA_PREVIEW, false)
    }

    private fun onSelectDelayTime(which: Int) {
        HLog.d("skinny-", className, "onSelectDelayTime $which")
        // The chosen index and the matching duration from delay_times are both stored; which must
        // be a valid index into that array.
        getPreference().transitDelayIndex = which
        getPreference().transitDelayTime = resources.getIntArray(R.array.delay_times)[which]
    }

    private fun showGuideDialogIfNeeded() {
        // The guide is skipped once it has been confirmed or while the user is subscribing.
        if (getPreference().isAlertFullAdGuide || getPreference().isSubscribing) {
            return
        }

        GuideFullAdDialog().show(supportFragmentManager, GuideFullAdDialog.tag)
    }

    private fun showCastIntroOverlay() {
        // Any shown overlay is removed first, and a new one is posted only when the cast button
        // exists and is visible.
        castOverlay?.remove()
        if (castMenuItem != null && castMenuItem?.isVisible == true) {
            mainHandler?.post { showCastOverlayNow() }
        }
    }

    private fun showCastOverlayNow() {
        // Reached only through showCastIntroOverlay, after castMenuItem has been checked.
        // setSingleTime limits the overlay to one showing, and dismissal clears castOverlay.
        castOverlay = IntroductoryOverlay.Builder(this, castMenuItem!!).run {
            setTitleText(R.string.introducing_cast)
            setOverlayColor(R.color.pink_light)
            setSingleTime()
            setOnOverlayDismissedListener { castOverlay = null }
            build()
        }
        castOverlay?.show()
    }

    /**
     * Hides the dim view when the fade-out ends, so the next positive count, which checks for
     * GONE, fades it in again.
     */
    class DimFadeListener(private val activity: PlayActivity) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            activity.viewBinding.dimView.visibility = View.GONE
        }
    }

    /**
     * Confirming stores the guide as seen, so showGuideDialogIfNeeded skips it from then on.
     */
    class GuideFullAdDialog : BottomSheetDialogFragment() {
        companion object {
            const val tag = "GuideFullAdDialog"
        }

        override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.dialog_guide_full_ad, parent)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<Button>(R.id.confirm_button).setOnClickListener {
                AppComponent.shared.preference().setAlertFullAdGuide(true)
                dismiss()
            }
        }
    }

    class PlaybackErrorMessages(val context: Context) : ErrorMessageProvider<PlaybackException> {
        /**
         * Decoder-related error codes whose cause is a DecoderInitializationException get a
         * specific message: a decoder query failure, a missing secure or plain decoder for the
         * MIME type, or a failure to instantiate the named codec. Every other error gets the
         * generic message, always paired with 0.
         */
        override fun getErrorMessage(exception: PlaybackException): Pair<Int, String> {
            val code = exception.errorCode
            var errorString: String = context.getString(R.string.error_generic)
            if (code == PlaybackException.ERROR_CODE_DECODING_FAILED || code == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES || code == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED || code == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED || code == PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED) {
                val cause = exception.cause
                if (cause is MediaCodecRenderer.DecoderInitializationException) {
                    val codecInfo = cause.codecInfo
                    errorString = if (codecInfo == null) {
                        if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                            context.getString(R.string.error_querying_decoders)
                        } else if (cause.secureDecoderRequired) {
                            context.getString(R.string.error_no_secure_decoder, cause.mimeType)
                        } else {
                            context.getString(R.string.error_no_decoder, cause.mimeType)
                        }
                    } else {
                        context.getString(R.string.error_instantiating_decoder, codecInfo.name)
                    }
                }
            }
            return Pair.create(0, errorString)
        }
    }

    companion object {
        private val EXTRA_PID = StringUtil.constant("pid")
        private val EXTRA_PREVIEW = StringUtil.constant("clips-isPreview")

        /**
         * SINGLE_TOP sends a launch over a running instance to onNewIntent; isInComposition is
         * stored as the preview flag.
         */
        fun createIntent(context: Context, programId: Long, isInComposition: Boolean = false): Intent {
            return Intent(context, PlayActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_PID, programId)
                    .putExtra(EXTRA_PREVIEW, isInComposition)
        }
    }
}
