/*
 * Tests the local program store on its own: seeding and searching the default programs, hearts and
 * favourites, play time per day and month, and the upgrade of a version-1 play-time database.
 * Every test opens a fresh ProgramRepository on a plain Application, so neither app start-up nor
 * the remote side takes part.
 */
package app.program

import android.database.sqlite.SQLiteDatabase
import app.monetization.ResultCallback
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalStoreTest {
    private lateinit var store: ProgramRepository

    @Before
    fun open() {
        // Trampoline runs io and main-thread work at once on the calling thread, so the open
        // callback has fired before the next line.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        store = ProgramRepository(RuntimeEnvironment.getApplication())
        var opened: Boolean? = null
        store.open(object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean?, error: Throwable?) { opened = result }
        })
        assertEquals(true, opened)
    }

    @After
    fun reset() {
        // Restores the real schedulers so later tests are not left synchronous.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun seedsTheDefaultProgramsListsThemAndFindsThemByTitle() {
        // Opening seeds ten default programs with pids 1 to 10.
        assertEquals((1L..10L).toSet(), store.allPrograms().blockingFirst().map { it.pid }.toSet())
        assertEquals(listOf(4L), store.searchPrograms("program 4").blockingFirst().map { it.pid })
        // A second open seeds nothing twice.
        store.open(null)
        assertEquals(10, store.allPrograms().blockingFirst().size)
    }

    @Test
    fun heartsFollowIntoTheFavourites() {
        // Adding a heart marks the program, raises its heart count to 1 and puts it among the
        // favourites keyed by pid; removing it reverses all three.
        store.setMyHeart(3L, 7L, true, 1000L)
        assertTrue(store.isMyHeartProgram(3L))
        assertEquals(1, store.getProgram(3L)!!.heartCount)
        assertEquals(listOf(3L), store.allHeartPrograms().blockingFirst().keys.toList())

        store.setMyHeart(3L, 7L, false, 2000L)
        assertFalse(store.isMyHeartProgram(3L))
        assertEquals(0, store.getProgram(3L)!!.heartCount)
        assertTrue(store.allHeartPrograms().blockingFirst().isEmpty())
    }

    @Test
    fun playTimeIsSummedForTodayAndAveragedOverTheMonth() {
        val today = Calendar.getInstance()
        val year = today[Calendar.YEAR]
        val month = today[Calendar.MONTH]
        // increaseMyPlayTime answers today's new total: 120, then 120 + 30 = 150.
        assertEquals(120, store.increaseMyPlayTime(120))
        assertEquals(150, store.increaseMyPlayTime(30))
        assertEquals(150, store.getMyDayValue(PlaytimeDatabase.KEY_PLAY_TIME, year, month, today[Calendar.DAY_OF_MONTH]))
        // For the range from this month to this month, the first entry is this month's value, 150.
        assertEquals(150, store.getMyMonthValues(PlaytimeDatabase.KEY_PLAY_TIME, year, month, month)[0])
    }

    @Test
    fun aVersionOneStoreGainsTheRunCountAndItsWeightsRescaled() {
        val today = Calendar.getInstance()
        val (year, month, day) = listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).map { today[it] }
        val context = RuntimeEnvironment.getApplication()
        // Builds by hand a version-1 play-time database whose tables lack a run-count column, with
        // today's weight at 65.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("myplaytime.db"), null).apply {
            execSQL("CREATE TABLE ofday (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,month Integer DEFAULT 0,day Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0);")
            execSQL("CREATE TABLE ofmonth (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,month Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0);")
            execSQL("CREATE TABLE ofyear (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0);")
            execSQL("INSERT INTO ofday (year, month, day, weight) VALUES ($year, $month, $day, 65)")
            // Marking it version 1 makes the next open run the upgrade.
            version = 1
            close()
        }
        val upgraded = ProgramRepository(context)
        // The upgrade multiplies stored weights by ten: 65 becomes 650.
        assertEquals(650, upgraded.getMyDayValue(PlaytimeDatabase.KEY_WEIGHT, year, month, day))
        // The new run count starts at zero, so adding 2 answers 2.
        assertEquals(2, upgraded.increaseRunCountToday(2))
        assertEquals(2, upgraded.getRunCount(year, month, day))
    }
}
