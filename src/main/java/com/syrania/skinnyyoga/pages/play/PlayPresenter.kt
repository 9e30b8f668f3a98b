/*
 * Drives the play page: it loads a program's clips, checks that their files and the chosen music
 * are on the device, and plays them in a local ExoPlayer or, while a cast session exists, in a
 * CastPlayer. Background music plays in a separate MediaPlayer. start or startPreview must run
 * first; both end in initPlayers, which builds the players and hands over to switchPlayer to move
 * the saved queue and position onto the chosen player. The shared playerListener turns player
 * events into side effects: ready-and-playing starts music and play-time counting, pausing stops
 * both, and each automatic clip change adds up play time and may hold playback for a countdown.
 * Music is tied to audio focus through pause flags that decide whether a focus gain resumes it.
 */
package com.syrania.skinnyyoga.pages.play

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.base.BasePresenter
import app.bgm.MediaItemWithIndex
import app.bgm.PlayItem
import app.bgm.PlayListAdapter
import app.bgm.PlayView
import app.component.addTo
import app.download.DownloadSheetListener
import app.monetization.AnalyticsLogger
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.model.Clip
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Implements SessionAvailabilityListener so the CastPlayer built in initPlayers can report when a
 * cast session comes or goes; both callbacks go through switchPlayer.
 */
