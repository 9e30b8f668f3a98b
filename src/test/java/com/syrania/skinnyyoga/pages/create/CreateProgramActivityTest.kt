/*
 * Drives the program-creation screen and defines helpers that other tests share. storeProgram and
 * refuseProgramInserts set up the local store directly. The test class opens the screen for a new
 * or a stored program, taps catalogue rows to build the stack, and saves through the title dialog.
 * Results are checked in the local repository, in the cloud database via readDatabase, and through
 * the screen's result code and toasts. Each test first waits for app initialization, and idle runs
 * the main looper's pending tasks after steps that post work.
 */
package com.syrania.skinnyyoga.pages.create

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.clip.StackAdapter
import app.component.AppComponent
import app.monetization.ResultCallback
import com.google.android.material.textfield.TextInputLayout
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.signIn
import com.syrania.skinnyyoga.waitUntil
import java.time.Duration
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Stores a program of the current user through the repository and waits until it is stored. */
fun storeProgram(pid: Long, title: String, clipIds: List<String>, userId: Long = AppComponent.shared.user().me().userId,
                 inCloud: Boolean = false): Program {
    // The program id is passed in the fourth place as well; the remaining fields are fixed.
    val program = Program(title, pid, userId, pid, ArrayList(clipIds), "", inCloud, 0, 0, HashMap(), 60)
    var stored = false
    AppComponent.shared.repository().insertProgram(program, object : ResultCallback<Long> {
        // The callback ignores the error, so a failed insert also ends the wait.
        override fun onResult(result: Long?, error: Throwable?) { stored = true }
    })
    waitUntil { stored }
    return program
}

/**
 * Runs the tasks the main looper has due now, without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Makes the local store refuse new programs, as a full disk would; the returned call lifts it. */
fun refuseProgramInserts(): () -> Unit {
    // Opens the app's program.db directly, alongside the repository's own connection.
    val store = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("program.db").path, null, SQLiteDatabase.OPEN_READWRITE)
    // Every insert into the program table aborts with "disk full" until the trigger is dropped.
    store.execSQL("CREATE TRIGGER full BEFORE INSERT ON program BEGIN SELECT RAISE(ABORT, 'disk full'); END")
    // The returned call drops the trigger and closes this handle, so it can be used only once.
    return { store.execSQL("DROP TRIGGER full"); store.close() }
}

