/*
 * Declares the server operations the program repository calls: shared programs, users' hearts,
 * counters and subscription records. Most calls answer through a ResultCallback, which some of
 * them take as optional. programsObservable pushes each change to a shared program as a
 * RemoteProgram.
 */
package remote

import app.monetization.PurchaseRecord
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.model.PlayRecord
import com.syrania.skinnyyoga.model.Program
import io.reactivex.Observable

/**
 * The server side of the program repository: shared programs, users' hearts, counters and
 * subscription records.
 */
interface RemoteDataSource {
    fun programsObservable(): Observable<RemoteProgram>
    fun queryAllProgramsInCloud(callback: ResultCallback<List<Program>?>)
    fun createProgram(p: Program, callback: ResultCallback<Boolean>?)
    /**
     * In the tests, a pid with no program answers null as the result and null as the error.
     */
    fun findProgram(pid: Long, callback: ResultCallback<Program?>)
    fun getProgramsOfUser(userId: Long, callback: ResultCallback<List<Program>?>)
    /**
     * In the tests, this leaves a Long under users/<userId>/hearts/pid:<pid> and answers true.
     */
    fun addHeartOfUser(userId: Long, pid: Long, callback: ResultCallback<Boolean>?)
    fun removeHeartOfUser(userId: Long, pid: Long, callback: ResultCallback<Boolean>?)
    fun getHeartsOfUser(userId: Long, callback: ResultCallback<Map<Long, Long>?>)
    fun removeHeartsOfUser(userId: Long, pids: List<Long>)
    fun updateHeartsToUser(userId: Long, myHearts: List<PlayRecord>)
    fun savePrograms(programs: List<Program>)
    fun deleteUser(userId: Long, callback: ResultCallback<Boolean>?)
    fun setHeartToProgram(userId: Long, pid: Long, add: Boolean)
    fun setLastTime(userId: Long, time: Long)
    fun increaseRunCount(userId: Long, callback: ResultCallback<Boolean>?)
    fun increasePlayCount(pid: Long, callback: ResultCallback<Boolean>?)
    fun removeProgram(pid: Long, callback: ResultCallback<Boolean>?)
    fun removePrograms(idList: List<Long>)
    fun removeUserPrograms(userId: Long, callback: ResultCallback<Boolean>?)
    fun addHeadAdClicked(sponsorId: String)
    fun addHeadAdOpened(sponsorId: String)
    fun addPoint(pid: Long, points: Int)
    fun removePoint(pid: Long, points: Int)
    fun saveSubscription(userId: Long, subs: Map<String, PurchaseRecord>)
    fun setInCloud(pid: Long, inCloud: Boolean)
}

/**
 * A shared program that changed in the database, or was removed from it when removing is true.
 */
data class RemoteProgram(val data: Program, val removing: Boolean = false)
