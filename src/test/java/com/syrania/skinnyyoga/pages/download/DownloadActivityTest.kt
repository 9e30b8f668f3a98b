/*
 * Drives the download screen under Robolectric against a bucket folder on disk. Each test seeds
 * files into a temporary directory, points the "firebase.storage.bucket" system property at it,
 * and opens the activity with a list of DownloadFile entries. It then presses the single download
 * button through its states, using the button's label as its view of progress, so started() waits
 * on that text while pumping the main looper. setUp must run before open(). tearDown clears the
 * property and removes the folder so no test sees another's files.
 */
package com.syrania.skinnyyoga.pages.download

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.ChipGroup
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.waitUntil
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created when the test instance is built, and JUnit builds a fresh instance per test, so each
     * test gets its own empty bucket.
     */
    private val bucket: File = Files.createTempDirectory("bucket").toFile()
    /**
     * The last argument is the listed size: 1.5 plus 2.25 gives the "3.75 MB" total the first test
     * expects, whatever byte count is actually written to the bucket.
     */
    private val clip = DownloadFile("s1_1", "s1_1_fhd.mp4", "clips", 1.5)
    private val song = DownloadFile("Babe.mp3", "Babe.mp3", "bgms", 2.25)
    private lateinit var controller: ActivityController<DownloadActivity>
    /**
     * A getter, so each read follows the controller assigned by the latest open().
     */
    private val activity get() = controller.get()
    private val button get() = activity.findViewById<Button>(R.id.btn_download)

    @Before
    fun setUp() {
        System.setProperty("firebase.storage.bucket", bucket.path)
    }

    @After
    fun tearDown() {
        System.clearProperty("firebase.storage.bucket")
        bucket.deleteRecursively()
    }

    @Test
    fun downloadsTheFilesWithProgressPausesResumesAndReturnsTheirNames() {
        // 1 shl 20 is 1,048,576 bytes, large enough that the copy is still running when started()
        // sees the pause label; the length check further down compares against this same value.
        inBucket(clip, 1 shl 20)
        inBucket(song, 1000)
        open(clip, song)
        // Two files in the list give a single chip in the clip group.
        assertEquals(1, activity.findViewById<ChipGroup>(R.id.clipGroup).childCount)
        assertEquals(app.getString(R.string.download__total_file_count).format(2), text(R.id.total_tv))
        assertEquals(app.getString(R.string.download__total_file_size).format("3.75 MB"), text(R.id.size_tv))

        started()
        // Pressed while running, the button pauses; waiting for the execute label confirms the
        // pause before the second press resumes.
        button.performClick()
        waitUntil { button.text.toString() == app.getString(R.string.download__execute_download) }
        button.performClick()
        waitUntil { button.text.toString() == app.getString(R.string.download__completed_start) }
        // The total bar counts files, so two finished files give 2, while the current bar ends at
        // 100 for the last file.
        assertEquals(2, activity.findViewById<ProgressBar>(R.id.total_progress_bar).progress)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.current_progress_bar).progress)
        assertEquals((1 shl 20).toLong(), File(app.filesDir, clip.path).length())
        assertTrue(File(app.filesDir, song.path).exists())

        // After completion the same button closes the screen with RESULT_OK and the downloaded
        // names in list order.
        button.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertArrayEquals(arrayOf(clip.name, song.name),
            shadowOf(activity).resultIntent.getStringArrayExtra(DownloadActivity.EXTRA_DOWNLOADED_FILE_NAMES))
    }

    @Test
    fun backAsksBeforeCancellingARunningDownload() {
        inBucket(clip, 1 shl 20)
        open(clip)
        started()
        // Back during the first task must raise a confirmation instead of finishing; only the
        // positive answer cancels.
        activity.onBackPressedDispatcher.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(activity.isFinishing)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the work posted by the dialog's click run before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aFileMissingFromTheBucketShowsTheFailure() {
        // Nothing is seeded, so the copy fails; the failure dialog's positive button closes the
        // screen as cancelled and no partial file may remain.
        open(clip)
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val failure = ShadowDialog.getLatestDialog() as AlertDialog
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertFalse(File(app.filesDir, clip.path).exists())
    }

    @Test
    fun leavingBeforeTheFirstFileStartsStartsNone() {
        inBucket(clip, 1 shl 20)
        open(clip)
        button.performClick()
        // Tearing down straight after the click, before any main-looper task runs, is what puts
        // the exit ahead of the first file's start.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The closed screen hears of no start.
        assertNotEquals(app.getString(R.string.download__pause_download), button.text.toString())
    }

    /**
     * The parent folders are made first because the path may name a subfolder; the bytes are all
     * zero since only the length is checked.
     */
    private fun inBucket(file: DownloadFile, size: Int) =
        File(bucket, file.path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun open(vararg files: DownloadFile) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // open() returns.
        controller = Robolectric.buildActivity(DownloadActivity::class.java, DownloadActivity.createIntent(app, files.toList())).setup()
    }

    /** Starts the download and stops at its first task, before the copy can get far. */
    private fun started() {
        button.performClick()
        // Up to 400 rounds of one main-looper task plus a 5 ms sleep, at least two seconds, give
        // the background copy time to report its start; running out throws so a stuck download
        // fails the test.
        repeat(400) {
            if (button.text.toString() == app.getString(R.string.download__pause_download)) return
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(5)
        }
        throw AssertionError("not started")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
}
