/*
 * Drives the background-music settings screen against local files. setUp writes track 1 into the
 * app's files folder and track 2 into the folder named by the firebase.storage.bucket property,
 * and gives every shadow media player 30 s of media. It also records each created player, stores
 * no music as the choice, then opens the screen and waits until its first rows are laid out. Tests
 * tap rows by adapter position (0 no music, 1 random, 2 track 1, 3 track 2) and read the newest
 * player to see what plays. tearDown clears the property so that it does not reach other tests.
 */
package com.syrania.skinnyyoga.pages.bgm

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.clips.BgmSettings
import app.component.AppComponent
import com.google.android.material.slider.Slider
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.waitUntil
import com.syrania.skinnyyoga.wav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BgmSettingActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val settings = BgmSettings(context)
    /**
     * Filled by the create listener in setUp; player is the last entry, so the newest player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var bucket: File
    private lateinit var controller: ActivityController<BgmSettingActivity>

    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.bgm_list_view)
    private val player get() = players.last()

    @Before
    fun setUp() {
        bucket = File(context.cacheDir, "test-bucket").apply { mkdirs() }
        System.setProperty("firebase.storage.bucket", bucket.absolutePath)
        // Track 1 is on the device; track 2 waits in the bucket, big enough to come in many chunks.
        wav(track(1), 1)
        // 250 seconds gives 2,000,000 data bytes.
        wav(track(2, bucket), 250)
        // Every data source reports 30,000 ms of media and no preparation delay, unless a test
        // adds its own info.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        waitUntil { AppComponent.shared.isInitialized() }
        settings.bgmId = Bgm.MUTE
        controller = Robolectric.buildActivity(BgmSettingActivity::class.java).setup()
        // The 16 rows are no music, random and fourteen tracks. More than three children means
        // rows 0 to 3 have view holders, which row() needs.
        waitUntil { list.adapter?.itemCount == 16 && list.childCount > 3 }
    }

    @After
    fun tearDown() {
        System.clearProperty("firebase.storage.bucket")
    }

    @Test
    fun listsNoMusicRandomAndTheTracksWithTheStoredChoice() {
        assertEquals(16, list.adapter!!.itemCount)
        // Row 0 is checked because setUp stored no music.
        assertTrue(checkbox(0).isChecked)
        assertFalse(checkbox(2).isChecked)
        // No music, random and the downloaded track 1 need no download; track 2 does.
        assertEquals(listOf(false, false, false, true), (0..3).map { downloadIcon(it).visibility == View.VISIBLE })
    }

    @Test
    fun tapOnDownloadedTrackStoresItAndPlaysAPreview() {
        row(2).performClick()
        waitUntil { players.isNotEmpty() && player.state == ShadowMediaPlayer.State.STARTED }
        // Row 2 is track 1, so the stored id becomes 1.
        assertEquals(1, settings.bgmId)
        assertTrue(checkbox(2).isChecked)
        assertFalse(checkbox(0).isChecked)
        assertEquals(DataSource.toDataSource(track(1).absolutePath), player.dataSource)
        // The preview is expected to start at least 10 s into the 30 s track.
        assertTrue(player.currentPositionRaw >= 10_000)
    }

    @Test
    fun tapOnMissingTrackDownloadsItWithProgressMarksAndPlaysIt() {
        row(3).performClick()
        // Track 2 is not on the device, so the tap opens the download sheet.
        waitUntil { activity.downloadSheet.view != null }
        assertEquals(2, settings.bgmId)
        val sheet = activity.downloadSheet.requireView()
        assertEquals("Total size: 4.63 MB", sheet.findViewById<TextView>(R.id.size_tv).text.toString())
        val total = sheet.findViewById<ProgressBar>(R.id.total_progress_bar)
        // The wait ends when the total bar reaches 1; by then the current bar must read 100.
        waitUntil { total.progress == 1 }
        assertEquals(100, sheet.findViewById<ProgressBar>(R.id.current_progress_bar).progress)
        // The sheet must close by itself after the download, and the track must then play.
        waitUntil { !activity.downloadSheet.isAdded && players.isNotEmpty() && player.state == ShadowMediaPlayer.State.STARTED }
        // With the file now on the device, the row loses its download icon.
        assertEquals(View.GONE, downloadIcon(3).visibility)
        assertEquals(DataSource.toDataSource(track(2).absolutePath), player.dataSource)
    }

    @Test
    fun leavingWhileTheTrackPreparesLeavesItSilent() {
        // A 500 ms preparation delay keeps track 1 preparing while the screen is paused and
        // stopped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track(1).absolutePath), ShadowMediaPlayer.MediaInfo(30_000, 500))
        row(2).performClick()
        controller.pause().stop()
        // One second of looper time lets the preparation finish; the player must not start after
        // the screen has gone away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun aTrackPickedAfterAFocusLossPlaysInsteadOfThePausedOne() {
        // Puts track 2 on the device as well, so row 3 plays without a download.
        wav(track(2), 1)
        row(2).performClick()
        waitUntil { players.isNotEmpty() && player.state == ShadowMediaPlayer.State.STARTED }
        // Calls the focus listener the screen registered, as the system would on a short loss of
        // focus.
        shadowOf(activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
            .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        row(3).performClick()
        // player is the newest player, so the wait passes only once the newly picked track is
        // playing, not when the paused one resumes.
        waitUntil { player.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(track(2).absolutePath), player.dataSource)
    }

    @Test
    fun sliderStoresTheVolumeWhenTheDragEnds() {
        val slider = activity.findViewById<Slider>(R.id.slider)
        val y = slider.height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and an up at a quarter of the width, with no move between them.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.width / 4f, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, slider.width / 4f, y, 0))
        // The tap must have moved the value away from 70, and the stored volume must equal the new
        // value.
        assertNotEquals(70, slider.value.toInt())
        assertEquals(slider.value.toInt(), settings.bgmVolume)
    }

    @Test
    fun backDuringADownloadAsksBeforeCancellingIt() {
        // A large (sparse) object, so the download is still running when back is pressed.
        RandomAccessFile(track(2, bucket), "rw").use { it.setLength(8L shl 20) }
        row(3).performClick()
        waitUntil { activity.downloadSheet.isAdded }
        // The first back only asks, through a dialog tagged canceling-download, and the screen
        // stays open.
        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("canceling-download") != null }
        assertFalse(activity.isFinishing)
        val ask = activity.supportFragmentManager.findFragmentByTag("canceling-download") as DialogFragment
        (ask.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming cancels the download: the sheet goes, and the partial file on the device must
        // be removed.
        waitUntil { !activity.downloadSheet.isAdded }
        assertFalse(track(2).exists())
        assertFalse(activity.isFinishing)
        // Past the throttle, a back with no download closes the screen.
        Thread.sleep(350)
        activity.onBackPressed()
        // With no download running, back finishes the screen.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun closingTheScreenRightAfterACancelDropsTheSheetsPendingClose() {
        // 8L shl 20 grows the bucket copy of track 2 to 8,388,608 bytes without writing them, so
        // the download is still running when the screen closes.
        RandomAccessFile(track(2, bucket), "rw").use { it.setLength(8L shl 20) }
        row(3).performClick()
        waitUntil { activity.downloadSheet.isAdded }
        // The cancel is made on the sheet directly, and the screen is destroyed before the looper
        // has run any follow-up work.
        activity.downloadSheet.cancelDownload()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once the destroyed screen's queued work has had a second, no part of track 2 may be left
        // on the device.
        assertFalse(track(2).exists())
    }

    @Test
    fun randomPicksAmongAllFourteenTracks() {
        // 500 random picks must cover the same set of paths as tracks 1 to 14, and no other path.
        val picks = (1..500).map { Bgm.getResolvedPath(context, Bgm.RANDOM) }.toSet()
        assertEquals((1..14).map { Bgm.getResolvedPath(context, it) }.toSet(), picks)
    }

    private fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun checkbox(position: Int) = row(position).findViewById<CheckBox>(R.id.checkbox)

    private fun downloadIcon(position: Int) = row(position).findViewById<View>(R.id.download_icon)

    /**
     * Resolves the track's path under the files folder, or under root when one is given; !! fails
     * for an id with no path.
     */
    private fun track(id: Int, root: File = context.filesDir) = File(root, Bgm.getResolvedPath(context, id)!!)
}
