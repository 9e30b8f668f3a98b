/*
 * Drives PlayActivity under Robolectric through each of its flows. These are a program's clips
 * played in order with a counted pause and background music, missing clip and music files sent to
 * DownloadActivity, the pause and music bottom sheets, the heart and play counting, the all-clips
 * preview list, a single-top relaunch, and the ad guide for non-subscribers. Each test stores a
 * Program in the local repository and writes its clip files under filesDir through start and
 * clipFile, then builds the activity. musicFile also registers each music file with
 * ShadowMediaPlayer so that the shadow can load it. setUp makes every test a subscriber unless the
 * test clears the SKU.
 */
package com.syrania.skinnyyoga.pages.play

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bgm.BgmSetupSheet
import app.bgm.DelayTimeBottomSheet
import app.bgm.PlayClipViewHolder
import app.bgm.PlayGroupViewHolder
import app.bgm.PlayListAdapter
import app.component.AppComponent
import app.program.PlaytimeDatabase
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.waitUntil
import com.syrania.skinnyyoga.wav
import com.syrania.skinnyyoga.pages.download.DownloadActivity
import com.syrania.skinnyyoga.pages.download.DownloadFile
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * settings and local are read through getters rather than stored, because the test instance
     * exists before setUp has waited for AppComponent.shared to initialize.
     */
    private val settings get() = AppComponent.shared.preference()
    private val local get() = AppComponent.shared.repository().local
    /** The pause between clips and the play-time counter tick on this clock. */
    private val seconds = TestScheduler()
    /**
     * The newest MediaPlayer shadow the app created, set by the create listener in setUp; it stays
     * null until the activity makes one, and then musicPlaying is false.
     */
    private var music: ShadowMediaPlayer? = null
    private lateinit var controller: ActivityController<PlayActivity>
    private val activity get() = controller.get()
    /**
     * player is null until the activity sets one on the view; the download test relies on that
     * while files are still missing.
     */
    private val player get() = activity.findViewById<StyledPlayerView>(R.id.player_view).player
    private val list get() = activity.findViewById<RecyclerView>(R.id.play_recycler)
    /**
     * Only the STARTED state counts, so a prepared, paused or stopped music player reads as not
     * playing.
     */
    private val musicPlaying get() = music?.state == ShadowMediaPlayer.State.STARTED

    @Before
    fun setUp() {
        // Every computation-scheduler request gets seconds; tearDown resets the plugins so the
        // swap does not leak into other test classes.
        RxJavaPlugins.setComputationSchedulerHandler { seconds }
        // Each new MediaPlayer replaces music, so after a track change the field follows the
        // newest player.
        ShadowMediaPlayer.setCreateListener { _, shadow -> music = shadow }
        waitUntil { AppComponent.shared.isInitialized() }
        // A subscribing SKU keeps the ad guide away; the guide test sets it to null to act as a
        // non-subscriber.
        settings.setSubscribingSku("no_ad")
    }

    @After
    fun tearDown() {
        // Closing the screen releases its player, so that no player plays on into the next test.
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        RxJavaPlugins.reset()
    }

    @Test
    fun playsTheClipsInOrderWithThePauseBetweenThemAndTheMusicBeside() {
        // A 3-second pause between clips and music track 1 at volume 60, which the MediaPlayer
        // receives as 60 / 100 = 0.6.
        settings.transitDelayTime = 3
        settings.bgmId = 1
        settings.bgmVolume = 60
        val song = musicFile(1)
        // Two 10-second clips, so the first one ends while the test waits for the count-down.
        start(100L, "s1_2", "s1_3", seconds = 10)

        waitUntil { player?.isPlaying == true }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(0, player!!.currentMediaItemIndex)
        assertEquals(0, (list.adapter as PlayListAdapter).playingPosition)
        // The music player was given the file that musicFile wrote for track 1.
        assertEquals(DataSource.toDataSource(song.path), music!!.dataSource)
        assertTrue(musicPlaying)
        assertEquals(0.6f, music!!.leftVolume)

        // The first clip ends: the count-down holds the second one while the music goes on.
        val count = activity.findViewById<TextView>(R.id.delay_count_tv)
        waitUntil { count.visibility == View.VISIBLE }
        // The count-down starts from transitDelayTime, 3.
        assertEquals("3", count.text.toString())
        // Five seconds of main-looper time pass, more than the 3-second pause, yet the second clip
        // stays held, loaded but not playing: the count-down runs on seconds, which has not moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(Player.STATE_READY, player!!.playbackState)
        assertFalse(player!!.playWhenReady)
        assertEquals(1, player!!.currentMediaItemIndex)
        assertTrue(musicPlaying)

        // Advancing seconds by the whole pause starts the second clip, and the count-down view
        // goes away.
        seconds.advanceTimeBy(3, TimeUnit.SECONDS)
        waitUntil { (list.adapter as PlayListAdapter).playingPosition == 1 }
        assertEquals(View.GONE, count.visibility)
    }

    @Test
    fun missingFilesAreDownloadedFirstAndPlaybackGoesOn() {
        // Track 2's file is not written before the download, so it joins the missing list.
        settings.bgmId = 2
        start(101L, "s1_2", "s1_3", seconds = 300, missing = "s1_3")

        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val download = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DownloadActivity::class.java.name, download.intent.component!!.className)
        // 800 is the request code for a program's missing files; the all-clips list uses 1600
        // below.
        assertEquals(800, download.requestCode)
        val files = download.intent.getParcelableArrayListExtra("d-files", DownloadFile::class.java)!!
        // Only what is absent is asked for, clips first: the missing clip as clips/s1_3_fhd.mp4,
        // then the music under bgms/. s1_2 is already on the device and is left out.
        assertEquals(listOf("clips/s1_3_fhd.mp4", "bgms/" + app.getString(R.string.bgm2_path)), files.map { it.path })
        assertNull(player)

        // The files the download would have fetched are written before its result comes back.
        clipFile("s1_3", 300)
        musicFile(2)
        // The result arrives while the screen is stopped, as when it returns from
        // DownloadActivity, and playback is expected to begin on the restart.
        controller.pause().stop()
        shadowOf(activity).receiveResult(download.intent, Activity.RESULT_OK, Intent())
        controller.start().resume()
        waitUntil { player?.isPlaying == true }
        assertEquals(2, player!!.mediaItemCount)
        assertTrue(musicPlaying)
    }

    @Test
    fun cancellingTheDownloadClosesThePlayer() {
        start(102L, "s1_2", missing = "s1_2")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val download = shadowOf(activity).nextStartedActivityForResult
        // A cancelled download with no data intent finishes the screen.
        shadowOf(activity).receiveResult(download.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSheetsChangeThePauseAndTheMusicAndBackClosesThemFirst() {
        settings.bgmId = 1
        // Both tracks are on the device, so switching to track 2 needs no download.
        musicFile(1)
        val second = musicFile(2)
        start(103L, "s1_2", "s1_3", seconds = 300)
        waitUntil { player?.isPlaying == true && musicPlaying }

        activity.findViewById<View>(R.id.btn_transit_time).performClick()
        // The sheet appears through a fragment transaction that commits later on the main looper,
        // hence the wait.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("time-sheet")?.isAdded == true }
        val pause = activity.supportFragmentManager.findFragmentByTag("time-sheet") as DelayTimeBottomSheet
        // Row 2 of the delay list is stored as transitDelayIndex 2 with a 5-second pause.
        row(pause.requireView().findViewById(R.id.delay_time_list_view), 2).performClick()
        assertEquals(2, settings.transitDelayIndex)
        assertEquals(5, settings.transitDelayTime)
        activity.onBackPressed()
        waitUntil { !pause.isAdded }

        activity.findViewById<View>(R.id.btn_bgm).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("bgm-sheet")?.isAdded == true }
        val sheet = activity.supportFragmentManager.findFragmentByTag("bgm-sheet") as BgmSetupSheet
        val tracks = sheet.requireView().findViewById<RecyclerView>(R.id.bgm_list_view)
        // The track list fills after the sheet appears; the test waits until it holds every Bgm.
        waitUntil { tracks.adapter!!.itemCount == Bgm.getList().size }
        // The row is found by track id rather than a fixed position, so a change in the order of
        // Bgm.getList does not move it.
        row(tracks, Bgm.getList().indexOfFirst { it.id == 2 }).performClick()
        assertEquals(2, settings.bgmId)
        // Choosing track 2 creates a new MediaPlayer on the second file, which music then follows.
        waitUntil { music!!.dataSource == DataSource.toDataSource(second.path) && musicPlaying }
        // The volume is set through the sheet's listener rather than a view; 30 reaches the player
        // as 0.3.
        sheet.listener!!.onVolumeSelected(30)
        assertEquals(30, settings.bgmVolume)
        assertEquals(0.3f, music!!.leftVolume)

        // Back closed the sheets without counting: one more press does not leave.
        activity.onBackPressed()
        waitUntil { !sheet.isAdded }
        activity.onBackPressed()
        // Idling lets any pending finish run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theHeartTogglesAndLeavingCountsThePlayAndTheSecondsWatched() {
        val pid = 104L
        start(pid, "s1_2", seconds = 300)
        waitUntil { player?.isPlaying == true }

        // The heart stores the program in the local hearts and activates the button.
        activity.findViewById<View>(R.id.btn_star).performClick()
        waitUntil { activity.findViewById<View>(R.id.btn_star).isActivated }
        assertTrue(local.isMyHeartProgram(pid))

        // 17 seconds of the clip, more than half of the 33 it runs.
        seconds.advanceTimeBy(17, TimeUnit.SECONDS)
        // The first Back does not leave, and the second one finishes the screen, as in the
        // subscriber test.
        activity.onBackPressed()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // The play count and play time are read only after the screen is destroyed, and they are
        // polled.
        controller.pause().stop().destroy()
        waitUntil { local.getProgram(pid)!!.playCount == 1 }
        val today = Calendar.getInstance()
        // Play time is kept per day under KEY_PLAY_TIME, keyed by year, Calendar's zero-based
        // month and day; the value is the 17 seconds advanced on seconds.
        waitUntil {
            local.getMyDayValue(PlaytimeDatabase.KEY_PLAY_TIME, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]) == 17
        }
    }

    @Test
    fun allClipsListsEveryClipAndDownloadsOrPlaysOne() {
        // Only s1_1 is on the device, so row 1 plays at once and row 2 needs a download.
        clipFile("s1_1")
        // The intent built with -1 and true opens a list of every clip from getAllClips instead of
        // a stored program.
        controller = Robolectric.buildActivity(PlayActivity::class.java, PlayActivity.createIntent(app, -1L, true)).setup()
        val all = AppComponent.shared.repository().getAllClips()
        waitUntil { list.adapter!!.itemCount == all.size }
        // Row 0 is a group header, so the clips start at position 1.
        assertTrue(list.findViewHolderForAdapterPosition(0) is PlayGroupViewHolder)
        assertNull(player?.currentMediaItem)

        // The clip plays to its end, and the screen stays.
        row(list, 1).performClick()
        // A tapped clip is loaded alone and played to its end. Unlike a program, which finishes
        // the screen at its end, this leaves the screen open.
        waitUntil { player!!.playbackState == Player.STATE_ENDED }
        assertEquals(1, player!!.mediaItemCount)
        assertEquals(1, (list.adapter as PlayListAdapter).playingPosition)
        assertFalse(activity.isFinishing)

        row(list, 2).performClick()
        val download = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1600, download.requestCode)
        // The result names s1_2_fhd.mp4, the file for row 2, whose play icon then shows.
        val result = Intent().putExtra(DownloadActivity.EXTRA_DOWNLOADED_FILE_NAMES, arrayOf("s1_2_fhd.mp4"))
        shadowOf(activity).receiveResult(download.intent, Activity.RESULT_OK, result)
        waitUntil { (list.findViewHolderForAdapterPosition(2) as PlayClipViewHolder?)?.itemView?.findViewById<View>(R.id.icon_play)?.visibility == View.VISIBLE }
    }

    @Test
    fun aProgramOpenedOverTheResumedPlayerPlaysAtOnce() {
        start(107L, "s1_2", seconds = 300)
        waitUntil { player?.isPlaying == true }
        // Program 108 is stored after the screen is open, with s1_3 written so that both of its
        // clips are present.
        clipFile("s1_3", 300)
        local.upsertProgram(Program().apply { pid = 108L; title = "program 108"; clipIdList = listOf("s1_2", "s1_3") })
        // A single-top launch over the resumed screen: pause, new intent, resume, and no start.
        controller.pause().newIntent(PlayActivity.createIntent(app, 108L)).resume()
        waitUntil { player?.isPlaying == true }
        assertEquals(2, player!!.mediaItemCount)
        // The title follows the new program.
        assertEquals("program 108", activity.title)
    }

    @Test
    fun pausingAPreviewClipLeavesTheUnloadedMusicAlone() {
        // As on a device, pausing music that was never loaded throws.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
        clipFile("s1_1")
        controller = Robolectric.buildActivity(PlayActivity::class.java, PlayActivity.createIntent(app, -1L, true)).setup()
        row(list, 1).performClick()
        player!!.pause()
        // After the pause the clip stays loaded as READY and does not go idle or end.
        waitUntil { player!!.playbackState == Player.STATE_READY }
        assertFalse(player!!.isPlaying)
    }

    @Test
    fun aNonSubscriberIsShownTheAdGuideOnceAndLeavesThroughTheInterstitial() {
        // A null SKU makes the user a non-subscriber.
        settings.setSubscribingSku(null)
        start(105L, "s1_2")
        waitUntil { activity.supportFragmentManager.findFragmentByTag(PlayActivity.GuideFullAdDialog.tag)?.isAdded == true }
        val guide = activity.supportFragmentManager.findFragmentByTag(PlayActivity.GuideFullAdDialog.tag)!!
        guide.requireView().findViewById<View>(R.id.confirm_button).performClick()
        // Confirming records that the guide was shown, and that keeps it from showing on the
        // second run.
        assertTrue(settings.isAlertFullAdGuide)
        waitUntil { !guide.isAdded }

        activity.onBackPressed()
        activity.onBackPressed()
        // Finishing here is polled rather than checked after one idle, as it passes through the
        // interstitial.
        waitUntil { activity.isFinishing }
        controller.pause().stop().destroy()

        // Played through to the end this time, with no guide on the way.
        start(105L, "s1_2")
        waitUntil { activity.isFinishing }
        // The flag set on the first run keeps the guide away.
        assertNull(activity.supportFragmentManager.findFragmentByTag(PlayActivity.GuideFullAdDialog.tag))
    }

    @Test
    fun aSubscriberSeesNoGuideAndLeavesAtOnce() {
        start(106L, "s1_2")
        // A null player counts as IDLE; the wait ends once media is loaded, before the guide is
        // checked.
        waitUntil { (player?.playbackState ?: Player.STATE_IDLE) != Player.STATE_IDLE }
        assertNull(activity.supportFragmentManager.findFragmentByTag(PlayActivity.GuideFullAdDialog.tag))
        activity.onBackPressed()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /** Stores a program of these clips and opens it, with every clip file on the device but the missing ones. */
    private fun start(pid: Long, vararg clips: String, seconds: Int = 30, missing: String? = null) {
        // The missing clip gets no file, while the clip id list still names it, so the activity
        // finds it absent.
        clips.filter { it != missing }.forEach { clipFile(it, seconds) }
        local.upsertProgram(Program().apply {
            this.pid = pid
            title = "program $pid"
            clipIdList = clips.toList()
        })
        controller = Robolectric.buildActivity(PlayActivity::class.java, PlayActivity.createIntent(app, pid)).setup()
    }

    /**
     * A clip is stored at filesDir/clips/<id>_fhd.mp4, for example clips/s1_3_fhd.mp4, the same
     * path the download test expects.
     */
    private fun clipFile(id: String, seconds: Int = 30) = wav(File(app.filesDir, "clips/${id}_fhd.mp4"), seconds)

    /**
     * The path from Bgm.getResolvedPath must be non-null. Registering MediaInfo(60_000, 0) gives
     * the shadow a 60-second source with no preparation delay to play.
     */
    private fun musicFile(id: Int) = wav(File(app.filesDir, Bgm.getResolvedPath(app, id)!!), 30).also {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    /**
     * Scrolls so the row gets bound, idles the looper to lay it out, then waits, since
     * findViewHolderForAdapterPosition gives null for a row that is not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
