/*
 * Runs the program repository against the test Firebase database. Sharing a program writes it, and
 * a fetch copies only programs marked inCloud into the local store. Remote changes follow once
 * they are listened to, a failed fetch does not block the next one, and a missing program answers
 * null. Each test waits for AppComponent to finish starting, then polls with waitUntil, because
 * every answer arrives asynchronously.
 */
package app.clips

import app.component.AppComponent
import app.monetization.ResultCallback
import com.google.firebase.database.FirebaseDatabase
import com.melraro.and.base.TypedCallback
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.pages.create.refuseProgramInserts
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.signIn
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudProgramsTest {
    private lateinit var repository: ProgramRepository

    @Before
    fun start() {
        waitUntil { AppComponent.shared.isInitialized() }
        repository = AppComponent.shared.repository()
    }

    /**
     * A minimal program with two clips; isInCloud stays unset, so it is not shared unless a test
     * sets it.
     */
    private fun program(pid: Long, userId: Long, title: String) = Program().apply {
        this.pid = pid
        this.userId = userId
        this.title = title
        clipIdList = listOf("s1_1", "s1_2")
    }

    @Test
    fun sharingAProgramPutsItInTheDatabase() {
        // Signing in gives the user id the program is stored under.
        signIn()
        var id: Long? = null
        repository.insertProgram(program(500L, AppComponent.shared.user().me().userId, "mine"), object : ResultCallback<Long> {
            override fun onResult(result: Long?, error: Throwable?) { id = result }
        })
        waitUntil { id != null }
        var shared: Boolean? = null
        repository.setProgramInCloud(500L, true, object : TypedCallback<Boolean> {
            override fun call(value: Boolean) { shared = value }
        })
        // setProgramInCloud answers true once the program is written under programs/<pid>.
        waitUntil { shared == true }
        assertEquals("mine", readDatabase("programs/500/title"))
        assertEquals(true, readDatabase("programs/500/inCloud"))
    }

    @Test
    fun aFetchBringsSharedProgramsAndTheirChangesFollow() {
        val programs = FirebaseDatabase.getInstance().reference.child("programs")
        programs.child("900").setValue(program(900L, 77L, "theirs").apply { isInCloud = true })
        // Not in the cloud, so the fetch must skip it: fetched counts only 900 and 902.
        programs.child("901").setValue(program(901L, 77L, "private"))
        programs.child("902").setValue(program(902L, 77L, "theirs too").apply { isInCloud = true })
        var fetched: Int? = null
        repository.addFetchCompleteListener { fetched = it }
        repository.fetch()
        waitUntil { fetched != null }
        assertEquals(2, fetched)
        assertEquals("theirs", repository.local.getProgram(900L)?.title)
        assertEquals(null, repository.local.getProgram(901L))

        // Without this call the renames and the removal below would not reach the local store.
        repository.listenRemoteChanges()
        programs.child("900/title").setValue("renamed")
        waitUntil { repository.local.getProgram(900L)?.title == "renamed" }
        // A removal and a change of two programs within one second both follow.
        programs.child("900").removeValue()
        programs.child("902/title").setValue("renamed too")
        waitUntil { repository.local.getProgram(900L) == null && repository.local.getProgram(902L)?.title == "renamed too" }
    }

    @Test
    fun aFailedFetchLetsTheNextOneRun() {
        FirebaseDatabase.getInstance().reference.child("programs/900").setValue(program(900L, 77L, "theirs").apply { isInCloud = true })
        // Makes local inserts fail until the returned function is called, so the first fetch ends
        // in error.
        val acceptPrograms = refuseProgramInserts()
        repository.fetch()
        // isFetching must fall back to false after a failure, or the second fetch would never run.
        waitUntil { !repository.isFetching }
        acceptPrograms()
        var fetched: Int? = null
        repository.addFetchCompleteListener { fetched = it }
        repository.fetch()
        waitUntil { fetched == 1 }
        assertEquals("theirs", repository.local.getProgram(900L)?.title)
    }

    @Test
    fun findingAMissingProgramAnswersNull() {
        var answer: Pair<Program?, Throwable?>? = null
        repository.remote.findProgram(404L, object : ResultCallback<Program?> {
            override fun onResult(result: Program?, error: Throwable?) { answer = result to error }
        })
        waitUntil { answer != null }
        // Absence is not an error: both the result and the error are null.
        assertEquals(null to null, answer)
    }
}