class PlayPresenter(view: PlayView,
        exceptionHandler: BaseExceptionHandler,
        private val activity : Activity,
        private val localPlayerView: StyledPlayerView,
        private val castContext: CastContext?)
    : BasePresenter<PlayView>(view, exceptionHandler), SessionAvailabilityListener {
    /**
     * Rows for the clips. A row click goes to onClickPlayItem, and the adapter's playItems list is
     * what the cast queue and a rebuilt local source are made from.
     */
    val adapter = PlayListAdapter(activity, ::onClickPlayItem)

    /**
     * Given to the download sheet. Each finished file marks its row as downloaded by file name,
     * and the end of the whole batch shows a toast; cancelling changes nothing.
     */
    val downloadSheetListener = object : DownloadSheetListener {
        override fun onCompleted(fileName: String) {
            adapter.remarkDownloaded(fileName)
        }

        override fun onCompletedAll() {
            view?.showToast(R.string.download__completed_download)
        }

        override fun onCanceled() {

        }
    }

    /**
     * Per-second timer that adds to pendingPlayTime while videoPlaying is true; created by
     * playProgram and disposed by releasePlayer.
     */
    private var playTimeSubscription: Disposable? = null
    /**
     * Countdown between clips; disposed and replaced each time a new countdown starts.
     */
    private var delaySubscription: Disposable? = null
    private var program: Program? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * True after pauseBgm paused playing music, so startBgm can resume with start() instead of
     * reloading the file.
     */
    private var bgmPaused = false
    /**
     * Set when a transient focus loss paused music that was playing, so a later focus gain resumes
     * it.
     */
    private var bgmPausedByTransient = false
    /**
     * Set when the focus request got a delayed grant, so the later AUDIOFOCUS_GAIN starts the
     * music.
     */
    private var bgmPausedByFocus = false
    private val bgmPlayer = MediaPlayer()
    /**
     * True once startBgm has asked the music player to prepare a file; it is set right after
     * prepareAsync, not when preparation ends. changeBgm clears it to force a reload.
     */
    private var bgmPrepared = false
    /**
     * Preview plays one clicked clip at a time and starts no music, no countdown and no
     * end-of-program callback.
     */
    private var preview = false
    private var currentItem : PlayItem? = null
    /**
     * Where playback restarts when switchPlayer has no previous player. updateStartPosition saves
     * it from the local player, setStartPosition sets it from outside, and clearStartPosition
     * unsets it.
     */
    var startWindow : Int = 0
        private set
    /**
     * Queue index last seen ready and playing; switchPlayer prefers it over the old player's own
     * index.
     */
    private var currentMediaIndex : Int = C.INDEX_UNSET
    var startPositionMs : Long = 0
        private set
    /**
     * Seconds added up by accumulatePlayTime over this presenter's life.
     */
    var totalRunTime : Int = 0
        private set
    private var exoPlayer: ExoPlayer? = null
    private var castPlayer: CastPlayer? = null
    /**
     * Either exoPlayer or castPlayer. Only switchPlayer sets it to a player, and releasePlayer
     * clears it.
     */
    private var currentPlayer: Player? = null
    private var videoPlaying = false
    /**
     * Seconds counted since the last accumulatePlayTime.
     */
    private var pendingPlayTime = 0
    /**
     * True while the cast queue must be built from remote URLs before it can seek. It is set when
     * switching to cast or when a timeline becomes empty.
     */
    private var queueNeedsReset = false
    /**
     * True while a between-clips countdown runs, so pauseVideo leaves the music playing.
     */
    private var countingDelay = false
    /**
     * Last built local source; switchPlayer gives it back to ExoPlayer when playback returns from
     * cast.
     */
    private var mediaSource: MediaSource? = null
    /**
     * Monitor held while the focus pause flags are written.
     */
    private val lock = Unit
    /**
     * Main-looper handler, so focus changes arrive on the main thread on API 26 and later.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val audioManager by lazy({ activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager })
    private val storage : StorageReference by lazy { FirebaseStorage.getInstance().reference }
    private val dataSourceFactory = DefaultDataSource.Factory(activity)

    private val onCompletionListener = MediaPlayer.OnCompletionListener { mediaPlayer -> onBgmCompletion(mediaPlayer) }

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChange(focusChange) }

    private val bgmErrorListener = MediaPlayer.OnErrorListener { mp, what, extra -> onBgmError(mp, what, extra) }

    /**
     * One listener is shared by both players, so events from either update the same state. Only
     * one of them plays at a time, because switchPlayer stops the other.
     */
    private val playerListener = object : Player.Listener {
        // Holds playback for the transit delay and counts down once a second. Setting
        // playWhenReady to false reports a ready-but-paused state that reaches pauseVideo, so
        // countingDelay is set first to keep the music going. Example: a delay of 3 shows 3 at
        // once, then 2, 1 and 0 on the ticks, and resumes after the third tick.
        private fun startDelayCountdown() {
            countingDelay = true

            disposeDelay()

            currentPlayer?.playWhenReady = false

            val delay = getTransitDelay()
            this@PlayPresenter.view?.showDelayCount(delay)

            delaySubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .take(delay.toLong()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { resumeAfterDelay() }
                    .subscribe {
                        HLog.d("skinny-", klass, "delay count $it")
                        this@PlayPresenter.view?.showDelayCount(delay - (it + 1).toInt())
                    }
        }

        // Restarts playback, hides the player's controller and sends -1 to showDelayCount in place
        // of a count.
        private fun resumeAfterDelay() {
            countingDelay = false

            currentPlayer?.playWhenReady = true

            localPlayerView.hideController()
            this@PlayPresenter.view?.showDelayCount(-1)
        }

        private fun disposeDelay() {
            delaySubscription?.dispose()
            delaySubscription = null
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            HLog.d("skinny-", klass, "onLoadingChanged $isLoading")
        }

        // Only a behind-live-window error is handled; other errors are only logged. For that error
        // the saved position is cleared. Outside preview, the players are then torn down and
        // rebuilt from the adapter's rows, so switchPlayer skips the seek and the new player
        // starts at its default position.
        override fun onPlayerError(error: PlaybackException) {
            HLog.e("skinny-", klass, error.localizedMessage)
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                clearStartPosition()

                if (!preview) {
                    releasePlayer()
                    // releasePlayer saved the position again and dropped the media source.
                    clearStartPosition()
                    buildMediaSources(adapter.playItems)
                    initPlayers()
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val s = when (playbackState) {
                Player.STATE_IDLE -> "idle"
                Player.STATE_BUFFERING -> "buffering"
                Player.STATE_READY -> "ready"
                Player.STATE_ENDED -> "ended"
                else -> "???? $playbackState"
            }

            HLog.d("skinny-", klass, "onPlayerStateChanged playWhenReady=$playWhenReady  playbackState=$s")

            // Ready with playWhenReady counts as playing, and ready without it counts as paused.
            // This is also how the countdown's pause and resume reach onVideoPlayed and
            // pauseVideo. Ended means the last queued clip has finished.
            when (playbackState) {
                Player.STATE_READY -> {
                    if (playWhenReady) {   // 재생
                        currentMediaIndex = currentPlayer?.currentMediaItemIndex ?: C.INDEX_UNSET
                        // Preview queues one clip, so its index is no row: playClip marks that row.
                        if (!preview) adapter.updateNowIndicator(currentMediaIndex)
                        onVideoPlayed()
                    } else {               // 일시 정지
                        pauseVideo()
                    }
                }
                Player.STATE_ENDED -> {   // 재생 완료, 모두
                    if (!preview) {
                        this@PlayPresenter.view?.allClipsPlayed()
                    }
                }
            }
        }

        // Only automatic moves to the next clip matter. The seconds counted for the clip just
        // finished are written out, then a countdown starts if the delay is positive. Seeks and
        // skips from a row click never start a countdown.
        override fun onPositionDiscontinuity(@Player.DiscontinuityReason reason: Int) {
            val s = when (reason) {
                Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "DISCONTINUITY_REASON_AUTO_TRANSITION"
                Player.DISCONTINUITY_REASON_SEEK            -> "DISCONTINUITY_REASON_SEEK"
                Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "DISCONTINUITY_REASON_SEEK_ADJUSTMENT"
                Player.DISCONTINUITY_REASON_SKIP            -> "DISCONTINUITY_REASON_SKIP"
                Player.DISCONTINUITY_REASON_REMOVE          -> "DISCONTINUITY_REASON_REMOVE"
                Player.DISCONTINUITY_REASON_INTERNAL        -> "DISCONTINUITY_REASON_INTERNAL"
                else                                        -> "?????? $reason"
            }

            HLog.i("skinny-", klass, "onPositionDiscontinuity reason=$s")


            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION
                    && !preview   // 미리보기 상태는 카운트다운 없음.
            ) {
                accumulatePlayTime()

                val index = currentPlayer?.currentMediaItemIndex
                val delay = getTransitDelay()

                // Exclude a transition of first item.
                if (delay > 0 && (index == null || index != 0)) {
                    startDelayCountdown()
                }
            }
        }

        // An empty timeline means the player lost its queue, so the next setCurrentItem rebuilds
        // it instead of seeking.
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (timeline.isEmpty) {
                queueNeedsReset = true
            }
        }
    }

    /**
     * Runs once all of the program's files are on the device. The play event is logged only for
     * the first program or a different pid, so reloading the same program does not log it twice.
     * It then loads the heart mark and owner info, fills the rows, builds the local sources and
     * finally the players; the rows must exist before any cast queue is built from them.
     */
    private fun playProgram(program: Program) {
        if (this.program != null) {
            if (this.program!!.pid != program.pid) {
                AnalyticsLogger.getInstance().videoPlayed(program.title, program.clipIdList.size, program.runningTime)
            }
        } else {
            AnalyticsLogger.getInstance().videoPlayed(program.title, program.clipIdList.size, program.runningTime)
        }

       this.program = program

        this.bgmPaused = false

        // Without this, a second call would leave two timers adding to pendingPlayTime.
        playTimeSubscription?.dispose()
        playTimeSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .filter({ videoPlaying })
                // Counted on the main thread, where accumulatePlayTime and releasePlayer reset it.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pendingPlayTime += 1 })

        updateHeartState(program.pid)

        // A missing profile with no error does nothing; an error is only printed.
        user.findUser(program.userId, object : ResultCallback<UserProfile?> {
            override fun onResult(t: UserProfile?, e: Throwable?) {
                t?.let { view?.updateUserInfo(t)} ?: e?.let { println(e) }
            }
        })

        // A PlayItem's position is the clip's index in the program. It later serves as the queue
        // index and as the sort key for the cast queue.
        val playItems = repository.getClips(program.clipIdList)
                .mapIndexed { index, it ->
                    PlayItem(index, it)
                }

        adapter.setClips(playItems)

        buildMediaSources(playItems)

        initPlayers()

        view?.hideProgressMsg()
        view?.updateProgramInfo(program)
    }

    /**
     * Clips with no local file are left out by mapNotNull. One clip becomes a plain source; any
     * other count, including none, becomes a concatenating source holding them in row order. The
     * result is stored in mediaSource for playClip and switchPlayer to set on ExoPlayer.
     */
    private fun buildMediaSources(playItems: List<PlayItem>) {
        mediaSource = playItems.mapNotNull {
            getClipUri(it)
        }.map {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(it))
        }.let {

            if (it.size == 1) it[0]
            else ConcatenatingMediaSource().apply {
                it.forEach { addMediaSource(it) }
            }
        }
    }

    /**
     * Asks Firebase Storage for a download URL of the clip's file and wraps it as an MP4 media
     * item. The item carries the clip title, the program title (or the app name when no program is
     * loaded, as in preview) and the artwork. The callback gets the item with its row position, or
     * null on failure or cancel.
     */
    private fun fetchMediaItem(item: PlayItem, artworkUri: Uri?, resultCallback: (MediaItemWithIndex?) -> Unit) {
        storage.child(item.downloadFile().path).downloadUrl
                .addOnSuccessListener {
                    HLog.d("skinny-", klass, "firebase uri : $${it}")

                    val metadata = MediaMetadata.Builder()
                            .setTitle(activity.getString(item.clip.titleResId))
                            .setSubtitle(program?.title ?: activity.getString(com.melraro.and.R.string.app_name))
                            .setArtworkUri(artworkUri)
                            .build()

                    val mediaItem = MediaItem.Builder()
                            .setUri(it)
                            .setMimeType(MimeTypes.VIDEO_MP4)
                            .setMediaMetadata(metadata)
                            .build()

                    resultCallback.invoke(MediaItemWithIndex(mediaItem, item.position))
                }.addOnCanceledListener {
                    resultCallback.invoke(null)
                }.addOnFailureListener {
                    resultCallback.invoke(null)
                }
    }

    /**
     * Same lookup for the thumbnail. A failure gives null, so the item is still built, only
     * without artwork.
     */
    private fun fetchThumbnailUri(item: PlayItem, resultCallback: (Uri?) -> Unit) {
        storage.child(item.thumbnailPath).downloadUrl
                .addOnSuccessListener {
                    resultCallback.invoke(it)
                }.addOnFailureListener {
                    resultCallback.invoke(null)
                }.addOnCanceledListener {
                    resultCallback.invoke(null)
                }
    }

    /**
     * Reads the heart state off the main thread and shows it on the main thread; the subscription
     * is held in disposables.
     */
    private fun updateHeartState(programId : Long) {
        Single.fromCallable({ repository.isMyHeartProgram(programId) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    view?.setMyHeartMark(state)
                }).addTo(disposables)
    }

    /**
     * After a music file downloads, retries the music saved in preferences. A null name means
     * nothing was downloaded.
     */
    fun remarkBgmDownloaded(fileName: String?) {
        if (fileName == null) {
            return
        }

        changeBgm(preference.bgmId)
    }

    /**
     * Clearing bgmPrepared makes tryPlayBgm ask for focus and load the new file instead of
     * resuming the old one. For any other choice, tryPlayBgm saves the preference only if the file
     * is already on the device. A choice that is not downloaded therefore neither changes the
     * saved music nor stops what is playing.
     */
    fun changeBgm(bgmId: Int) {
        this.bgmPrepared = false
        // No music has no file to play: the choice is kept and the music playing stops.
        if (bgmId == Bgm.MUTE) {
            preference.bgmId = bgmId
            pauseBgm()
        }

        tryPlayBgm(bgmId)
    }

    /**
     * Does nothing unless the music resolves to a file already on the device. With a prepared
     * player it goes straight to startBgm; otherwise it asks for focus first. A granted request
     * starts music at once. A delayed grant (API 26+) only sets bgmPausedByFocus, so
     * onAudioFocusChange starts the music on gain. A failed request leaves music off.
     */
    private fun tryPlayBgm(bgmId: Int) {
        HLog.d("skinny-", klass, "tryPlayBgm")
        val path = Bgm.getResolvedPath(activity, bgmId)
        if (path != null) {
            resourceManager.getFilePath(path)?.let {
                HLog.d("skinny-", klass, "found downloaded bgm file")

                preference.bgmId = bgmId

                if (bgmPrepared) {
                    startBgm()
                    return
                }

                val focusState = requestAudioFocus()
                bgmPrepared = false
                synchronized(lock) {
                    when (focusState) {
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                            bgmPausedByFocus = false

                            startBgm()
                        }
                        AudioManager.AUDIOFOCUS_REQUEST_FAILED -> bgmPausedByFocus = false
                        AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> // 포커스가 사용 가능해지면 알려주기를 요청하고 뒤에 전달된 기능을 사용한다.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                bgmPausedByFocus = true
                            }
                    }
                }
            }
        }
    }

    /**
     * Builds one download entry per clip by pairing each id with the file name at the same index,
     * so both lists must have the same length. Outside preview the music files for the saved
     * choice are added. The callback runs only when nothing is missing; otherwise the view is
     * asked to download the missing files and the callback is not kept.
     */
    private fun checkDownloads(allClipIds: List<String>, allClipFiles: List<String>, callback: Runnable) {
        val files = allClipFiles
                .mapIndexed { index, name ->
                    DownloadFile(allClipIds[index], name, "clips", resourceManager.getFileSize(allClipIds[index]))
                }
                .toMutableList()

        if (!preview) {
            files.addAll(preference.bgmId.let {
                Bgm.getFileNames(activity, it)
            }.map {
                DownloadFile(it, it, "bgms", resourceManager.getFileSize(it))
            })
        }

        resourceManager.checkToDownload(files, { nonExistFiles ->
            if (nonExistFiles.isEmpty()) {
                callback.run()
            } else {
                view?.startDownload(nonExistFiles)
            }
        })
    }

    /**
     * Local file URI for a clip, or null when its file is not on the device. It is used both to
     * build sources and to refuse playing a missing clip.
     */
    private fun getClipUri(item: PlayItem): Uri? {
        return resourceManager.getFilePath(item.clip.filePath)?.let { filePath ->
            Uri.fromFile(File(filePath))
        }
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in states such as released, and that case
     * counts as not playing.
     */
    private fun isBgmPlaying() : Boolean {
        return try {
            bgmPlayer.isPlaying
        } catch (e : IllegalStateException) {
            false
        }
    }

    /**
     * Moves the current player to a queue index and position. When the cast queue needs
     * rebuilding, it loads the queue instead. With a program, every row is fetched in parallel,
     * and the results are passed to setMediaItems starting at index and positionMs. Without a
     * program (preview), only currentItem is sent. Any fetch failure shows a toast and returns to
     * the local player. playWhenReady is applied only on the seek path.
     */
    private fun setCurrentItem(index: Int, positionMs: Long, playWhenReady: Boolean) {
        HLog.d("skinny-", klass, "setCurrentItem $index ms: $positionMs  playWhenReady: $playWhenReady")
        if (queueNeedsReset) {
            // transfer of queue to castPlayer.

            if (program != null) { // todo : replace this to more effective way
                val allMediaItems = Observable.fromIterable(adapter.playItems)
                        .flatMap {
                            createItemObservable(it)
                        }.toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            queueNeedsReset = false
                            // flatMap does not keep order, so sorting by position restores program
                            // order. For example, results arriving as rows 2, 0, 1 become 0, 1, 2,
                            // so index still points at the right clip.
                            val sortedMediaItems = if (it.size > 1) {
                                it.sortedBy(MediaItemWithIndex::position)
                            } else {
                                it
                            }.map {
                                it.item
                            }

                            castPlayer?.setMediaItems(sortedMediaItems, index, positionMs)
                        }, {
                            queueNeedsReset = false
                            view?.showToast(R.string.failed_get_uri_from_firebase_storage)

                            switchPlayer(exoPlayer)
                        })
                allMediaItems.addTo(disposables)
            } else {
                currentItem?.let {
                    val subscription = createItemObservable(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                castPlayer?.setMediaItem(it.item, positionMs)
                            }, {
                                queueNeedsReset = false
                                view?.showToast(R.string.failed_get_uri_from_firebase_storage)

                                switchPlayer(exoPlayer)
                            })
                    subscription.addTo(disposables)
                }
            }
        } else {
            currentPlayer?.seekTo(index, positionMs)
            currentPlayer?.playWhenReady = playWhenReady
        }
    }

    /**
     * Chains the two Storage lookups: the thumbnail first, then the clip URL with that thumbnail.
     * It emits one item, or an error when the clip URL fails.
     */
    private fun createItemObservable(item: PlayItem): Observable<MediaItemWithIndex> {
        return Observable.create { emitter ->
            fetchThumbnailUri(item) {
                fetchMediaItem(item, it) {
                    if (it != null) {
                        emitter.onNext(it)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("Failed to get uri from storage."))
                    }
                }
            }
        }
    }

    /**
     * Saves only the local player's index and position, raising a negative position to 0. Nothing
     * happens while no local player exists.
     */
    fun updateStartPosition() {
        exoPlayer?.let {
            startWindow = it.currentMediaItemIndex
            startPositionMs = Math.max(0, it.getCurrentPosition())
        }
    }

    /**
     * Hands the seconds counted since the last call to the repository and adds them to
     * totalRunTime. The counter is then zeroed so no second is written twice.
     */
    private fun accumulatePlayTime() {
        repository.increaseMyPlayTime(pendingPlayTime, null)
        totalRunTime += pendingPlayTime
        pendingPlayTime = 0
    }

    /**
     * Frees the music player before the base class cleanup. bgmPlayer is never rebuilt, so no
     * music can play afterwards.
     */
    override fun terminate() {
        bgmPlayer.release()
        bgmPlayer.setOnCompletionListener(null)
        super.terminate()
    }

    /**
     * Does nothing without a signed-in user and a loaded program. The current state is read and
     * its opposite written in one background step. Then the new state is shown, and the program
     * gains 2 points when hearted or loses 2 when unhearted.
     */
    fun toggleHeartMark() {
        val repo = repository
        val usr = user

        if (usr != null) {
            val me = usr.me()
            if (me != null) {
                val meId = me.userId

                program?.let { program ->
                    Single.fromCallable {
                        val isMy = repo.isMyHeartProgram(program.pid)

                        HLog.d("skinny-", klass, "toggleHeartMark to ${!isMy}")

                        repo.setMyHeartProgram(meId, program.pid, !isMy)

                        !isMy
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { heart ->
                                view?.setMyHeartMark(heart)

                                if (heart) {
                                    repo.addPoint(program.pid, 2)
                                } else {
                                    repo.removePoint(program.pid, 2)
                                }
                            }.addTo(disposables)
                }
            }
        }
    }

    /**
     * A row whose file is not on the device starts a single download for preview instead of
     * playing.
     */
    private fun onClickPlayItem(item: PlayItem) {
        if (!item.isExist) {
            view?.startDownloadForPreview(item.downloadFile())
        } else {
            playClip(item)
        }
    }

    /**
     * Seconds to hold between clips. It is read from preferences each time, so a changed setting
     * applies to the next transition.
     */
    private fun getTransitDelay(): Int {
        return preference.transitDelayTime
    }

    /**
     * Only the local player's volume changes; on the cast player this does nothing.
     */
    fun muteVoice(mute: Boolean) {
        (currentPlayer as? ExoPlayer)?.setVolume(if (mute) 0f else 1f)
    }

    /**
     * The completion listener is set here, so music loops or advances only after initialize.
     */
    override fun initialize() {
        super.initialize()

        bgmPlayer.setOnCompletionListener(onCompletionListener)
    }

    private fun setPreviewMode(mode: Boolean) {
        this.preview = mode
        adapter.isPreview = mode
    }

    /**
     * A clip without a local file is refused with a toast. In preview, the queue is replaced by
     * this one clip: locally from the file, or on cast from its Storage URL started at 0.
     * onVideoPlayed runs at once instead of waiting for the player, and it skips music in preview.
     * Outside preview the whole program is already queued, so a click only seeks to the start of
     * that row's position, and only when it is a valid row index.
     */
    private fun playClip(item: PlayItem) {
        if (getClipUri(item) == null) {
            view?.showToast(R.string.can_not_find_clip)
            return
        }

        currentItem = item

        if (preview) {
            clearStartPosition()

            buildMediaSources(listOf(item))

            if (currentPlayer is ExoPlayer) {
                // The URI check above passed, so exactly one source was built and mediaSource is
                // not null.
                exoPlayer?.setMediaSource(mediaSource!!)
                exoPlayer?.prepare()
            } else {
                val subscription = createItemObservable(item)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            castPlayer?.setMediaItem(it.item, 0)
                            castPlayer?.playWhenReady = true
                        }, {
                            view?.showToast(R.string.failed_get_uri_from_firebase_storage)
                        })
                subscription.addTo(disposables)
            }
            onVideoPlayed()
            adapter.updateNowIndicatorByItemId(item.identity)
        } else {
            val playItems = adapter.playItems
            val position = item.position
            HLog.d("skinny-", klass, "clicked at $position")

            if (position >= 0 && position < playItems.size) {
                currentPlayer?.let {
                    it.seekTo(position, 0)
                }
            }
        }
    }

    /**
     * Music and focus are released only while playing locally. The seconds counted so far go into
     * the play time, so leaving counts the clip being played too.
     */
    fun stop() {
        HLog.d("skinny-", klass, "stop()")
        accumulatePlayTime()

        if (currentPlayer == exoPlayer) {
            releaseAudioFocus()
        }
    }

    /**
     * During a countdown the music keeps playing through the gap between clips. Music that is not
     * playing (none loaded, still preparing or stopped) is left alone, as pause() throws there.
     */
    private fun pauseVideo() {
        HLog.d("skinny-", klass, "pausedVideo")
        videoPlaying = false

        synchronized(lock) { bgmPausedByTransient = false }

        if(!countingDelay) {
            pauseBgm()
        }
    }

    /**
     * Marks the video as playing so the timer counts seconds. Music starts only outside preview
     * and only when it is not already playing, so repeated ready events don't reload the track.
     */
    private fun onVideoPlayed() {
        HLog.d("skinny-", klass, "playedVideo")
        videoPlaying = true

        val bgmId = preference.bgmId

        if (!preview && !isBgmPlaying()) {
            tryPlayBgm(bgmId)
        }
    }

    /**
     * Resumes paused music when the file is still loaded. Otherwise it resets the player and
     * prepares the saved music file asynchronously, and onBgmPrepared starts it. A file that is
     * not on the device is sent to the view for download instead, using the first file name listed
     * for the choice.
     */
    private fun startBgm() {
        if (bgmPaused && bgmPrepared) {
            bgmPlayer.start()
            bgmPaused = false
            return
        }

        val bgmId = preference.bgmId
        Bgm.getResolvedPath(activity, bgmId)?.let { bgmPath ->

            val fileName = resourceManager.getFilePath(bgmPath)
            if (fileName != null) {
                bgmPaused = false

                bgmPlayer.reset()
                bgmPlayer.setDataSource(fileName)
                bgmPlayer.setOnErrorListener(bgmErrorListener)
                bgmPlayer.setOnPreparedListener(::onBgmPrepared)
                bgmPlayer.prepareAsync()

                // Set before preparation finishes, so later tryPlayBgm calls skip the focus
                // request and go straight to startBgm.
                bgmPrepared = true
            } else {
                HLog.d("skinny-", klass, "\uc5c5\ub139.. " + bgmPath)

                val name = Bgm.getFileNames(activity, bgmId).first()
                val files = DownloadFile(name, name, "bgms", resourceManager.getFileSize(name))

                view?.startDownloadBgmFile(files)
            }
        }
    }

    /**
     * Applies the saved volume from its 0 to 100 scale to both channels, then starts. For example,
     * 40 becomes 0.4.
     */
    private fun onBgmPrepared(mp: MediaPlayer) {
        val volume = preference.bgmVolume.toVolume()
        bgmPlayer.setVolume(volume, volume)
        bgmPlayer.start()
    }

    /**
     * Only logs the error, naming known codes and leaving others blank. Returning true marks the
     * error as handled, so MediaPlayer does not also call the completion listener.
     */
    private fun onBgmError(mp: MediaPlayer?, what : Int, extra : Int) : Boolean {
        val errorWhat = when (what) {
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> "MEDIA_ERROR_UNKNOWN"
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "MEDIA_ERROR_SERVER_DIED"
            else -> ""
        }

        val errorExtra = when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> "MEDIA_ERROR_IO"
            MediaPlayer.MEDIA_ERROR_MALFORMED -> "MEDIA_ERROR_MALFORMED"
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "MEDIA_ERROR_UNSUPPORTED"
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "MEDIA_ERROR_TIMED_OUT"
            else -> ""
        }

        HLog.e("skinny-", klass, "onErrorBgm  $errorWhat / $errorExtra")
        return true
    }

    /**
     * Pausing only a playing player keeps pause() out of the states where it throws. bgmPaused
     * then tells startBgm that start() may resume.
     */
    private fun pauseBgm() {
        if (isBgmPlaying()) {
            bgmPlayer.pause()
            bgmPaused = true
        }
    }

    /**
     * For random music, the next track goes through tryPlayBgm. bgmPrepared is still true and
     * bgmPaused is false, so startBgm reloads with whatever file RANDOM resolves to now. Any other
     * choice loops the same file from the start.
     */
    private fun onBgmCompletion(mp: MediaPlayer) {
        HLog.i("skinny-", klass, "-- end BGM")
        if (preference.bgmId == Bgm.RANDOM) {
            tryPlayBgm(Bgm.RANDOM)
        } else {
            HLog.i("skinny-", klass, "-- replay BGM")
            bgmPlayer.seekTo(0)
            bgmPlayer.start()
        }
    }

    /**
     * A permanent loss pauses music with no resume. A transient loss or duck pauses it and records
     * whether it was playing, so only music this pause stopped comes back. A gain resumes when
     * that record or a delayed grant is pending, and it clears both first, so a second gain does
     * nothing.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                synchronized(lock) {
                    bgmPausedByTransient = false
                    bgmPausedByFocus = false
                }
                pauseBgm()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                HLog.d("skinny-", klass, "AUDIOFOCUS_LOSS_TRANSIENT or AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                synchronized(lock) {
                    bgmPausedByTransient = isBgmPlaying()
                    bgmPausedByFocus = false
                }
                pauseBgm()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                HLog.d("skinny-", klass, "AUDIOFOCUS_GAIN")
                if (bgmPausedByFocus || bgmPausedByTransient) {
                    synchronized(lock) {
                        bgmPausedByFocus = false
                        bgmPausedByTransient = false
                    }
                    startBgm()
                }
            }
        }
    }

    /**
     * Asks for lasting media focus and returns the AudioManager result code that tryPlayBgm
     * switches on. On API 26 and later, the request accepts a delayed grant, pauses rather than
     * ducks, and delivers changes through the main-looper handler; it is kept so releaseAudioFocus
     * can abandon it. Older versions put the attributes on the music player and use the
     * stream-based request.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun requestAudioFocus() : Int {
        val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(audioFocusListener,
                            handler)
                    .build()
            return audioManager.requestAudioFocus(audioFocusRequest!!)
        } else {
            bgmPlayer.setAudioAttributes(playbackAttributes)
            return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * Clears every pause flag, so no later focus event restarts music. It also clears bgmPaused,
     * so the next startBgm reloads the file instead of calling start() on the reset player.
     */
    private fun releaseAudioFocus() {
        synchronized(lock) {
            bgmPausedByFocus = false
            bgmPausedByTransient = false
        }

        this.bgmPaused = false

        // reset also drops music still preparing, which onBgmPrepared would start after this.
        bgmPlayer.reset()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    /**
     * Saved for later preparations, and applied now only when music is playing.
     */
    fun changeBgmVolume(volume: Int) {
        this.preference.bgmVolume = volume
        if (isBgmPlaying()) {
            val bgmVolume = volume.toVolume()
            bgmPlayer.setVolume(bgmVolume, bgmVolume)
        }
    }

    /**
     * Meant for use before the players are built, because switchPlayer reads these values only
     * when it has no previous player.
     */
    fun setStartPosition(window: Int, positionMs: Long) {
        this.startWindow = window
        this.startPositionMs = positionMs
    }

    private fun Int.toVolume(): Float {
        return this / 100.0f
    }

    /**
     * Moves playback to newPlayer; null or the current player does nothing. From a previous player
     * it takes the position, play state and index, unless that player ended, in which case nothing
     * is restored. If the old index differs from currentMediaIndex, the last index seen playing
     * wins and its position is dropped: index 3 with currentMediaIndex 2 gives index 2 at its
     * default position. The old player is then stopped and emptied.
     */
    private fun switchPlayer(newPlayer: Player?) : Unit {
        if (newPlayer == null || currentPlayer == newPlayer) return
        val prevMediaSource = mediaSource
        val playbackState: Int
        val playWhenReady: Boolean
        var windowIndex: Int
        var positionMs: Long

        if (newPlayer == exoPlayer) {
            localPlayerView.visibility = View.VISIBLE
            view?.onCastPlayingChanged(false)
        } else {
            localPlayerView.visibility = View.GONE
            view?.onCastPlayingChanged(true)
        }

        val previousPlayer: Player? = currentPlayer
        if (previousPlayer != null) {
            // Save state from the existing player.
            playbackState = previousPlayer.playbackState
            if (playbackState != Player.STATE_ENDED) {
                positionMs = previousPlayer.currentPosition
                playWhenReady = previousPlayer.playWhenReady
                windowIndex = previousPlayer.currentMediaItemIndex
                if (windowIndex != currentMediaIndex) {
                    positionMs = C.TIME_UNSET
                    windowIndex = currentMediaIndex
                }
            } else {
                windowIndex = C.INDEX_UNSET
                positionMs = C.TIME_UNSET
                playWhenReady = false
            }

            previousPlayer.stop()
            previousPlayer.clearMediaItems()
        } else {
            positionMs = startPositionMs
            windowIndex = startWindow
            playWhenReady = !preview
        }
        // Media queue management.
        currentPlayer = newPlayer
        // Cast needs its queue built from remote URLs, so setCurrentItem loads the queue instead
        // of seeking; the local player gets the saved source back below.
        queueNeedsReset = newPlayer == castPlayer

        if (currentPlayer == exoPlayer) {
            HLog.d("skinny-", klass, "엑소 플레이어로 변경")

            if (prevMediaSource != null) {
                exoPlayer?.setMediaSource(prevMediaSource)
                exoPlayer?.prepare()
            }
        } else {
            HLog.d("skinny-", klass, "Cast 플레이어로 변경")
            // Start the expanded controls activity.
            val intent = Intent(activity, ExpandedControlsActivity::class.java)
            activity.startActivity(intent)
        }
        // Playback state management.
        if (windowIndex != C.INDEX_UNSET) {
            setCurrentItem(windowIndex, positionMs, playWhenReady)
        }
    }

    /**
     * Runs when a cast session starts; without a cast player nothing happens.
     */
    override fun onCastSessionAvailable() {
        HLog.i("skinny-", klass, "onCastSessionAvailable")

        castPlayer?.let {
            switchPlayer(it)
            AnalyticsLogger.getInstance().castPlayed()
        }
    }

    /**
     * Returns to the local player, unless that player has already been released.
     */
    override fun onCastSessionUnavailable() {
        HLog.i("skinny-", klass, "onCastSessionUnavailable")
        if (exoPlayer == null) {
            return
        }
        switchPlayer(exoPlayer)
    }

    /**
     * Builds each player only once and keeps it until releasePlayer drops it, then attaches the
     * local one to the view. The cast player is made only when a CastContext was given. It then
     * picks cast when a session already exists, and the local player otherwise, and lets
     * switchPlayer load the queue.
     */
    private fun initPlayers() {
        val trackSelector = DefaultTrackSelector(activity)
        val renderFactory = DefaultRenderersFactory(activity)
        if (exoPlayer == null) {
            exoPlayer = ExoPlayer.Builder(activity, renderFactory)
                    .setTrackSelector(trackSelector)
                    .build()
                    .apply {
                        addListener(playerListener)
                        playWhenReady = true
                    }
        }
        localPlayerView.player = exoPlayer
        localPlayerView.requestFocus()

        if (castContext != null) {
            if (castPlayer == null) {
                castPlayer = CastPlayer(castContext).apply {
                    addListener(playerListener)
                    setSessionAvailabilityListener(this@PlayPresenter)
                }
            }
        }

        // The comparison is never null, so let always runs, and exoPlayer, built above, is the
        // fallback.
        var playerToUse = (castPlayer?.isCastSessionAvailable == true)?.let { isCastAvailable ->
            if (isCastAvailable) {
                castPlayer!!
            } else {
                exoPlayer!!
            }
        }

        switchPlayer(playerToUse)
    }

    /**
     * Loads a program and plays it once every clip and the saved music file are on the device;
     * when files are missing, the view gets the download list instead. A failed lookup is reported
     * to Crashlytics when an error is present, and it is shown as a toast.
     */
    fun start(programId: Long) {
        HLog.i("skinny-", klass, "start (${programId})")

        setPreviewMode(false)

        view?.showProgressMsg()

        repository.getProgram(programId, object : ResultCallback<Program> {
            override fun onResult(data: Program?, e: Throwable?) {
                if (data != null) {
                    val allClipIds = data.clipIdList
                    // Ids map one to one to file names in the same order, which checkDownloads
                    // relies on.
                    val allClipFiles = allClipIds.map {
                        Clip.getFileName(it)
                    }

                    checkDownloads(allClipIds, allClipFiles, Runnable {
                        // These files are already downloaded.
                        view?.allFilesChecked()
                        playProgram(data)
                    })
                } else {
                    e?.let {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    view?.showToast(R.string.can_not_find_program_to_play)
                }
            }
        })
    }

    /**
     * Lists every clip and marks a row as present when its file name is not among the absent ones,
     * then builds the players with no sources. Playback begins only when a row is clicked. Unlike
     * start, missing files don't block it.
     */
    fun startPreview() {
        setPreviewMode(true)

        val allClips = repository.getAllClips()
        HLog.d("skinny-", klass, "allClips=" + allClips.size)

        val inputs = allClips.map { clip ->
            DownloadFile(clip.id, clip.fileName, "clips", resourceManager.getFileSize(clip.id))
        }

        resourceManager.checkToDownload(inputs, { absentFiles ->
            HLog.d("skinny-", klass, "absent files = " + absentFiles.size)
            val names = absentFiles.map { it.name }

            adapter.setClips(allClips.mapIndexed { index, _clip ->
                PlayItem(index, _clip).apply {
                    isExist = !names.contains(_clip.fileName)
                }
            })
            adapter.showDescription = true

            view?.allFilesChecked()

            initPlayers()
        })
    }

    /**
     * Unset values make the next switchPlayer without a previous player skip the seek.
     */
    fun clearStartPosition() {
        startWindow = C.INDEX_UNSET
        startPositionMs = C.TIME_UNSET
    }

    /**
     * Saves the local position before releasing, because updateStartPosition reads it from the
     * player. Both players and the source are dropped, so initPlayers builds fresh ones. Uncounted
     * seconds are discarded rather than written, and the play-time timer stops; only playProgram
     * starts it again.
     */
    fun releasePlayer() {
        updateStartPosition()

        castPlayer?.let {
            it.removeListener(playerListener)
            it.setSessionAvailabilityListener(null)
            it.release()
        }
        // Dropped like exoPlayer, so initPlayers builds a new one with its listeners.
        castPlayer = null
        localPlayerView.player = null
        exoPlayer?.let {
            it.removeListener(playerListener)
            it.release()
        }
        exoPlayer = null
        currentPlayer = null

        mediaSource = null

        playTimeSubscription?.dispose()
        pendingPlayTime = 0
    }

    /**
     * Key events go to the local player view only while the local player is in use; otherwise they
     * are reported as unhandled.
     */
    fun dispatchKeyEvent(ev: KeyEvent?): Boolean {
        return if (ev != null && currentPlayer == exoPlayer) {
            localPlayerView.dispatchKeyEvent(ev)
        } else {
            false
        }
    }
}
