/*
 * Keeps programs, hearts and per-day counters in three local stores behind one repository, so
 * callers never touch a store directly. The first call to open seeds the default programs on an IO
 * thread and reports the result to the callback on the main thread, while open and close only move
 * a shared counter. Deleting programs or changing a user id updates the heart store first and then
 * the program table, so the two stay in step. Heart queries join heart records with their
 * programs. Today's run count and playtime are read, added to and written back under the current
 * calendar day.
 */
package app.program

import android.content.Context
import app.clips.UserSession
import app.component.addTo
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.PlayRecord
import com.syrania.skinnyyoga.model.Program
import com.melraro.and.error.BaseError
import com.melraro.and.error.BaseException
import com.melraro.and.utils.HLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class ProgramRepository(private val context: Context) {
    /**
     * The hex identity hash is part of the tag, so log lines from separate repository instances
     * can be told apart.
     */
    private val logTag = "YogaLocalDB@" + Integer.toHexString(hashCode())
    /**
     * All three stores are built from the same context when the repository is constructed, before
     * open is ever called.
     */
    private val programDao: ProgramDatabase = ProgramDatabase(context)
    private val heartStore: HeartDatabase = HeartDatabase(context)
    private val dayValueStore: PlaytimeDatabase = PlaytimeDatabase(context)

    /**
     * Collects the seeding subscription that open starts.
     */
    private val disposables = CompositeDisposable()

    /**
     * Counts open calls not yet matched by close. Seeding starts only when it is zero.
     */
    private var openCount = 0

    /**
     * Synchronized makes the zero check and the increment one step, so two threads calling open
     * together cannot both see zero and seed twice.
     */
    @Synchronized
    fun open(callback: ResultCallback<Boolean>?) {
        // Open, close, open moves the count 1, 0, 1 and seeds twice. The second pass inserts only
        // those default ids that are no longer stored.
        if (openCount == 0) {
            // Seeding runs on the IO scheduler and the callback runs on the main thread, after
            // open has returned and the count is already raised. A null callback still seeds but
            // reports nothing.
            addTo(
                Single.fromCallable { createDefaultPrograms() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { callback?.onResult(true, null) },
                        {
                            // A seeding exception is logged and then handed to the callback as an
                            // Initialization error that keeps the original throwable as its cause.
                            HLog.e("skinny-", logTag, it)
                            callback?.onResult(false, BaseException(BaseError.Sector.Initialization, BaseError.Code.UnknownError, "Error on creating default programs", null, it))
                        }
                    ),
                disposables
            )
        }
        // The count rises whether or not seeding later succeeds, so a failed seed still needs a
        // matching close.
        openCount++
        HLog.d("skinny-", logTag, "opened $openCount")
    }

    @Synchronized
    fun close() {
        // The guard keeps the count at zero or above when close is called more often than open.
        if (openCount > 0) {
            openCount--
        }
        HLog.d("skinny-", logTag, "closed $openCount")
    }

    /**
     * Synchronous, so it queries the program store on the caller's thread. allPrograms,
     * searchPrograms and myPrograms below return the store's observables instead.
     */
    fun getProgramList(user: Long): List<Program> {
        return programDao.getProgramsOfUserId(user)
    }

    fun allPrograms(): Observable<List<Program>> {
        return programDao.programs()
    }

    fun searchPrograms(text: String): Observable<List<Program>> {
        return programDao.programs(text)
    }

    fun myPrograms(userId: Long): Observable<List<Program>> {
        return programDao.programs(userId)
    }

    fun getProgramsCount(user: Long): Int {
        return programDao.getProgramsCountOfUserId(user)
    }

    fun upsertPrograms(programs: List<Program>): Int {
        return programDao.insertOrUpdate(programs)
    }

    fun upsertProgram(program: Program): Long {
        return programDao.insertOrUpdate(program)
    }

    fun getProgram(programId: Long): Program? {
        return programDao.getProgram(programId)
    }

    /**
     * Heart records for the id are deleted before the program row. The return value counts only
     * program rows removed.
     */
    fun removeProgram(programId: Long): Int {
        heartStore.delete(programId)
        return programDao.delete(programId)
    }

    fun removePrograms(programIds: List<Long>): Int {
        heartStore.delete(programIds)
        return programDao.deletePrograms(programIds)
    }

    /**
     * The ids are read before the delete, because once the user's programs are gone they can no
     * longer be looked up to clear their hearts.
     */
    fun removeProgramsOfUser(user: Long): Int {
        val programIds = programDao.getProgramIdListOfUser(user)
        heartStore.delete(programIds)
        return programDao.deleteProgramOfUser(user)
    }

    /**
     * The heart store's user id is rewritten as well, so moved programs keep their hearts. Only
     * the program row count is returned.
     */
    fun changeProgramsUserId(from: Long, to: Long): Int {
        heartStore.replaceUserId(from, to)
        return programDao.changeUserId(from, to)
    }

    /**
     * Only the program table changes here. Heart records are not touched.
     */
    fun changeProgramsCloudIn(userId: Long, cloudIn: Boolean): Int {
        return programDao.setInCloudOfUser(userId, cloudIn)
    }

    //////////// HEART
    fun allHeartPrograms(): Observable<LinkedHashMap<Long, Program?>> {
        // Each emission of the heart list runs a new program query through mapHeartPrograms, on
        // whatever thread that emission arrives on.
        return heartStore.myHearts()
            .flatMap { records -> Observable.fromCallable { mapHeartPrograms(records) }}
    }

    fun allHearts(): Observable<List<PlayRecord>> {
        return heartStore.myHearts()
    }

    fun getMyHeart(programId: Long): PlayRecord? {
        return heartStore.getMyHeart(programId)
    }

    fun getMyHeartList(): ArrayList<PlayRecord> {
        return heartStore.getHeartList()
    }

    fun setMyHeartList(hearts: List<PlayRecord>) {
        heartStore.setMyHeartList(hearts)
    }

    /**
     * @return map of program id to its program, or null when the program is not found
     */
    private fun mapHeartPrograms(heartList: List<PlayRecord>): LinkedHashMap<Long, Program?> {
        // Ids are collected in heart-list order, and the map below keeps that order.
        val programIds = ArrayList<Long>(heartList.size)
        for (heart in heartList) {
            programIds.add(heart.programId)
        }
        // A single query fetches every program for the collected ids.
        val programList = programDao.getProgramsIn(programIds)
        val map = LinkedHashMap<Long, Program?>()
        // Each id is matched by a linear scan of the fetched list. Hearts for 5 and 9 with only
        // program 5 stored give {5=program 5, 9=null}. A repeated id keeps one entry in its first
        // position.
        for (id in programIds) {
            var program: Program? = null
            for (p in programList) {
                if (p.pid == id) {
                    program = p
                    break
                }
            }
            map[id] = program
        }
        return map
    }

    fun isMyHeartProgram(programId: Long): Boolean {
        return heartStore.isMyHeart(programId)
    }

    /**
     * The heart store is written first. Then userId is added to or removed from the program's
     * hearts depending on isHeart.
     */
    fun setMyHeart(program: Long, userId: Long, isHeart: Boolean, timeMillis: Long) {
        heartStore.setMyHeart(program, userId, isHeart, timeMillis)
        if (isHeart)
            programDao.addHeart(program, userId)
        else
            programDao.removeHeart(program, userId)
    }

    /**
     * An id of zero or less is skipped, the same rule the play count helpers use.
     */
    fun setInCloud(programId: Long, cloudIn: Boolean) {
        if (programId > 0) {
            programDao.setInCloud(programId, cloudIn)
        }
    }

    /**
     * Heart records for the ids are deleted first. Then userId is removed from each of those
     * programs' hearts.
     */
    fun removeMyHearts(pids: List<Long>, userId: Long) {
        heartStore.delete(pids)
        programDao.removeHearts(pids, userId)
    }

    /**
     * Inserts each of the default ids 1 to 10 that is not yet stored, under the admin id, with its
     * list of step codes. It returns true when it finishes, and any exception from the stores
     * reaches open's error handler instead.
     */
    private fun createDefaultPrograms(): Boolean {
        // set(year, month, day) changes only the date, so the hour, minute and second still come
        // from the current time. This value is the base for every seeded timestamp.
        val calendar = Calendar.getInstance(Locale.KOREA)
        calendar.set(2014, Calendar.AUGUST, 1)

        // Returns which of the default ids already exist. Each block below skips an id that
        // exists, so a stored row is left as it is.
        val programs = programDao.getProgramIdsIn(arrayOf(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L))

        // Blocks run from id 10 down to 1, and each one moves the calendar a minute on before it
        // inserts. If all ten are missing, 10 gets base plus 1 minute and 1 gets base plus 10. If
        // only 3 and 7 are missing, 7 gets plus 1 and 3 gets plus 2.
        if (!programs.contains(10L)) {
            calendar.add(Calendar.MINUTE, 1)

            // Repeated codes are added as separate entries, so the list keeps every repetition.
            val program: MutableList<String> = ArrayList()
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_9")
            program.add("s3_11")
            program.add("s3_12")
            program.add("s4_2")
            program.add("s4_7")
            program.add("s7_3")
            program.add("s7_4")
            // The title and description are read from string resources at seeding time, so they
            // follow the configuration the context has then. The two zeros and false are the same
            // for every default program.
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 10L, context.getString(R.string.program_default_10), context.getString(R.string.program_default_desc10), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 9. The calendar moves on only if this block runs.
        if (!programs.contains(9L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s5_5")
            program.add("s3_123")
            program.add("s3_17")
            program.add("s5_4")
            program.add("s5_5")
            program.add("s3_7")
            program.add("s3_4")
            program.add("s2_5")
            program.add("s2_1")
            program.add("s2_1")
            program.add("s5_10")
            program.add("s2_10")
            program.add("s2_12")
            program.add("s6_10")
            program.add("s4_4")
            program.add("s4_7")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 9L, context.getString(R.string.program_default_9), context.getString(R.string.program_default_desc9), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 8.
        if (!programs.contains(8L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s2_2")
            program.add("s5_5")
            program.add("s3_123")
            program.add("s5_4")
            program.add("s5_5")
            program.add("s5_7")
            program.add("s2_4")
            program.add("s2_1")
            program.add("s2_12")
            program.add("s4_3")
            program.add("s4_5")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 8L, context.getString(R.string.program_default_8), context.getString(R.string.program_default_desc8), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 7.
        if (!programs.contains(7L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s2_2")
            program.add("s3_123")
            program.add("s4_1")
            program.add("s5_3")
            program.add("s5_5")
            program.add("s2_4")
            program.add("s3_6")
            program.add("s5_3")
            program.add("s5_10")
            program.add("s3_18")
            program.add("s2_9")
            program.add("s6_10")
            program.add("s4_4")
            program.add("s4_3")
            program.add("s7_1")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 7L, context.getString(R.string.program_default_7), context.getString(R.string.program_default_desc7), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 6.
        if (!programs.contains(6L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s4_4")
            program.add("s7_4")
            program.add("s4_7")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 6L, context.getString(R.string.program_default_6), context.getString(R.string.program_default_desc6), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 5.
        if (!programs.contains(5L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s6_1")
            program.add("s7_1")
            program.add("s6_9")
            program.add("s3_11")
            program.add("s3_12")
            program.add("s6_5")
            program.add("s6_5")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 5L, context.getString(R.string.program_default_5), context.getString(R.string.program_default_desc5), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 4.
        if (!programs.contains(4L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s3_123")
            program.add("s2_2")
            program.add("s2_4")
            program.add("s2_4")
            program.add("s2_5")
            program.add("s2_1")
            program.add("s2_1")
            program.add("s4_3")
            program.add("s4_5")
            program.add("s4_7")
            program.add("s2_12")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 4L, context.getString(R.string.program_default_4), context.getString(R.string.program_default_desc4), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 3.
        if (!programs.contains(3L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s4_1")
            program.add("s5_2")
            program.add("s5_2")
            program.add("s5_3")
            program.add("s5_3")
            program.add("s5_4")
            program.add("s5_4")
            program.add("s5_5")
            program.add("s3_18")
            program.add("s2_10")
            program.add("s2_10")
            program.add("s6_10")
            program.add("s2_10")
            program.add("s4_7")
            program.add("s7_1")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 3L, context.getString(R.string.program_default_3), context.getString(R.string.program_default_desc3), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 2.
        if (!programs.contains(2L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s3_123")
            program.add("s2_3")
            program.add("s3_123")
            program.add("s2_2")
            program.add("s5_5")
            program.add("s3_6")
            program.add("s3_6")
            program.add("s4_1")
            program.add("s3_18")
            program.add("s3_18")
            program.add("s6_10")
            program.add("s4_4")
            program.add("s4_5")
            program.add("s7_1")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 2L, context.getString(R.string.program_default_2), context.getString(R.string.program_default_desc2), program, 0, 0, calendar.timeInMillis, false)
        }
        // Same pattern for id 1, the last inserted, so it gets the latest timestamp of those
        // seeded in this pass.
        if (!programs.contains(1L)) {
            calendar.add(Calendar.MINUTE, 1)

            val program: MutableList<String> = ArrayList()
            program.add("s1_1")
            program.add("s1_2")
            program.add("s1_3")
            program.add("s2_1")
            program.add("s2_2")
            program.add("s2_1")
            program.add("s2_2")
            program.add("s2_4")
            program.add("s3_18")
            program.add("s5_7")
            program.add("s2_12")
            program.add("s2_12")
            program.add("s4_3")
            program.add("s4_5")
            program.add("s4_1")
            program.add("s4_1")
            program.add("s7_1")
            program.add("s7_3")
            program.add("s7_4")
            programDao.insertOrUpdate(UserSession.ADMIN_ID, 1L, context.getString(R.string.program_default_1), context.getString(R.string.program_default_desc1), program, 0, 0, calendar.timeInMillis, false)
        }

        return true
    }

    /**
     * Adds count to today's stored run count and returns the new total. Previous 3 with count = 1
     * stores and returns 4. The month comes from Calendar.MONTH, so it is zero-based: March is 2.
     */
    fun increaseRunCountToday(count: Int): Int {
        // "Today" comes from the default time zone and locale of Calendar.getInstance().
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        // The read and the write are two separate store calls, and the returned sum is computed
        // here, not read back.
        val runCountPrevious = dayValueStore.getRunCount(year, month, dayOfMonth)
        dayValueStore.setRunCount(year, month, dayOfMonth, runCountPrevious + count)
        return runCountPrevious + count
    }

    /**
     * The month must be zero-based to match the keys that increaseRunCountToday writes.
     */
    fun getRunCount(year: Int, month: Int, date: Int): Int {
        return dayValueStore.getRunCount(year, month, date)
    }

    /**
     * The key selects which stored series to read, for example "playtime" as used in
     * increaseMyPlayTime.
     */
    fun getMyMonthValues(key: String, year: Int, startMonth: Int, endMonth: Int): IntArray {
        return dayValueStore.getMonthValues(key, year, startMonth, endMonth)
    }

    fun getMyDayValues(key: String, year: Int, month: Int, startDay: Int, endDay: Int): IntArray {
        return dayValueStore.getDayValues(key, year, month, startDay, endDay)
    }

    fun getMyDayValue(key: String, year: Int, month: Int, date: Int): Int {
        return dayValueStore.getDayValue(key, year, month, date)
    }

    /**
     * The month is zero-based, since it goes straight into Calendar.set.
     */
    fun setMyWeight(year: Int, month: Int, date: Int, weight: Int) {
        val calendar = Calendar.getInstance()
        // Only year, month and day are replaced, so the time fields stay at the current time when
        // the calendar reaches the store.
        calendar.set(year, month, date)

        dayValueStore.setMyWeight(calendar, weight)
    }

    /**
     * Reads today's "playtime" value, adds seconds and writes the sum back. 120 stored plus
     * seconds = 30 stores and returns 150.
     */
    fun increaseMyPlayTime(seconds: Int): Int {
        val calendar = Calendar.getInstance()
        // The value is read through the generic day-value getter with the "playtime" key and
        // written through setPlayTime. The sum grows over calls only while both address the same
        // stored value.
        var playtime = dayValueStore.getDayValue("playtime", calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        playtime += seconds

        dayValueStore.setPlayTime(calendar, playtime)

        return playtime
    }

    /**
     * increasePlayCount passes the new total here, not an increment. Ids of zero or less are
     * skipped.
     */
    private fun setPlayCountSafe(program: Long, playCount: Int) {
        if (program > 0) {
            programDao.setPlayCount(program, playCount)
        }
    }

    /**
     * A stored count of 4 writes and returns 5. For an id of zero or less, nothing is read or
     * written, and every call returns 1.
     */
    fun increasePlayCount(program: Long): Int {
        val playCount = getPlayCountSafe(program) + 1

        setPlayCountSafe(program, playCount)

        return playCount
    }

    /**
     * Ids of zero or less give 0 without querying the program store.
     */
    private fun getPlayCountSafe(program: Long): Int {
        return if (program > 0) programDao.getPlayCount(program) else 0
    }

}
