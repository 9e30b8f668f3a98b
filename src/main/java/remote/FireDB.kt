/*
 * Stores and reads the app's programs, user hearts, user records, ad counters and subscriptions in
 * Firebase Realtime Database under /programs, /users, /ads and /subs, and reports results through
 * ResultCallback. One-shot reads pass each snapshot to a small ValueEventListener class, which
 * turns the children into Program objects or a heart map. Counters and heart toggles run as
 * transactions on the whole node, so concurrent clients are retried rather than overwritten. Live
 * program changes flow from two child listeners into programsSubject. Those listeners are attached
 * only while programsObservable has a subscriber, through startListening and stopListening.
 */
package remote

import app.clips.ChildEventListenerBuilder
import app.clips.toBaseException
import app.monetization.PurchaseRecord
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.model.LinkInfo
import com.syrania.skinnyyoga.model.PlayRecord
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.melraro.and.error.BaseError
import com.melraro.and.error.BaseException
import com.melraro.and.utils.HLog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FireDB : RemoteDataSource {

    /**
     * super.hashCode() is the identity hash from Any, so two FireDB instances log under different
     * hex suffixes after "FireDB@".
     */
    private val tag: String = "FireDB@${Integer.toHexString(super.hashCode())}"

    private val ref = FirebaseDatabase.getInstance().reference
    private val programsSubject = PublishSubject.create<RemoteProgram>()
    /**
     * Feeds only the change listener. It matches programs whose inCloud child is exactly true and
     * keeps the last 500, ordered by that value with ties broken by key. Edits to programs outside
     * that window send no changed event.
     */
    private val programsQuery: Query = run {
        ref.child("programs").orderByChild("inCloud").equalTo(true).limitToLast(500)
    }
    /**
     * The removal listener sits on the whole programs node rather than on the query. It fires when
     * a program node is deleted, not when a program merely leaves the inCloud window.
     */
    private val programsRef: DatabaseReference = run {
        ref.child("programs")
    }

    /**
     * throttleLast passes on only the newest event of each program every 1000 ms, so several
     * changes to one program inside one second reach subscribers as the last one only, while
     * changes to other programs still pass. Listening starts on each subscribe and stops on
     * dispose, and events from before a subscription are not replayed.
     */
    override fun programsObservable(): Observable<RemoteProgram> = programsSubject
        .groupBy { it.data.pid }
        .flatMap { it.throttleLast(1000, TimeUnit.MILLISECONDS) }
        .doOnSubscribe { startListening() }
        .doOnDispose { stopListening() }

    /**
     * Unlike programsQuery, this read has no 500 limit, so every program with inCloud true is read
     * once. AllProgramsListener then maps them on a background coroutine.
     */
    override fun queryAllProgramsInCloud(callback: ResultCallback<List<Program>?>) {
        ref.child("programs").orderByChild("inCloud").equalTo(true)
                .addListenerForSingleValueEvent(AllProgramsListener(callback))
    }

    override fun createProgram(p: Program, callback: ResultCallback<Boolean>?) {
        // setValue replaces the whole node at /programs/<pid>, so hearts or counts changed by
        // transactions since p was read are overwritten with p's values.
        ref.child(pathForProgram(p.pid)).setValue(p).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                HLog.i("skinny-", tag, "createProgram $p")
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, BaseException(BaseError.Sector.Network, BaseError.Code.UnknownError, "Error on build Program in remote", null, task.exception))
            }
        }
    }

    override fun findProgram(pid: Long, callback: ResultCallback<Program?>) {
        ref.child(pathForProgram(pid)).addListenerForSingleValueEvent(FindProgramListener(callback))
    }

    override fun getProgramsOfUser(userId: Long, callback: ResultCallback<List<Program>?>) {
        // equalTo takes a Double for numeric matches, so the Long user id is converted before the
        // query.
        ref.child("programs").orderByChild("userId").equalTo(userId.toDouble()).addListenerForSingleValueEvent(ProgramsListener(callback))
    }

    override fun addHeartOfUser(userId: Long, pid: Long, callback: ResultCallback<Boolean>?) {
        // The key gets a "pid:" prefix and the value is the current epoch milliseconds, which
        // getHeartsOfUser reads back as the heart time. Writing the same pid again only refreshes
        // that time.
        ref.child(pathForHeart(userId)).child("pid:" + pid).setValue(Date().time).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, task.exception)
            }
        }
    }

    override fun removeHeartOfUser(userId: Long, pid: Long, callback: ResultCallback<Boolean>?) {
        // Removing a heart that is not there still completes with a null error, so the callback
        // gets true.
        ref.child(pathForHeart(userId)).child("pid:" + pid).removeValue { databaseError, _ ->
            if (databaseError == null) {
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, databaseError.toBaseException())
            }
        }
    }

    override fun getHeartsOfUser(userId: Long, callback: ResultCallback<Map<Long, Long>?>) {
        // orderByValue asks the server for hearts sorted by their stored time, ascending.
        ref.child(pathForHeart(userId)).orderByValue().addListenerForSingleValueEvent(HeartsListener(callback))
    }

    override fun removeHeartsOfUser(userId: Long, pids: List<Long>) {
        // Every deletion goes into one updateChildren call, so all of them apply together. A null
        // value in updateChildren deletes that path.
        val updateValues = HashMap<String, Any?>()
        pids.forEach { pid ->
            updateValues[pathForHeart(userId) + "/pid:$pid/"] = null
        }
        // An empty pid list sends no request at all.
        if (updateValues.isNotEmpty()) {
            ref.updateChildren(updateValues)
        }
    }

    override fun updateHeartsToUser(userId: Long, myHearts: List<PlayRecord>) {
        val updateValues = HashMap<String, Any?>()
        // Each heart is written under a "pid:<id>" key and the bare "<id>" key is cleared.
        for (myHeart in myHearts) {
            updateValues[pathForHeart(userId) + "/pid:" + myHeart.programId + "/"] = myHeart.recordTime
            // Clearing the bare key leaves one entry per program. Otherwise HeartsListener would
            // map both key forms to the same pid, and the later one would win.
            updateValues[pathForHeart(userId) + "/" + myHeart.programId + "/"] = null
        }
        if (updateValues.isNotEmpty()) {
            ref.updateChildren(updateValues)
        }
    }

    override fun savePrograms(programs: List<Program>) {
        // Each program is a separate setValue with no completion listener. The writes are not
        // atomic across the list, and failures are not reported.
        for (program in programs) {
            ref.child(pathForProgram(program.pid)).setValue(program)
        }
    }

    override fun deleteUser(userId: Long, callback: ResultCallback<Boolean>?) {
        // Removing /users/<id> also removes the hearts, runCount and lastTime stored beneath it.
        // The record at /subs/<id> lies outside this path and stays.
        ref.child(pathForUser(userId)).removeValue { error, _ ->
            if (error == null) {
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, error.toException())
            }
        }
    }

    override fun setHeartToProgram(userId: Long, pid: Long, add: Boolean) {
        ref.child(pathForProgram(pid)).runTransaction(object : Transaction.Handler {

            override fun doTransaction(data: MutableData): Transaction.Result {
                // Firebase may first run the handler on locally cached data, which can be null.
                // Committing the data unchanged then lets the server rerun the handler with the
                // real value.
                val program = data.getValue(Program::class.java) ?: return Transaction.success(data)
                val userIdString = userId.toString()
                // Example: with hearts {"42": true}, userId 42 and add false, the count drops and
                // the entry is removed. With add true the same state falls to the else branch, so
                // a repeated add does not count twice.
                if (program.hearts.containsKey(userIdString) && !add) {
                    program.decreaseHearts()
                    program.hearts.remove(userIdString)
                } else if (!program.hearts.containsKey(userIdString) && add) {
                    program.increaseHearts()
                    program.hearts[userIdString] = true
                } else {
                    // The state already matches the request, so the data is committed as it is.
                    return Transaction.success(data)
                }

                data.value = program
                return Transaction.success(data)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                // Only logs. This method gives its caller no result.
                HLog.d("skinny-", tag, "complete setHeartToProgram : $error")
            }
        })
    }

    override fun setLastTime(userId: Long, time: Long) {
        // A plain write, not a transaction, so the last writer wins.
        ref.child(pathForUser(userId)).child("lastTime").setValue(time)
    }

    override fun increaseRunCount(userId: Long, callback: ResultCallback<Boolean>?) {
        ref.child(pathForUser(userId)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                // If the user node is missing, the data commits unchanged with a null error, and
                // the callback still reports true.
                val user = data.getValue(UserProfile::class.java) ?: return Transaction.success(data)
                // Example: a runCount of 4 is stored as 5. The server reruns this handler if
                // another client changed the node first.
                user.runCount += 1
                HLog.i("skinny-", tag, "user(${user.userId}) runCount: ${user.runCount}")
                data.value = user
                return Transaction.success(data)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.v("skinny-", tag, "increaseRunCount:onComplete: error=$databaseError")
                if (databaseError == null) {
                    callback?.onResult(true, null)
                } else {
                    callback?.onResult(false, databaseError.toBaseException())
                }
            }
        })
    }

    override fun increasePlayCount(pid: Long, callback: ResultCallback<Boolean>?) {
        ref.child(pathForProgram(pid)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                // A node that cannot be read as Program is committed unchanged, and the callback
                // then receives true.
                val program = data.getValue(Program::class.java) ?: return Transaction.success(data)
                program.playCount += 1
                data.value = program
                return Transaction.success(data)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.d("skinny-", tag, "increasePlayCount:onComplete: error=$databaseError")
                if (databaseError == null) {
                    callback?.onResult(true, null)
                } else {
                    callback?.onResult(false, databaseError.toBaseException())
                }
            }
        })
    }

    override fun removeProgram(pid: Long, callback: ResultCallback<Boolean>?) {
        ref.child(pathForProgram(pid)).removeValue { error, _ ->
            if (error == null) {
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, error.toBaseException())
            }
        }
    }

    override fun removePrograms(idList: List<Long>) {
        // Each id is removed separately, with no completion listener and no error report.
        for (id in idList) {
            ref.child(pathForProgram(id)).removeValue()
        }
    }

    override fun removeUserPrograms(userId: Long, callback: ResultCallback<Boolean>?) {
        // Reads the user's programs first and then deletes them in one multi-path update, so
        // either all of them go or none do.
        ref.child("programs").orderByChild("userId").equalTo(userId.toDouble())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        HLog.w("skinny-", tag, "Cancelled on removing all programs of user $userId")
                        callback?.onResult(false, databaseError.toException())
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Children that cannot be mapped to Program are skipped and therefore are
                        // not deleted.
                        val programs = dataSnapshot.children.mapNotNull {
                            it.getValue(Program::class.java)
                        }
                        val updateValues = programs
                                .fold(mutableMapOf<String, Any?>(), { map: MutableMap<String, Any?>, program: Program ->
                                    map["/programs/${program.pid}"] = null
                                    map
                                })

                        ref.updateChildren(updateValues) { error, _ ->
                            if (error == null) {
                                callback?.onResult(true, null)
                            } else {
                                callback?.onResult(false, error.toBaseException())
                            }
                        }
                    }
                })
    }

    override fun addHeadAdClicked(sponsorId: String) {
        ref.child(pathForHeadAds(sponsorId)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                val linkInfo = data.getValue(LinkInfo::class.java) ?: return Transaction.success(data)
                // A null clickCount counts as 0, so the first click stores 1. A missing sponsor
                // node is left untouched.
                linkInfo.clickCount = (linkInfo.clickCount ?: 0) + 1
                data.value = linkInfo
                return Transaction.success(data)
            }

            override fun onComplete(dataError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.d("skinny-", tag, "addHeadAdClicked:onComplete: error=${dataError}")
            }
        })
    }

    override fun addHeadAdOpened(sponsorId: String) {
        ref.child(pathForHeadAds(sponsorId)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                val linkInfo = data.getValue(LinkInfo::class.java) ?: return Transaction.success(data)
                // Same rule as clickCount: a null openCount starts from 0, and the first open
                // stores 1.
                linkInfo.openCount = (linkInfo.openCount ?: 0) + 1
                data.value = linkInfo
                return Transaction.success(data)
            }

            override fun onComplete(dataError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.d("skinny-", tag, "addHeadAdOpened:onComplete: error=${dataError}")
            }
        })
    }

    override fun addPoint(pid: Long, points: Int) {
        ref.child(pathForProgram(pid)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                val program = data.getValue(Program::class.java) ?: return Transaction.success(data)
                // Example: a point of 10 plus 5 stores 15, and a null point starts from 0.
                program.point = (program.point ?: 0) + points
                data.value = program
                return Transaction.success(data)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.d("skinny-", tag, "addPoint:onComplete: error=$databaseError")
            }
        })
    }

    override fun removePoint(pid: Long, points: Int) {
        ref.child(pathForProgram(pid)).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                val program = data.getValue(Program::class.java) ?: return Transaction.success(data)
                // Clamped at zero: a point of 3 minus 5 stores 0, not -2.
                program.point = max(0, (program.point ?: 0) - points)
                data.value = program
                return Transaction.success(data)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                HLog.d("skinny-", tag, "removePoint:onComplete: error=$databaseError")
            }
        })
    }

    /**
     * Nested rather than inner, so it holds no FireDB reference and cannot reach tag. Used by
     * getProgramsOfUser: unreadable children are dropped, and no match yields an empty list, not
     * null.
     */
    private class ProgramsListener(private val callback: ResultCallback<List<Program>?>) : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            callback.onResult(null, BaseException(BaseError.Sector.Network, BaseError.Code.UnknownError, "Error on query getProgramsOfUser in remote", null, error.toException()))
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val programs = mutableListOf<Program>()
            for (dataSnap in dataSnapshot.children) {
                val program = dataSnap.getValue(Program::class.java)
                if (program != null) {
                    programs.add(program)
                }
            }

            callback.onResult(programs, null)
        }
    }

    /**
     * Used by findProgram. Cancellation is wrapped in a network BaseException, and the found
     * program is passed back with a null error.
     */
    private class FindProgramListener(private val callback: ResultCallback<Program?>) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            callback.onResult(null, BaseException(BaseError.Sector.Network, BaseError.Code.UnknownError, "Error on find program", null, databaseError.toException()))
        }

        override fun onDataChange(snap: DataSnapshot) {
            val program = snap.getValue(Program::class.java)
            if (program != null) {
                callback.onResult(program, null)
            } else {
                // A missing node answers null, so the caller is not left waiting.
                callback.onResult(null, null)
            }
        }
    }

    private class HeartsListener(private val callback: ResultCallback<Map<Long, Long>?>) : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            callback.onResult(null, error.toException())
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            val map = HashMap<Long, Long>()
            snapshot.children.forEach { heartSnap ->
                heartSnap.key?.let {
                    // Keys are either "pid:<id>" or a bare "<id>".
                    val pid = if (it.contains(":")) {
                        // For "pid:17", split gives ["pid", "17"] and last() is "17". A key whose
                        // id part is not a number makes toLong throw.
                        it.split(":").last().toLong()
                    } else {
                        it.toLong()
                    }
                    // Firebase returns whole numbers as Long, which is what addHeartOfUser and
                    // updateHeartsToUser store here.
                    val time = heartSnap.value as Long
                    map[pid] = time
                }
            }
            callback.onResult(map, null)
        }
    }

    /**
     * Inner so it can read the outer tag.
     */
    private inner class AllProgramsListener(private val callback: ResultCallback<List<Program>?>) : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            callback.onResult(null, BaseException(BaseError.Sector.Network, BaseError.Code.UnknownError, "Error on queryAllInCloudPrograms in remote", null, error.toException()))
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Firebase delivers onDataChange on the main thread. Mapping the children moves to
            // Dispatchers.Default, so callback also runs on a background thread.
            CoroutineScope(Dispatchers.Default).launch {
                val programs = dataSnapshot.children.mapNotNull { it.getValue(Program::class.java) }
                HLog.d("skinny-", tag, "onDataChange ${programs.size}")
                callback.onResult(programs, null)
            }
        }
    }

    /**
     * Attached to programsQuery. Each changed program is pushed as a RemoteProgram, and a snapshot
     * that cannot be read as Program is dropped.
     */
    private val changedListener = ChildEventListenerBuilder()
        .changed { snapshot, previousChildName ->
            HLog.d("skinny-", tag, "onChildChanged: ${snapshot?.key}, $previousChildName")
            snapshot?.getValue(Program::class.java)?.let {
                programsSubject.onNext(RemoteProgram(it))
            }
        }

    /**
     * Attached to programsRef. The deleted program's last value is pushed with true as the second
     * argument.
     */
    private val removedListener = ChildEventListenerBuilder()
        .removed { snapshot ->
            snapshot?.getValue(Program::class.java)?.let {
                programsSubject.onNext(RemoteProgram(it, true))
            }
        }

    /**
     * Runs on every subscription to programsObservable. It must pair with stopListening, which
     * removes these same listener instances.
     */
    private fun startListening() {
        HLog.d("skinny-", tag, "------------------------> listenStart")
        programsQuery.addChildEventListener(changedListener)
        programsRef.addChildEventListener(removedListener)
    }

    private fun stopListening() {
        HLog.d("skinny-", tag, "------------------------> listenStop !!")
        programsQuery.removeEventListener(changedListener)
        programsRef.removeEventListener(removedListener)
    }

    override fun saveSubscription(userId: Long, subs: Map<String, PurchaseRecord>) {
        // setValue replaces the whole /subs/<userId> node with this map, so any record absent from
        // subs is deleted.
        ref.child(pathForSubs(userId)).setValue(subs)
    }

    override fun setInCloud(pid: Long, inCloud: Boolean) {
        // Writing true places the program in programsQuery and in the results of
        // queryAllProgramsInCloud. Writing false takes it out of both.
        ref.child("programs").child(pid.toString()).child("inCloud").setValue(inCloud)
    }

    companion object {
        fun pathForProgram(pid: Long): String {
            // pathForProgram(7) is "/programs/7". child() accepts a path with slashes, including
            // the leading one.
            return "/" + "programs" + "/" + pid.toString()
        }

        fun pathForHeart(userId: Long): String {
            // pathForHeart(5) is "/users/5/hearts", inside the user node that deleteUser removes.
            return "/" + CHILD_USERS + "/" + userId.toString() + "/" + "hearts"
        }

        fun pathForUser(userId: Long): String {
            return "/" + CHILD_USERS + "/" + userId.toString()
        }

        fun pathForHeadAds(sponsorId: String): String {
            // pathForHeadAds("abc") is "/ads/abc". The sponsor id is inserted as it stands, so a
            // "/" inside it adds path levels.
            return String.format("/%s/%s", "ads", sponsorId)
        }

        fun pathForSubs(userId: Long): String {
            // pathForSubs(5) is "/subs/5", a sibling of /users, not a child of it.
            return String.format("/%s/%s", "subs", userId.toString())
        }

        /**
         * Shared by pathForHeart and pathForUser, so both build paths under the same top-level
         * node.
         */
        const val CHILD_USERS = "users"
    }
}