/**
 * A fixed 360 by 800 dp screen gives the gestures and row positions a known layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CreateProgramActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository get() = AppComponent.shared.repository()

    @Before
    fun ready() = waitUntil { AppComponent.shared.isInitialized() }

    /**
     * A null programId opens the screen for a new program; idle lets the work posted during setup
     * run.
     */
    private fun start(programId: Long? = null): CreateProgramActivity =
        Robolectric.buildActivity(CreateProgramActivity::class.java, CreateProgramActivity.createIntent(app, programId))
            .setup().get().also { idle() }

    private fun CreateProgramActivity.stack() = findViewById<RecyclerView>(R.id.making_recycler_view)

    private fun CreateProgramActivity.stackIds() = (stack().adapter as StackAdapter).clipList.map { it.clipId }

    private fun CreateProgramActivity.clipRow(position: Int) =
        findViewById<RecyclerView>(R.id.play_recycler).findViewHolderForAdapterPosition(position)!!.itemView

    // Catalogue rows: 0 is the first group's header, then s1_1 (81 s), s1_2 (33 s), s1_3 (38 s).
    private fun CreateProgramActivity.tapClips(vararg positions: Int) = positions.forEach { clipRow(it).performClick() }

    private fun CreateProgramActivity.titleDialog(): View {
        findViewById<View>(R.id.btn_save).performClick()
        idle()
        // !! fails the test if saving did not show the title dialog.
        return supportFragmentManager.findFragmentByTag("build-program-dialog")!!.requireView()
    }

    private fun View.submitTitle(title: String) {
        findViewById<EditText>(R.id.title_et).setText(title)
        findViewById<View>(R.id.submit_bt).performClick()
    }

    @Test
    fun makesAProgramFromTappedClipsAndStoresItUnderItsTitle() {
        signIn()
        val activity = start()
        // The catalogue list holds one row per clip from the repository.
        assertEquals(repository.getAllClips().size, activity.findViewById<RecyclerView>(R.id.play_recycler).adapter!!.itemCount)
        assertEquals(app.getString(R.string.group_title_1), activity.clipRow(0).findViewById<TextView>(R.id.title_tv).text)
        // Row 0 is a header, so it has no plus icon.
        assertEquals(View.GONE, activity.clipRow(0).findViewById<View>(R.id.plusIcon).visibility)
        assertTrue(activity.findViewById<View>(R.id.createGuide).isShown)
        activity.findViewById<View>(R.id.btn_save).performClick()
        // Saving with an empty stack only shows a toast.
        assertEquals(app.getString(R.string.create__sorry_nothing_add_clip), ShadowToast.getTextOfLatestToast())

        activity.tapClips(1, 2)
        assertEquals(listOf("s1_1", "s1_2"), activity.stackIds())
        // s1_1 and s1_2 run 81 s and 33 s, 114 s in all, shown as 01:54.
        assertEquals("01:54", activity.findViewById<TextView>(R.id.appbar_time).text.toString())
        assertFalse(activity.findViewById<View>(R.id.createGuide).isShown)

        val dialog = activity.titleDialog()
        // A blank title counts as empty: the field shows the error and the screen stays open.
        dialog.submitTitle("  ")
        assertEquals(app.getString(R.string.please_write_subject), dialog.findViewById<TextInputLayout>(R.id.title_et_Layout).error)
        assertFalse(activity.isFinishing)

        dialog.submitTitle("Morning")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(app.getString(R.string.done_make_new_program), ShadowToast.getTextOfLatestToast())
        // single() requires exactly one stored program for the user.
        val program = repository.local.getProgramList(AppComponent.shared.user().me().userId).single()
        assertEquals("Morning", program.title)
        assertEquals(listOf("s1_1", "s1_2"), program.clipIdList)
        assertEquals(114, program.runningTime)
        waitUntil { repository.isMyHeartProgram(program.pid) }
        // The new program is also written to the cloud with point 50; Firebase reads whole numbers
        // back as Long, hence 50L.
        waitUntil { readDatabase("programs/${program.pid}/point") == 50L }
    }

    @Test
    fun aNewProgramWhoseFirstSaveFailsIsStoredOnTheNextSubmit() {
        signIn()
        val activity = start()
        activity.tapClips(1)
        // Inserts fail from here until acceptPrograms is called.
        val acceptPrograms = refuseProgramInserts()
        activity.titleDialog().submitTitle("Morning")
        // The failed save shows the generic error and keeps the screen open for another submit.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error__undefined_message) }
        assertFalse(activity.isFinishing)
        acceptPrograms()

        activity.titleDialog().submitTitle("Morning")
        waitUntil { activity.isFinishing }
        // After the second submit exactly one program is stored, so the failed attempt left
        // nothing behind.
        assertEquals("Morning", repository.local.getProgramList(AppComponent.shared.user().me().userId).single().title)
    }

    @Test
    fun refusesAClipPastNinety() {
        val activity = start()
        // 91 taps of s1_1: the stack keeps 90, and the last tap only shows the over-limit toast.
        repeat(91) { activity.tapClips(1) }
        assertEquals(90, activity.stackIds().size)
        assertEquals(app.getString(R.string.create__sorry_overclip), ShadowToast.getTextOfLatestToast())
    }

    private fun gesture(rv: RecyclerView, row: View, dx: Float, dy: Float, longPress: Boolean) {
        // row.left and row.top are relative to the RecyclerView, so x and y give the row's center
        // in the coordinates the events are sent in.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float) {
            // All events share the down time, and each is followed by 16 ms of looper time, about
            // one frame.
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        // Waits past the long-press timeout so that the touch handling starts a drag rather than a
        // swipe.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Ten moves carry the finger in equal steps to the full offset, at f = 0.1 up to 1.0.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, step / 10f)
        send(MotionEvent.ACTION_UP, 1f)
        // One second lets the swipe or drop animation finish before the stack is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aLongPressDragsAClipAndASwipeLeftRemovesIt() {
        val activity = start()
        activity.tapClips(1, 2, 3)
        idle()
        val stack = activity.stack()
        // Swiping row 1, which is s1_2, left by 80 % of the width removes it.
        gesture(stack, stack.findViewHolderForAdapterPosition(1)!!.itemView, -stack.width * 0.8f, 0f, longPress = false)
        assertEquals(listOf("s1_1", "s1_3"), activity.stackIds())
        // s1_1 and s1_3 run 81 s and 38 s, 119 s in all, shown as 01:59.
        assertEquals("01:59", activity.findViewById<TextView>(R.id.appbar_time).text.toString())

        val first = stack.findViewHolderForAdapterPosition(0)!!.itemView
        // Dragging the first row down by 1.6 row heights drops it below the second.
        gesture(stack, first, 0f, first.height * 1.6f, longPress = true)
        assertEquals(listOf("s1_3", "s1_1"), activity.stackIds())
    }

    @Test
    fun editsAStoredProgramAndUpdatesItInTheDatabase() {
        signIn()
        val stored = storeProgram(500L, "Evening", listOf("s1_3", "s1_1"))
        val activity = start(stored.pid)
        // The stored clips load after the screen opens, so the test waits for the stack.
        waitUntil { activity.stackIds() == listOf("s1_3", "s1_1") }
        assertEquals(app.getString(R.string.create__save), activity.findViewById<TextView>(R.id.btn_save).text.toString())

        // Row 2 is s1_2, which is added at the end of the stack.
        activity.tapClips(2)
        val dialog = activity.titleDialog()
        // The dialog is filled with the stored title.
        assertEquals("Evening", dialog.findViewById<EditText>(R.id.title_et).text.toString())
        dialog.submitTitle("Late evening")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val program = repository.local.getProgram(500L)!!
        assertEquals("Late evening", program.title)
        assertEquals(listOf("s1_3", "s1_1", "s1_2"), program.clipIdList)
        waitUntil { readDatabase("programs/500/title") == "Late evening" }
        // The cloud copy must hold the updated clip order as well.
        assertEquals(listOf("s1_3", "s1_1", "s1_2"), readDatabase("programs/500/clipIdList"))
    }

    @Test
    fun anUnknownProgramOpensEmptyWithAMessage() {
        // No program 999 was stored, so the screen opens empty.
        val activity = start(999L)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.can_not_find_program) }
        assertTrue(activity.stackIds().isEmpty())
    }

    @Test
    fun backAsksThroughTheExitDialogWithItsAd() {
        val activity = start()
        activity.onBackPressed()
        idle()
        val exit = activity.supportFragmentManager.findFragmentByTag("dialog-exit") as DialogFragment
        val view = exit.requireView()
        assertEquals(app.getString(R.string.ask__cancel_making_program), view.findViewById<TextView>(R.id.exitMessageTv).text.toString())
        // The exit dialog's ad container must show its first child.
        assertTrue(view.findViewById<ViewGroup>(R.id.ad_container).getChildAt(0).isShown)
        assertFalse(activity.isFinishing)

        view.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(activity.isFinishing)
        // Confirming the exit finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aSubscriberLeavesWithoutTheExitDialog() {
        // A stored subscription sku marks the user as a subscriber.
        AppComponent.shared.preference().subscribingSku = "subs"
        val activity = start()
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog-exit"))
    }

    @Test
    fun theLoadedInterstitialFinishesTheScreenWhenClosed() {
        val activity = start()
        // The base shows a loaded ad four times in five.
        var shown = false
        // The guard stops calling once an ad has been shown. At the stated one-in-five miss rate,
        // 30 misses in a row have odds of 5^-30, about 1e-21.
        repeat(30) { if (!shown) shown = activity.showInterstitialAd() }
        assertTrue(shown)
        idle()
        // Once the pending tasks have run, the screen must be finishing.
        assertTrue(activity.isFinishing)
    }
}
