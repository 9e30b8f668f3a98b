/*
 * Tests DownloadManager, and the resource manager's check for missing files, against a storage
 * bucket that is a temporary folder. Each test writes files into the folder and lets the manager
 * download them. Every DownloadListener callback is recorded as a string in events, so order and
 * counts can be asserted. The tests cover a full download with pause and resume, a missing object
 * and a cancelled download.
 */
package app.download

import app.component.AppComponent
import com.google.firebase.storage.StorageException
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.syrania.skinnyyoga.waitUntil
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    @get:Rule
    val bucket = TemporaryFolder()

    private val clip = DownloadFile("s1_1", "s1_1_fhd.mp4", "clips", 0.1)
    private val music = DownloadFile("Babe.mp3", "Babe.mp3", "bgms", 0.1)
    private val events = ArrayList<String>()
    private val listener = object : DownloadListener {
        override fun onDownloaded(downloaded: Int, total: Int, name: String?) { events += "downloaded $downloaded/$total" }
        override fun onDownloadedCurrent(progress: Float) { events += "progress" }
        override fun onDownloadComplete() { events += "complete" }
        override fun onDownloadFailed(e: StorageException) { events += "failed ${e.errorCode}" }
        override fun onDownloadPaused() { events += "paused" }
        override fun onDownloadMoveFailed(path: String, msg: String?) { events += "move failed" }
        override fun onDownloadStarted() { events += "started" }
    }

    @Before
    fun start() {
        // Objects written below are fetched from this folder, which the property names as the
        // bucket.
        System.setProperty("firebase.storage.bucket", bucket.root.path)
        waitUntil { AppComponent.shared.isInitialized() }
    }

    /**
     * Writes size bytes counting 0, 1, 2 and so on (wrapping from 127 to -128) at file.path,
     * creating its folder first, and returns them for comparison.
     */
    private fun putInBucket(file: DownloadFile, size: Int) = ByteArray(size) { it.toByte() }.also {
        File(bucket.root, file.folder!!).mkdirs()
        File(bucket.root, file.path).writeBytes(it)
    }

    private fun missing(files: List<DownloadFile>): List<DownloadFile> {
        var result: List<DownloadFile>? = null
        AppComponent.shared.resourceManager.checkToDownload(files) { result = it }
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun theMissingFilesAreFetchedFromTheBucketWithPauseAndResume() {
        val resources = AppComponent.shared.resourceManager
        // Four million bytes leave time to pause between the first progress event and the end.
        val clipBytes = putInBucket(clip, 4_000_000)
        putInBucket(music, 1000)
        // The duplicate clip is dropped, and the order of first appearance is kept.
        assertEquals(listOf(clip, music), missing(listOf(clip, music, clip)))

        val manager = DownloadManager(listener)
        manager.setDownloadFiles(listOf(clip, music))
        // Each toggleDownload flips the state: start, pause, resume.
        manager.toggleDownload()
        waitUntil { "progress" in events }
        manager.toggleDownload()
        waitUntil { "paused" in events }
        manager.toggleDownload()
        waitUntil { "complete" in events }

        // Pausing neither repeats a file nor restarts the count: each file is reported once, in
        // order, then completion.
        assertEquals(listOf("downloaded 1/2", "downloaded 2/2", "complete"), events.filter { it.startsWith("downloaded") || it == "complete" })
        assertArrayEquals(clipBytes, resources.getFile(clip.path)!!.readBytes())
        assertTrue(missing(listOf(clip, music)).isEmpty())
    }

    @Test
    fun aMissingObjectIsReportedAsAFailure() {
        val manager = DownloadManager(listener)
        manager.setDownloadFiles(listOf(clip))
        manager.toggleDownload()
        waitUntil { events.any { it.startsWith("failed") } }
        // The failure carries the storage code for an absent object and is the last event.
        assertEquals("failed ${StorageException.ERROR_OBJECT_NOT_FOUND}", events.last())
    }

    @Test
    fun aCancelledDownloadLeavesNoFile() {
        putInBucket(clip, 4_000_000)
        val manager = DownloadManager(listener)
        manager.setDownloadFiles(listOf(clip))
        manager.toggleDownload()
        waitUntil { "progress" in events }
        manager.cancelDownload()
        waitUntil { events.any { it.startsWith("failed") } }
        // getFile answers a File even when nothing is stored; the cancelled clip must not exist
        // there.
        assertEquals(false, AppComponent.shared.resourceManager.getFile(clip.path)!!.exists())
        assertEquals(false, manager.getHasDownloading())
    }
}
