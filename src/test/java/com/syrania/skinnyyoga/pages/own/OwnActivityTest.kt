/*
 * Tests the screen listing the user's own programs. Only programs stored for the current user
 * appear, highest id first, and rows open the program editor. Ticked rows can be deleted, and a
 * row's cloud button shares the program to the Realtime Database once the user is signed in. Each
 * test waits for start-up and stores programs with storeProgram. start() then opens OwnActivity
 * and waits until the adapter holds the expected count, and checks read both the repository's
 * local store and readDatabase paths.
 */
package com.syrania.skinnyyoga.pages.own

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.component.AppComponent
import com.google.firebase.auth.FirebaseAuth
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.create.CreateProgramActivity
import com.syrania.skinnyyoga.pages.create.idle
import com.syrania.skinnyyoga.pages.create.storeProgram
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.signIn
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OwnActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the id is read from the current user on each use, before and after a sign-in.
     */
    private val me get() = AppComponent.shared.user().me().userId

    @Before
    fun ready() = waitUntil { AppComponent.shared.isInitialized() }

    private lateinit var activity: OwnActivity
    private lateinit var list: RecyclerView

    private fun start(count: Int) {
        activity = Robolectric.buildActivity(OwnActivity::class.java).setup().get()
        list = activity.findViewById(R.id.programRecycler)
        // Waiting on itemCount makes sure the list has loaded before idle(), and row() then needs
        // a bound holder at the asked position.
        waitUntil { list.adapter?.itemCount == count }
        idle()
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun confirm(message: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message must match the given string resource before the positive button is
        // pressed.
        assertEquals(app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun listsTheUsersOwnProgramsAndOpensThemOrANewOne() {
        storeProgram(101L, "Mine A", listOf("s1_1"))
        storeProgram(102L, "Mine B", listOf("s1_2"))
        // userId me + 1 gives the program another owner, so only two rows are expected.
        storeProgram(103L, "Theirs", listOf("s1_3"), userId = me + 1)
        start(2)
        // Rows run from the highest pid down: 102 first, then 101.
        assertEquals("Mine B", row(0).findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("Mine A", row(1).findViewById<TextView>(R.id.title_tv).text.toString())

        row(1).findViewById<View>(R.id.btn_edit).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(CreateProgramActivity::class.java.name, edit.component!!.className)
        // The editor gets the row's pid under "extra-program-id"; the create button sends none, so
        // the default -1 is read.
        assertEquals(101L, edit.getLongExtra("extra-program-id", -1L))

        activity.findViewById<View>(R.id.btn_create).performClick()
        val create = shadowOf(activity).nextStartedActivity
        assertEquals(CreateProgramActivity::class.java.name, create.component!!.className)
        assertEquals(-1L, create.getLongExtra("extra-program-id", -1L))
    }

    @Test
    fun deletesExactlyTheTickedProgramsEvenAfterTheListScrolls() {
        signIn()
        (201L..212L).forEach { storeProgram(it, "P$it", listOf("s1_1")) }
        start(12)
        // With rows descending from 212, ticking rows 0 and 1 selects 212 and 211, and any tick
        // shows the delete button.
        row(0).findViewById<View>(R.id.cb_delete).performClick()
        row(1).findViewById<View>(R.id.cb_delete).performClick()
        assertTrue(activity.findViewById<View>(R.id.btnDelete).isShown)
        // Row by row, so the ticked rows' views are reused for other programs and back.
        val step = row(0).height
        repeat(12) { list.scrollBy(0, step); idle() }
        repeat(12) { list.scrollBy(0, -step); idle() }

        activity.findViewById<View>(R.id.btnDelete).performClick()
        idle()
        confirm(R.string.delete_is_ok)
        // Ten of twelve remain locally, 201 to 210, and the two ticked ids are gone from the
        // database while 210 stays.
        waitUntil { AppComponent.shared.repository().local.getProgramList(me).size == 10 }
        assertEquals((201L..210L).toSet(), AppComponent.shared.repository().local.getProgramList(me).map { it.pid }.toSet())
        assertNull(readDatabase("programs/212"))
        assertNull(readDatabase("programs/211"))
        assertNotNull(readDatabase("programs/210"))
    }

    @Test
    fun sharingNeedsASignedInUserAndPutsTheProgramInTheDatabase() {
        signIn()
        storeProgram(301L, "Shared", listOf("s1_1"))
        // Stored while signed in, then signed out so the first share attempt finds no user.
        FirebaseAuth.getInstance().signOut()
        start(1)
        row(0).findViewById<View>(R.id.btn_cloud).performClick()
        idle()
        // Without a user, the cloud button only asks for sign-in, and inCloud stays false.
        confirm(R.string.share_in_cloud__required_sign_in)
        assertEquals(false, readDatabase("programs/301/inCloud"))

        signIn()
        row(0).findViewById<View>(R.id.btn_cloud).performClick()
        idle()
        confirm(R.string.share_in_cloud_is_ok)
        // Once signed in, the confirmed share sets inCloud in the database, copies the title, and
        // marks the local program too.
        waitUntil { readDatabase("programs/301/inCloud") == true }
        assertEquals("Shared", readDatabase("programs/301/title"))
        assertTrue(AppComponent.shared.repository().local.getProgram(301L)!!.isInCloud)
    }
}
