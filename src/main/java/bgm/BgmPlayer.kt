/*
 * Plays one background-music track chosen by id, but only once its files are downloaded and
 * Android has granted audio focus. selectAndPlay or start leads to playBgm, which requests focus
 * and, once granted, calls startPlayback. startPlayback loads the resolved file with prepareAsync;
 * onPrepared and then onSeekComplete set the volume, seek and start it. System focus changes
 * arrive in onAudioFocusChange, which pauses or resumes through the focusDelayed, resumeOnFocus
 * and pausedByFocus flags. stop resets the player and abandons focus, and terminate releases it.
 */
package bgm

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.base.BasePresenter
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog

class BgmPlayer(view: BgmView, exceptionHandler: BaseExceptionHandler,
                private val audioManager: AudioManager)
    : BasePresenter<BgmView>(view, exceptionHandler)
{
  companion object
  {
    private const val TAG = "skinny-"
  }

  /**
   * Kept from the last API 26+ request so that stop can abandon that same request.
   */
  private var focusRequest: AudioFocusRequest? = null
  /**
   * Set when the system defers focus; a later AUDIOFOCUS_GAIN then starts playback.
   */
  private var focusDelayed = false
  /**
   * Set on a transient loss only if the track was playing, so the next gain resumes it.
   */
  private var resumeOnFocus = false
  private var pausedByFocus = false // pause() for BGM
  private val focusLock = Unit
  /**
   * On API 26+ focus callbacks are delivered on the main thread through this handler.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  private val mediaPlayer = MediaPlayer()
  /**
   * Starts from the saved preference, and selectAndPlay updates both. startPlayback reads this
   * field, not playBgm's argument.
   */
  private var bgmId = preference.bgmId

  private fun playBgm(bgmId: Int)
  {
    if (!isBgmDownloaded(bgmId)) {
      view?.showToast(R.string.bgm__need_download_toast)
      return
    }

    // Negative ids, such as Bgm.MUTE, which passes the check above, stop a playing track and
    // request no focus.
    if (bgmId < 0) {
      if (mediaPlayer.isPlaying) mediaPlayer.reset()
      return
    }

    val result = requestAudioFocus()
    HLog.d(TAG, klass, "requestBgmFocus $result")

    synchronized(focusLock) {
      when (result) {
        // Nothing plays on failure, and no flag is left set for a later gain.
        AudioManager.AUDIOFOCUS_REQUEST_FAILED -> focusDelayed = false
        AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
          focusDelayed = false
          startPlayback()
        }
        AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
          // Delayed grants come only from the API 26+ request, which accepts delayed gain; the
          // later AUDIOFOCUS_GAIN in onAudioFocusChange then starts playback.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) focusDelayed = true
        }
        else -> {
        }
      }
    }

  }

  private fun runWhenDownloaded(bgmId: Int, runnable: Runnable)
  {
    if (isBgmDownloaded(bgmId)) {
      runnable.run()

    } else {
      // With no view or context, the runnable is dropped without any message.
      val view = this.view ?: return
      val context = view.getContext() ?: return
      val fileNames = Bgm.getFileNames(context, bgmId)

      val downloadFiles = fileNames.map { fileName ->
        val fileSize = resourceManager.getFileSize(fileName)
        DownloadFile(fileName, fileName, "bgms", fileSize)
      }

      // If any file is missing, the view starts downloading those files and the runnable is not
      // run here.
      resourceManager.checkToDownload(downloadFiles) { nonExistFiles ->
        if (nonExistFiles.isEmpty()) {
          runnable.run()
        } else {
          view.startDownload(nonExistFiles)
        }
      }
    }
  }

  private fun isBgmDownloaded(bgmId: Int) : Boolean
  {
    // -200 plays no BGM, so no file is needed
    if (bgmId == Bgm.MUTE) return true

    // With no attached view this reports false, so playBgm returns, and its toast has no view to
    // show on.
    val context = view?.getContext() ?: return false
    val path = Bgm.getResolvedPath(context, bgmId) ?: return false
    return resourceManager.getFilePath(path) != null
  }

  private fun onAudioFocusChange(focusChange: Int)
  {
    when (focusChange) {
      AudioManager.AUDIOFOCUS_GAIN -> {
        HLog.d(TAG, klass, "AUDIOFOCUS_GAIN")
        // A gain with neither flag set, for example after a permanent loss, leaves the player
        // paused.
        if (focusDelayed || resumeOnFocus) {
          synchronized(focusLock) {
            focusDelayed = false
            resumeOnFocus = false
          }
          startPlayback()
        }
      }

      AudioManager.AUDIOFOCUS_LOSS -> {
        synchronized(focusLock) {
          resumeOnFocus = false
          focusDelayed = false
        }
        pausePlayback()
      }

      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
        HLog.d(TAG, klass, "AUDIOFOCUS_LOSS_TRANSIENT or AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
        synchronized (focusLock) {
          // Records whether to resume before pausePlayback changes the state; a track that was
          // already paused stays paused on the next gain.
          resumeOnFocus = mediaPlayer.isPlaying
          focusDelayed = false
        }
        pausePlayback()
      }
      else -> Unit
    }
  }

  private val completionListener: MediaPlayer.OnCompletionListener = MediaPlayer.OnCompletionListener { _ ->
    HLog.i(TAG, klass, "-- end BGM")
    // Resetting at the end means the next start loads the file again from the beginning.
    mediaPlayer.reset()
  }

  private fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    val whatString = when (what) {
      MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "MEDIA_ERROR_SERVER_DIED"
      MediaPlayer.MEDIA_ERROR_UNKNOWN -> "MEDIA_ERROR_UNKNOWN"
      else -> ""
    }

    val extraString = when (extra) {
      MediaPlayer.MEDIA_ERROR_IO -> "MEDIA_ERROR_IO"
      MediaPlayer.MEDIA_ERROR_MALFORMED -> "MEDIA_ERROR_MALFORMED"
      MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "MEDIA_ERROR_UNSUPPORTED"
      MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "MEDIA_ERROR_TIMED_OUT"
      else -> ""
    }

    HLog.e(TAG, klass, "onError  $whatString / $extraString")
    // Returning true marks the error handled, so MediaPlayer does not call the completion listener
    // for it.
    return true
  }

  private fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    val whatString = when (what) {
      MediaPlayer.MEDIA_INFO_UNKNOWN -> "MEDIA_INFO_UNKNOWN"
      MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> "MEDIA_INFO_VIDEO_RENDERING_START"
      MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> "MEDIA_INFO_VIDEO_TRACK_LAGGING"
      MediaPlayer.MEDIA_INFO_BUFFERING_START -> "MEDIA_INFO_BUFFERING_START"
      MediaPlayer.MEDIA_INFO_BUFFERING_END -> "MEDIA_INFO_BUFFERING_END"
      MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> "MEDIA_INFO_BAD_INTERLEAVING"
      MediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> "MEDIA_INFO_NOT_SEEKABLE"
      MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> "MEDIA_INFO_METADATA_UPDATE"
      MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE -> "MEDIA_INFO_UNSUPPORTED_SUBTITLE"
      MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT -> "MEDIA_INFO_SUBTITLE_TIMED_OUT"
      else -> ""
    }

    val extraString = when (what) {
      else -> ""
    }

    HLog.i(TAG, klass, "onInfo  $whatString / $extraString")
    return true
  }

  private val focusListener = AudioManager.OnAudioFocusChangeListener {
    this.onAudioFocusChange(it)
  }

  private val errorListener: MediaPlayer.OnErrorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
    this.onError(mp, what, extra)
  }

  private val infoListener: MediaPlayer.OnInfoListener = MediaPlayer.OnInfoListener { mp, what, extra ->
    this.onInfo(mp, what, extra)
  }

  private fun pausePlayback()
  {
    if (mediaPlayer.isPlaying) {
      mediaPlayer.pause()
      // Set only if the track was actually playing; it lets startPlayback call start on the paused
      // player instead of reloading the file.
      pausedByFocus = true
    }
  }

  private fun startPlayback()
  {
    if (pausedByFocus) {
      mediaPlayer.start()
      pausedByFocus = false
      return
    }

    val context = view?.getContext() ?: return
    val resolved = Bgm.getResolvedPath(context, bgmId) ?: return
    val path = resourceManager.getFilePath(resolved)

    if (path != null) {
      pausedByFocus = false
      // reset returns the player to idle, so setDataSource is legal whatever state the player was
      // in.
      mediaPlayer.reset()
      mediaPlayer.setDataSource(path)
      mediaPlayer.setOnErrorListener(errorListener)
      mediaPlayer.setOnPreparedListener { this.onPrepared(it) }
      mediaPlayer.setOnSeekCompleteListener { this.onSeekComplete(it) }
      mediaPlayer.setOnInfoListener(infoListener)
      mediaPlayer.prepareAsync()

    } else {
      HLog.d(TAG, klass, "업넹.. $resolved")
      // Asks the view to show an alert that the file is absent, and nothing is loaded.
      view?.alert("배경음악 파일이 없습니다. 다운로드해주세요.")
    }
  }

  private fun onPrepared(mp: MediaPlayer)
  {
    val volume = toVolume(preference.bgmVolume)
    mediaPlayer.setVolume(volume, volume)
    // Playback begins at 10000 ms rather than at the start, and onSeekComplete starts the player
    // once the seek ends.
    mediaPlayer.seekTo(10000)
  }

  private fun onSeekComplete(mp: MediaPlayer)
  {
    HLog.d(TAG, klass, "seek complete")
    mediaPlayer.start()
  }

  private fun requestAudioFocus() : Int
  {
    val audioAttributes = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_MEDIA)
      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
      .build()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // setWillPauseWhenDucked makes the system report ducking as a focus change, which
      // onAudioFocusChange handles by pausing.
      val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributes)
        .setAcceptsDelayedFocusGain(true)
        .setWillPauseWhenDucked(true)
        .setOnAudioFocusChangeListener(focusListener, mainHandler)
        .build()
      this.focusRequest = request
      return audioManager.requestAudioFocus(request)
    }

    // Before API 26 the attributes are set on the player itself and no request object is stored.
    mediaPlayer.setAudioAttributes(audioAttributes)
    return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
  }

  private fun playBgmAfterCheck(bgmId: Int)
  {
    playBgm(bgmId)
  }

  override fun initialize()
  {
    super.initialize()
    // The completion listener is set once here, while startPlayback sets the other listeners on
    // each load.
    mediaPlayer.setOnCompletionListener(completionListener)
  }

  fun selectAndPlay(selectedBgmId: Int)
  {
    preference.bgmId = selectedBgmId
    this.bgmId = selectedBgmId
    // A track paused by a focus loss is not resumed in place of the new choice.
    pausedByFocus = false
    this.runWhenDownloaded(selectedBgmId, Runnable { playBgmAfterCheck(selectedBgmId) })
  }

  fun selectVolume(volume: Int)
  {
    preference.bgmVolume = volume

    // A track paused by a focus loss takes the volume too, as it resumes without onPrepared.
    if (mediaPlayer.isPlaying || pausedByFocus) {
      val volume = toVolume(volume)
      mediaPlayer.setVolume(volume, volume)
    }
  }

  fun start()
  {
    // Replays the stored id; if a focus loss paused the track, startPlayback resumes it rather
    // than reloading.
    playBgm(this.bgmId)
  }

  fun stop()
  {
    HLog.d(TAG, klass, "stop()")
    synchronized(focusLock) {
      resumeOnFocus = false
      focusDelayed = false
    }
    pausedByFocus = false

    // reset, unlike stop on a playing player, also drops a track still preparing, whose
    // onPrepared and onSeekComplete would otherwise start it after this stop.
    mediaPlayer.reset()

    // Abandons focus in the same form it was requested; on API 26+ nothing is abandoned if no
    // request was ever made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      focusRequest?.let {
        audioManager.abandonAudioFocusRequest(it)
      }
    } else {
      audioManager.abandonAudioFocus(focusListener)
    }
  }

  override fun terminate()
  {
    mediaPlayer.release()
    mediaPlayer.setOnCompletionListener(null)
    super.terminate()
  }


  private fun toVolume(value: Int) : Float
  {
    // The Int is divided by a Float, so 75 gives 0.75f rather than an integer 0.
    return value / 100.toFloat()
  }
}
