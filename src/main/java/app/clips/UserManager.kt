/*
 * Keeps one in-memory UserProfile for the app user in step with Firebase Authentication, the
 * Firebase Realtime Database, the BgmSettings preferences and the program repository. At startup
 * syncInitialUserData does one of two things. For a signed-in, online user it links the account to
 * its remote record through syncProfileAndMake: it copies provider data, looks the user up by fbId
 * or ggId, then creates or merges. Otherwise it rebuilds a local user from preferences. Logout and
 * expire both go through resetUserData, which issues a fresh timestamp id and moves local programs
 * from the old id to the new one. Most remote steps are deferred Observables, so no work starts
 * before subscription.
 */
package app.clips

import android.content.Context
import app.component.addTo
import app.monetization.AnalyticsLogger
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.model.UserProfile
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melraro.and.base.Optional
import com.melraro.and.base.TypedCallback
import com.melraro.and.utils.HLog
import com.melraro.and.utils.isInternetAvailable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import remote.FireDB
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The repository supplies local and remote program storage; the preferences hold the user id and
 * profile fields across launches.
 */
class UserManager(private val repository: ProgramRepository,
                  private val preference: BgmSettings) : UserSession {

    /**
     * Adding the identity hash in hex lets log lines from separate instances be told apart.
     */
    private val tag = "YogaUserManager@${Integer.toHexString(super.hashCode())}"

    override fun isTesterId(userId: Long): Boolean {
        // Compares the decimal string form of the id with one fixed literal, so exactly one id
        // yields true.
        return userId.toString() == "953128098054418"
    }

    /**
     * The object returned by me() and mutated in place by every sync and reset path, so holders of
     * the reference see later changes.
     */
    private val user = UserProfile()

    private val auth = FirebaseAuth.getInstance()

    private val database = FirebaseDatabase.getInstance().reference

    private val disposables = CompositeDisposable()

    /**
     * Holds findUser results by id. A null entry is treated as a miss by findUser, so ids whose
     * lookup failed or found nothing are queried again.
     */
    private val userCache = HashMap<Long, UserProfile?>()

    /**
     * Crashlytics is only obtained on first use, which happens only when sign-out or account
     * deletion fails.
     */
    private val crashlyticsLazy = lazy { FirebaseCrashlytics.getInstance() }
    private val crashlytics: FirebaseCrashlytics by crashlyticsLazy

    /**
     * Only logs the auth state as one of three cases: no user, anonymous, or a provider account.
     */
    private val authListener = FirebaseAuth.AuthStateListener { auth ->
        if (auth.currentUser == null) {
            HLog.w("skinny-", tag, "누구냐 ")
        } else {
            val curruser = auth.currentUser
            if (curruser!!.isAnonymous) {
                HLog.v("skinny-", tag, "누군가 in FA")
            } else {
                HLog.v("skinny-", tag, "사용자 in Fire")
            }
        }
    }

    init {
        // Firebase also invokes the listener once right after registration, so the current state
        // is logged at construction.
        auth.addAuthStateListener(authListener)
    }

    override fun me(): UserProfile {
        return user
    }

    override val isLogined: Boolean get() {
        // True only for a signed-in, non-anonymous Firebase user; a null user or an anonymous one
        // gives false.
        return auth.currentUser?.isAnonymous?.not() ?: false
    }

    override fun logout(context: Context, callback: ResultCallback<Boolean>) {
        AuthUI.getInstance().signOut(context)
                .addOnCompleteListener { onSignOutComplete(callback, it) }
    }

    /**
     * Sign-out failure reports a null result, while a failed local reset reports false, so callers
     * can tell the two apart.
     */
    private fun onSignOutComplete(callback: ResultCallback<Boolean>, task: Task<Void>) {
        if (task.isSuccessful) {
            // The reset runs on the io scheduler and the callback on the main thread.
            resetUserData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ callback.onResult(true, null) },
                            { callback.onResult(false, it) })
        } else {
            crashlytics.log("signOut failed: ${task.exception}")
            callback.onResult(null, task.exception)
        }
    }

    private fun resetUserData(): Observable<UserIdChange> {
        // Nothing runs until subscription; resetLocalUser swaps the id first, and the pair is
        // carried through both maps.
        return Observable.fromCallable { resetLocalUser() }
                .map { oneUser ->
                    HLog.d("skinny-", tag, "기존 프로그램의 공유 설정을 되돌려 놓는다.")
                    // Both repository calls are given the old id, and the cloud flag is cleared
                    // before the programs are moved to the new id.
                    val count = repository.local.changeProgramsCloudIn(oneUser.old, false)
                    HLog.d("skinny-", tag, "$count 개 inCloud -> false")
                    return@map oneUser
                }
                .map { oneUser ->
                    HLog.d("skinny-", tag, "기존 아이디로 저장된 프로그램을 새 userId로 변경")
                    HLog.d("skinny-", tag, "기존 userId ${oneUser.old} -> 새 userId ${oneUser.new} 변경")
                    val count = repository.local.changeProgramsUserId(oneUser.old, oneUser.new)
                    HLog.d("skinny-", tag, "$count 개 프로그램 사용자 아이디 변경")
                    return@map oneUser
                }
    }

    private fun resetLocalUser(): UserIdChange {
        val oldUserId = user.userId
        // The new id is the current epoch time in milliseconds, so it is positive and differs from
        // the old one unless both came from the same millisecond.
        val newUserId = System.currentTimeMillis()
        with(user) {
            userId = newUserId
            // The in-memory name becomes "You" while the stored userName is cleared to null.
            name = "You"
            fbId = null
            ggId = null
            profilePicUrl = null
        }

        with(preference) {
            userName = null
            userFbId = null
            userGgId = null
            userProfilePicUrl = null
            userId = newUserId
        }

        return UserIdChange(oldUserId, newUserId)
    }

    override fun syncProfileAndMake(sendToRemote: Boolean): Observable<Long> {
        // The steps run in a fixed order. First the provider data is copied into user. Then the
        // users node is searched, and the remaining steps run on io. With no match, the current
        // user is written as a new record. With a match, the local user adopts the remote id and,
        // when sendToRemote is set, also downloads its programs. Each branch emits a user id.
        return updateMeWithFirebase()
                .flatMap { queryExistingUser(it) }
                .observeOn(Schedulers.io())
                .flatMap { optUser ->
                    HLog.i("skinny-", tag, "syncProfileAndMake -> update from remote")

                    val profile = optUser.value
                    if (profile == null) {
                        HLog.d("skinny-", tag, "make 새로운 사용자다!!")
                        makeNewUser(user)
                    } else {
                        HLog.d("skinny-", tag, "update 기 사용자")
                        if (sendToRemote) {
                            updateExistUser(profile).flatMap { saveUserPrograms(it) }
                        } else {
                            updateExistUser(profile)
                        }
                    }
                }
    }

    override fun syncInitialUserData(
        context: Context,
        callback: ResultCallback<Boolean>
    ) {
        // A stored id of 0 or less means no local user exists yet.
        val userId = preference.userId
        val logined = isLogined
        // The remote path needs both a non-anonymous account and a network connection; anything
        // else takes the local path.
        if (logined && context.isInternetAvailable()) {
            // Setting the stored id first lets updateExistUser move programs from this id to the
            // remote one.
            user.userId = userId

            HLog.d("skinny-", tag, "login user!! userId: $userId")

            // firstOrError takes the first emitted id, then the last-sync time is written under
            // user.userId, which by then may be the remote id.
            syncProfileAndMake(false)
                    .flatMap { repository.syncHearts(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .firstOrError()
                    .subscribe({
                        repository.remote.setLastTime(user.userId, Date().time)
                        callback.onResult(true, null)
                    }, {
                        callback.onResult(false, it)
                    })
                    .addTo(disposables)
        } else {
            // 로그인이 없으면 익명 사용자 삭제
            auth.currentUser?.let {
                // Only anonymous accounts are deleted, so a provider account that is merely
                // offline is kept.
                if (it.isAnonymous) {
                    AuthUI.getInstance().delete(context)
                    AnalyticsLogger.instance.anonymousDeleted(preference.userId)
                }
            }

            // For example, a stored 0 yields a new millisecond id that is saved to preferences,
            // while a positive stored id is reused unchanged.
            val finalId = if (userId <= 0) {
                System.currentTimeMillis().also {
                    preference.userId = it
                    HLog.i("skinny-", tag, "created new local user!! userId $it")
                }
            } else userId

            with(user) {
                this.userId = finalId
                name = preference.userName
                fbId = preference.userFbId
                ggId = preference.userGgId
                profilePicUrl = preference.userProfilePicUrl
                runCount = repository.runCount
            }

            // Reported synchronously, before hearts are loaded.
            callback.onResult(true, null)
        }

        // Runs on both paths. Each emission is delayed by 300 ms and then replaces the whole
        // hearts map. Keys are program ids as strings and values are record times.
        repository.allHearts
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    with(user) {
                        hearts.clear()
                        it.forEach {
                            val programId = it.programId.toString()
                            hearts[programId] = it.recordTime
                        }
                    }
                    HLog.d("skinny-", tag, "hearts changes: ${it.size}")
                }
                .addTo(disposables)
    }

    /**
     * Firebase Authentication의 로그인 정보로 현재 사용자 객체를 갱신해 반환
     * 익명 사용자이거나 페이스북/구글 계정이 없으면 갱신 없이 그대로 반환 (RxJava carries no null)
     */
    private fun updateMeWithFirebase(): Observable<UserProfile> {
        return Observable.fromCallable { user }
                .map {
                    // The non-null assertion throws when nobody is signed in, which turns into an
                    // error for the caller's stream.
                    val curruser = FirebaseAuth.getInstance().currentUser!!

                    if (curruser.isAnonymous) {
                        HLog.w("skinny-", tag, "current user is anonymous")
                        return@map user
                    }

                    // Each provider entry overwrites name, photo and ids, so the last entry
                    // decides. For [firebase, google] the first pass clears both ids and the
                    // second sets ggId.
                    for (profile in curruser.providerData) {
                        with(user) {
                            name = profile.displayName
                            profilePicUrl = profile.photoUrl?.toString()
                        }

                        when {
                            profile.providerId.startsWith("facebook") -> {
                                HLog.i("skinny-", tag, "facebook user: ${profile.uid}")
                                with(user) {
                                    fbId = profile.uid
                                    ggId = null
                                }
                            }
                            profile.providerId.startsWith("google") -> {
                                HLog.i("skinny-", tag, "google user: ${profile.uid}")
                                with(user) {
                                    fbId = null
                                    ggId = profile.uid
                                }
                            }
                            else -> {
                                with(user) {
                                    fbId = null
                                    ggId = null
                                }
                            }
                        }
                    }

                    // Profile fields are persisted only when a Facebook or Google id was found;
                    // both branches return the same user object.
                    if (user.fbId != null || user.ggId != null) {
                        with(preference) {
                            userName = user.name
                            userFbId = user.fbId
                            userGgId = user.ggId
                            userProfilePicUrl = user.profilePicUrl
                        }
                    } else {
                        return@map user
                    }

                    return@map user
                }
    }

    private fun makeNewUser(fireUser: UserProfile): Observable<Long> {
        // Deferring means the database write starts only when the stream is subscribed.
        return Observable.defer { createPushUser(fireUser) }
    }

    /**
     * Writes the whole profile at the user's path and then emits the id or the error. It never
     * completes, so downstream sees one item.
     */
    private fun createPushUser(fireUser: UserProfile) = Observable.create<Long> { emitter ->
        database.child(FireDB.pathForUser(fireUser.userId))
                .setValue(fireUser)
                .addOnCompleteListener { task ->
                    if (task.exception != null) {
                        emitter.onError(task.exception!!)
                    } else {
                        emitter.onNext(fireUser.userId)
                    }
                }
    }

    /**
     * fbId 또는 ggid 값으로 기등록 사용자 정보 반환
     */
    private fun queryExistingUser(fireUser: UserProfile): Observable<Optional<UserProfile>> {
        return Observable.defer { createUserQuery(fireUser) }
    }

    private fun createUserQuery(fireUser: UserProfile) = Observable.create<Optional<UserProfile>> { emitter ->
        val ref = if (fireUser.fbId != null) {
            HLog.d("skinny-", tag, "query fbId ${fireUser.fbId}")
            database.child("users").orderByChild("fbId").equalTo(fireUser.fbId)
        } else if (fireUser.ggId != null) {
            HLog.d("skinny-", tag, "query ggId ${fireUser.ggId}")
            database.child("users").orderByChild("ggId").equalTo(fireUser.ggId)
        } else {
            emitter.onError(Throwable("No Login provider"))
            return@create
        }


        ref.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                emitter.onError(databaseError.toException())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // 조회 결과를 UserProfile 타입으로 변환해서 첫 번째 사용자를 찾는다.
                val userObject = dataSnapshot.children.map {
                    it.getValue(UserProfile::class.java)
                }.firstOrNull()

                userObject?.let {
                    HLog.d("skinny-", tag, "찾았다! fbId ${it.fbId} / ggId ${it.ggId}")
                } ?: HLog.d("skinny-", tag, "못 찼았다")

                emitter.onNext(Optional(userObject))
            }
        })
    }

    private fun updateExistUser(fireUser: UserProfile): Observable<Long> {
        return Observable.defer { updateExistUserDefer(fireUser) }
    }

    /**
     * Runs on the subscribing thread. The order matters because the local programs must be moved
     * while user.userId still holds the old id.
     */
    private fun updateExistUserDefer(fireUser: UserProfile): Observable<Long> {
        HLog.d("skinny-", tag, "updateExistUser --------")
        return Observable.create<Long> { emitter ->
            // 로컬 프로그램들의 사용자 ID를 리모트 사용자 ID로 변경한다.
            repository.local.changeProgramsUserId(user.userId, fireUser.userId)

            // 로컬 사용자 ID를 리모트 사용자 ID로 변경하고 기록된 좋아요 항목들을 반영한다.
            with(user) {
                userId = fireUser.userId
                // Remote hearts are merged into the local map, and remote values replace local
                // ones for the same program id.
                hearts.putAll(fireUser.hearts)
            }

            // 최신의 사용자 ID를 저장해 놓는다.
            preference.userId = fireUser.userId

            // 갱신된 사용자 정보를 리모트에 반영한다.
            database.child(FireDB.pathForUser(user.userId))
                    .updateChildren(user.toMap()) { error, _ ->
                        error?.let {
                            emitter.onError(it.toException())
                        } ?: let { emitter.onNext(user.userId) }
                    }
        }
    }

    /**
     * 자신의 사용자 프로그램들을 retrieve하여 로컬 DB에 저장한다.
     */
    fun saveUserPrograms(userId: Long): Observable<Long> {
        return Observable.defer { deferSaveUserPrograms(userId) }
    }

    private fun deferSaveUserPrograms(userId: Long): Observable<Long> {
        HLog.d("skinny-", tag, "saveUserPrograms ----------")

        return Observable.create<Long> { emitter ->
            repository.remote.getProgramsOfUser(userId, object : ResultCallback<List<Program>?> {
                override fun onResult(result: List<Program>?, ex: Throwable?) {
                    result?.let {
                        // An empty list skips the local upsert.
                        if (it.isNotEmpty()) {
                            repository.local.upsertPrograms(it)
                        }
                    }

                    ex?.let {
                        emitter.onError(ex)
                    } ?: let {
                        emitter.onNext(userId)
                    }
                }
            })
        }
    }

    /**
     * remote에 저장된 사용자 정보를 삭제하고 사용자가 만든 프로그램들을
     * 클라우드 공유에서 삭제한다.
     * 사용자가 만든 프로그램들도 클라우드에서 삭제한다.
     */
    override fun expire(callback: ResultCallback<Boolean>) {
        // The remote user record is deleted first. Only a true result continues to program
        // removal; anything else reports false with whatever exception came back.
        repository.remote.deleteUser(user.userId, object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean?, ex: Throwable?) {
                HLog.d("skinny-", tag, "클라우드에 있는 사용자 DB 삭제 $result")

                if (result == true) {
                    expireUserPrograms(callback)
                } else {
                    callback.onResult(false, ex)
                }
            }
        })
    }

    override fun increaseRunCount() {
        // runCount takes the value handed back by the repository callback.
        repository.increaseRunCount(user.userId, object : TypedCallback<Int> {
            override fun call(arg: Int) {
                user.runCount = arg
            }
        })
    }

    /**
     * 공유된 자신의 프로그램을 클라우드에서 삭제한다.
     * 최종적으로 Firebase 사용자 계정을 삭제한다.
     */
    private fun expireUserPrograms(callback: ResultCallback<Boolean>) {
        // The local identity is reset first, and then the programs of the old id are removed
        // remotely. That removal gets a null callback and is not awaited.
        resetUserData()
            .map {
                repository.remote.removeUserPrograms(it.old, null)
                return@map true
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This local name shadows the user field. With no Firebase account left, expiry
                // counts as successful.
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    user.delete()
                        .addOnCompleteListener { onExpireComplete(callback, it) }
                } else {
                    callback.onResult(true, null)
                }
            }, {
                callback.onResult(false, it)
            })
            .addTo(disposables)
    }

    /**
     * Completes expire: success reports true, and failure is logged to Crashlytics and reported as
     * false with the exception.
     */
    private fun onExpireComplete(callback: ResultCallback<Boolean>, task: Task<Void>) {
        if (task.isSuccessful) {
            callback.onResult(true, null)
        } else {
            HLog.e("skinny-", tag, task.exception)
            crashlytics.log("expire failed: ${task.exception}")
            callback.onResult(false, task.exception)
        }
    }

    override fun findUser(userId: Long, callback: ResultCallback<UserProfile?>) {
        val cachedUser = userCache[userId]
        // A non-null cached hit returns synchronously, before any database access.
        if (cachedUser != null) {
            HLog.v("skinny-", tag, "return user $userId from cache")
            callback.onResult(cachedUser, null)
            return
        }

        database.child(FireDB.pathForUser(userId))
            .addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // The callback runs before the cache is written.
                    callback.onResult(null, databaseError.toBaseException())
                    userCache[userId] = null
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val user = dataSnapshot.getValue(UserProfile::class.java)

                    user?.let {
                        callback.onResult(user, null)
                    } ?: let {
                        callback.onResult(null, null)
                    }
                    // Stores the result, which is null when no record exists at that path.
                    userCache[userId] = user
                }
            })
    }

    /**
     * [old]: 기존 사용자 ID
     * [new]: 변경할 사용자 ID
     */
    private data class UserIdChange(val old: Long, val new: Long) {
        override fun toString(): String {
            // Prints under the label OldAndNewUserId instead of the class name.
            return "OldAndNewUserId(old=$old, new=$new)"
        }
    }
}
