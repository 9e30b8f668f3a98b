/*
 * Tests the notice list screen against notices written to the Realtime Database under "notices"
 * and the read marker kept in BgmSettings.readNoticeId. setUp writes a fixed set of notices and
 * sets the marker to 1. Each test builds NoticeActivity, lets the main looper run, then reads
 * titles and new icons from the ExpandableListView's visible group rows. The marker decides which
 * rows show as new, and both a tap and leaving the screen advance it.
 */
package com.syrania.skinnyyoga.pages.help

import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.TextView
import app.clips.BgmSettings
import app.component.AppComponent
import com.google.firebase.database.FirebaseDatabase
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NoticeActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A separate BgmSettings over the same application context, read back after the screen changes
     * the marker.
     */
    private val settings = BgmSettings(context)

    private fun notice(id: Int, published: Boolean, test: Boolean) = mapOf(
        "id" to id, "title" to "Notice $id", "message" to "<p>Message $id</p>",
        "published" to published, "test" to test, "time" to "2024-01-0$id"
    )

    @Before
    fun setUp() {
        // Start-up must finish before the notices are written and any screen is opened.
        waitUntil { AppComponent.shared.isInitialized() }
        FirebaseDatabase.getInstance().reference.child("notices").setValue(mapOf(
            "a" to notice(1, true, false), "b" to notice(2, true, true),
            "c" to notice(3, true, false), "d" to notice(4, false, false)
        ))
        // Notices 1 and 3 pass the published, non-test filter; with the marker at 1, only 3 lies
        // above it.
        settings.readNoticeId = 1
    }

    @Test
    fun listsPublishedNoticesAndATapShowsTheMessageAndMarksItRead() {
        val controller = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        val list = controller.get().findViewById<ExpandableListView>(R.id.expandablelistView)
        idle()
        // Published, non-test notices, newest first; only the one above the stored read id is new.
        assertEquals(listOf("Notice 3", "Notice 1"), (0..1).map { title(list.getChildAt(it)) })
        assertEquals(listOf(true, false), (0..1).map { isNew(list.getChildAt(it)) })

        // Tapping group 0 expands Notice 3, which inserts its WebView body at row 1 and pushes
        // Notice 1 to row 2, hence rows 0 and 2 in the last check.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0))
        idle()
        // Opening a notice moves the marker to that notice's id.
        assertEquals(3, settings.readNoticeId)
        val body = list.getChildAt(1) as WebView
        assertEquals("<p>Message 3</p>", shadowOf(body).lastLoadData.data)
        assertEquals(listOf(false, false), listOf(0, 2).map { isNew(list.getChildAt(it)) })
    }

    @Test
    fun leavingStoresTheNewestNoticeSoNoneCountsAsNew() {
        val controller = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        idle()
        // Destroying the screen stores the newest listed id, 3, so a second screen shows neither
        // notice as new.
        controller.pause().stop().destroy()
        assertEquals(3, settings.readNoticeId)
        val again = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        idle()
        val list = again.findViewById<ExpandableListView>(R.id.expandablelistView)
        assertEquals(listOf(false, false), (0..1).map { isNew(list.getChildAt(it)) })
    }

    @Test
    fun theNewestNoticesAreListedWhenThereAreMoreThanTwenty() {
        FirebaseDatabase.getInstance().reference.child("notices")
            .setValue((1..21).associate { "k%02d".format(it) to notice(it, true, false) })
        val list = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
            .findViewById<ExpandableListView>(R.id.expandablelistView)
        idle()
        assertEquals("Notice 21", title(list.getChildAt(0)))
    }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of the looper's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun title(row: View) = row.findViewById<TextView>(R.id.title_tv).text.toString()

    private fun isNew(row: View) = row.findViewById<View>(R.id.new_icon).visibility == View.VISIBLE
}
