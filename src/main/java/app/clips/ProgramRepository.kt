/*
 * Declares the program-data contract the app depends on. It offers reactive streams of programs,
 * favorites and hearts, flags for fetching and remote listening, and operations for program
 * storage, hearts, play and run counts, personal statistics, sync and subscriptions. It also
 * exposes its local store and remote source directly, so callers can reach either one beside the
 * combined methods.
 */
package app.clips

import app.monetization.PurchaseRecord
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.model.Clip
import com.syrania.skinnyyoga.model.PlayRecord
import com.syrania.skinnyyoga.model.Program
import com.melraro.and.base.TypedCallback
import io.reactivex.Observable
import remote.RemoteDataSource

/**
 * Most results arrive through callbacks or Observable streams. getClip, getClips, isMyHeartProgram,
 * runCount and the running-time methods answer synchronously.
 */
interface ProgramRepository {
    val isListeningRemote: Boolean
    val isFetching: Boolean
    /**
     * LinkedHashMap keeps the favorites in insertion order, and a key may map to null instead of a
     * Program.
     */
    val allFavorites: Observable<LinkedHashMap<Long, Program?>>
    val allPrograms: Observable<List<Program>>
    val allHearts: Observable<List<PlayRecord>>
    val runCount: Int
    /**
     * Typed as app.program.ProgramRepository, a different interface that shares this one's simple
     * name, so the fully qualified name is required here.
     */
    val local: app.program.ProgramRepository
    val remote: RemoteDataSource
    fun getAllClips(): List<Clip>

    fun addFetchCompleteListener(listener: (Int) -> Unit)
    fun removeFetchCompleteListener(listener: (Int) -> Unit)

    /**
     * Where a callback parameter is nullable, as here, callers may pass null when they don't need
     * the outcome.
     */
    fun open(callback: ResultCallback<Boolean>?)
    fun getProgram(id: Long, callback: ResultCallback<Program>)
    fun isMyHeartProgram(programId: Long): Boolean
    fun setMyHeartProgram(userId: Long, programId: Long, isHeart: Boolean)
    fun removeMyHearts(userId:Long, pids: List<Long>)
    fun addPoint(programId: Long, point: Int)
    fun removePoint(programId: Long, point: Int)

    fun getClip(id: String): Clip?
    fun getClips(ids: List<String>): List<Clip>

    fun searchPrograms(query: String): Observable<List<Program>>
    fun fetch()
    fun cancelFetching()

    fun listenRemoteChanges()

    fun getProgramsCountOfUser(userId: Long, callback: TypedCallback<Int>)
    fun getProgramsOfUser(userId: Long, callback: ResultCallback<List<Program>>)

    fun myPrograms(userId: Long): Observable<List<Program>>
    fun getPrograms(page: Int, callback: ResultCallback<List<Program>>)
    fun getMyHeart(programId: Long, callback: ResultCallback<PlayRecord?>)
    fun getMyHearts(callback: ResultCallback<List<PlayRecord>>)


    fun setProgramInCloud(id: Long, inCloud: Boolean, callback: TypedCallback<Boolean>?)
    /**
     * The month and day variants deliver an IntArray, while getMyStat delivers one Int for a
     * single date; all three select their data by key.
     */
    fun getMyStatsByMonth(key: String, year: Int, start: Int, end: Int, callback: ResultCallback<IntArray>)
    fun getMyStatsByDay(key: String, year: Int, month: Int, start: Int, end: Int, callback: ResultCallback<IntArray>)
    fun getMyStat(key: String, year: Int, month: Int, day: Int, callback: ResultCallback<Int>)
    fun increasePlayCount(programId: Long, callback: TypedCallback<Int>?)
    fun increaseRunCount(userId: Long, callback: TypedCallback<Int>?)
    fun increaseMyPlayTime(seconds: Int, callback: TypedCallback<Int>?)
    fun setMyWeight(year: Int, month: Int, day: Int, weight: Int, completion: ResultCallback<Int>?)


    fun insertProgram(program: Program, callback: ResultCallback<Long>?)
    /**
     * The single delete reports an Int while the batch delete reports a Boolean; both take the
     * cached flag.
     */
    fun deleteProgram(id: Long, cached: Boolean, callback: ResultCallback<Int>?)
    fun deletePrograms(ids: List<Long>, cached: Boolean, callback: ResultCallback<Boolean>?)

    /**
     * Both sync methods return an Observable of Boolean instead of taking a callback, so they can
     * be chained in Rx flows.
     */
    fun syncPrograms(userId: Long): Observable<Boolean>
    fun syncHearts(userId: Long): Observable<Boolean>
    fun saveSubscription(userId: Long, subscriptions: Map<String, PurchaseRecord>)

    fun close()

    fun getRunningTime(program: Program): Int
    fun calculateRunningTime(clipIds: List<String>): Int
}
