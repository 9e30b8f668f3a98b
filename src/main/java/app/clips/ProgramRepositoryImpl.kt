/*
 * Serves programs, clips, hearts, stats and play counts by pairing a local program store with a
 * remote data source. Most calls run a local operation on the io scheduler, mirror it to the
 * remote side only when a logged-in user exists, and deliver the result on the main thread through
 * a callback. One-shot subscriptions go into a shared CompositeDisposable that close() clears.
 * fetch() copies every cloud program into the local store, guarded by a fetching flag, and
 * announces progress on the app bus and to registered listeners. listenRemoteChanges() and the two
 * sync methods keep both stores aligned.
 */
package app.clips

import android.content.Context
import app.base.FetchingState
import com.syrania.skinnyyoga.model.Clip
import com.syrania.skinnyyoga.model.PlayRecord
import com.syrania.skinnyyoga.model.Program
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.base.Optional
import com.melraro.and.base.TypedCallback
import com.melraro.and.utils.HLog
import com.melraro.and.utils.getClassInstanceName
import app.component.AppComponent
import app.component.addTo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers.io
import app.monetization.PurchaseRecord
import app.monetization.ResultCallback
import app.program.ProgramRepository as LocalProgramRepository
import remote.FireDB
import remote.RemoteDataSource
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Remote calls are gated per call on getCurrentUser(), so the same instance behaves as local-only
 * until a user session is logged in.
 */
class ProgramRepositoryImpl(context: Context) : ProgramRepository {
    override val local: LocalProgramRepository = LocalProgramRepository(context)
    override val remote: RemoteDataSource = FireDB()
    private val tag: String = getClassInstanceName(this)
    /**
     * True from fetch() start until its success or error handler, or until cancelFetching();
     * listenRemoteChanges() drops remote events while it is set.
     */
    private var fetching = false
    private var listeningRemote = false

    /**
     * Held outside disposeBag so a new fetch can replace it and cancelFetching() can dispose it
     * alone.
     */
    private var fetchDisposable: Disposable? = null
    private val clips = ClipCatalog()
    private val disposeBag = CompositeDisposable()
    /**
     * Plain list with no de-duplication: a listener added twice is called twice with the fetched
     * count.
     */
    private val fetchCompleteListeners = ArrayList<(Int) -> Unit>()

    // No user until the app component is initialized
    private fun getCurrentUser(): UserSession? = if (AppComponent.shared.isInitialized()) AppComponent.shared.user() else null

    /**
     * Listeners receive the number of programs written by a successful fetch(); they are not
     * called when a fetch fails or is cancelled.
     */
    override fun addFetchCompleteListener(listener: (Int) -> Unit) {
        fetchCompleteListeners.add(listener)
    }

    /**
     * Without an initialized app component getCurrentUser() is null, so the point is silently
     * dropped rather than queued.
     */
    override fun addPoint(programId: Long, points: Int) {
        if (getCurrentUser()?.isLogined == true) {
            remote.addPoint(programId, points)
        }
    }

    /**
     * Turns the callback-based cloud query into a Flowable that emits the whole program list per
     * result. A null result with no error becomes an IllegalStateException, so subscribers always
     * see either data or an error. No onComplete is sent, so the stream stays open until disposed.
     */
    private fun queryCloudPrograms(): Flowable<List<Program>> {
        return Flowable.create(
            { emitter: FlowableEmitter<List<Program>> ->
                remote.queryAllProgramsInCloud(
                    object : ResultCallback<List<Program>?> {
                        override fun onResult(result: List<Program>?, e: Throwable?) {
                            HLog.d("skinny-", tag, "remote query done ${result?.size ?: 0}")
                            if (result != null) {
                                emitter.onNext(result)
                            } else {
                                e?.let(emitter::onError) ?: emitter.onError(IllegalStateException("Firebase query has no result and error"))
                            }
                        }
                    },
                )
            },
            BackpressureStrategy.LATEST,
        )
    }

    /**
     * Unknown clip ids are skipped, not counted as zero-length errors. Example: ids [a, x, b] with
     * a = 30, b = 45 and x unknown give 75; an empty list gives 0.
     */
    override fun calculateRunningTime(clipIds: List<String>) = clipIds
        .asSequence()
        .mapNotNull { id -> clips.getClip(id) }
        .sumBy { it.runningTime }

    /**
     * The flag must be reset here because disposing the fetch subscription stops its handlers,
     * which would otherwise be the ones clearing it; without this, later fetch() calls would
     * return early forever.
     */
    override fun cancelFetching() {
        AppComponent.shared.bus.post(FetchingState(false))
        fetchDisposable?.dispose()
        fetching = false
    }

    /**
     * clear() disposes pending one-shot work so their callbacks never fire, while leaving the bag
     * usable; the fetch, which lives outside the bag, is then cancelled separately before the
     * local store closes.
     */
    override fun close() {
        disposeBag.clear().also {
            cancelFetching()
            local.close()
        }
    }

    /**
     * Emits false without touching remote when no user is logged in. When logicalDeleteOnly is
     * true the filter drops the value, so the local row stays and the callback is never called.
     * Otherwise the remote outcome is discarded and the callback gets the count returned by local
     * removal; a remote error skips local removal and reports (0, error).
     */
    override fun deleteProgram(id: Long, logicalDeleteOnly: Boolean, callback: ResultCallback<Int>?) {
        Flowable.defer<Boolean>{
            Flowable.create<Boolean>(
                { emitter: FlowableEmitter<Boolean> ->
                    if (getCurrentUser()?.isLogined == true) {
                        remote.removeProgram(
                            id,
                            object : ResultCallback<Boolean> {
                                override fun onResult(result: Boolean?, e: Throwable?) {
                                    e?.let(emitter::onError) ?: emitter.onNext(result!!)
                                }
                            },
                        )
                    } else {
                        emitter.onNext(false)
                    }
                },
                BackpressureStrategy.DROP,
            )
        }.filter {
            !logicalDeleteOnly
        }.map {
            local.removeProgram(id)
        }.subscribeOn(io())
                .observeOn(mainThread())
                .subscribe({ callback?.onResult(it, null) }, { callback?.onResult(0, it) })
                .addTo(disposeBag)
    }

    /**
     * Remote removal is fired without waiting for its outcome. Filtering a Single yields a Maybe,
     * so with logicalDeleteOnly true it completes empty and the callback is not called; otherwise
     * the callback gets true when at least one local row was removed.
     */
    override fun deletePrograms(pids: List<Long>,
                                logicalDeleteOnly: Boolean,
                                callback: ResultCallback<Boolean>?) {
        Single
            .fromCallable {
                if (getCurrentUser()?.isLogined == true) {
                    remote.removePrograms(pids)
                }
                true
            }
            .filter { !logicalDeleteOnly }
            .map { local.removePrograms(pids) > 0 }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe({ callback?.onResult(it, null) }, { callback?.onResult(false, it) })
            .addTo(disposeBag)
    }

    @Synchronized override fun fetch() {
        if (this.fetching) {
            HLog.d("skinny-", tag, "fetch started already")
            return
        }
        HLog.d("skinny-", tag, "fetch start")
        this.fetching = true
        this.queryCloudPrograms()
            .subscribeOn(io())
            .observeOn(io())
            .doOnNext {
                HLog.d("skinny-", tag, "update or insert local db: " + it.size)
                // The write happens before the count is emitted, so listeners are only notified
                // after the local store already holds the new programs.
                this.local.upsertPrograms(it)
            }
            .map { it.size }
            .observeOn(mainThread())
            .subscribe(
                { size ->
                    this.fetching = false
                    AppComponent.shared.bus.post(FetchingState(false))

                    HLog.d("skinny-", tag, "fetched")
                    if (size != null) {
                        // The fetched timestamp is stored only on the success path, so a failed
                        // fetch leaves the previous time in place.
                        AppComponent.shared.preference().setFetchedTime(Date().time)
                    }
                    for (listener in fetchCompleteListeners) {
                        listener(size)
                    }
                },
                { HLog.e("skinny-", tag, it)
                    // Errors are recorded rather than passed to listeners; clearing the flag and
                    // posting FetchingState(false) lets the UI stop its indicator and a later
                    // fetch() retry.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    this.fetching = false
                    AppComponent.shared.bus.post(FetchingState(false))
                },
            )
            .also {
                // Any earlier fetch subscription is disposed before the new one is stored, so at
                // most one is ever referenced.
                this.fetchDisposable?.dispose()
                this.fetchDisposable = it
            }

        // Posted after subscribing; the completion handlers run on the main thread, which is where
        // the matching false state is posted.
        AppComponent.shared.bus.post(FetchingState(true))
    }

    override fun getAllClips(): List<Clip> = clips.getAll()

    /**
     * throttleLatest emits the first change at once, then at most one per second, always the
     * newest, so bursts of database writes collapse into few UI updates.
     */
    override val allFavorites: Observable<LinkedHashMap<Long,Program?>>
        get() = local.allHeartPrograms().throttleLatest(1000, TimeUnit.MILLISECONDS)

    override val allHearts: Observable<List<PlayRecord>>
        get() = local.allHearts().throttleLatest(1000, TimeUnit.MILLISECONDS)

    override val allPrograms: Observable<List<Program>> get() = local.allPrograms().throttleLatest(1000, TimeUnit.MILLISECONDS)

    override fun getClip(clipId: String): Clip? = clips.getClip(clipId)

    /**
     * Builds an id map of all clips per call, then keeps the caller's order. Ids failing
     * isValidClip or not in the catalog are dropped, and duplicates repeat. Example: [a, bad, a]
     * gives [clipA, clipA] when bad is invalid.
     */
    override fun getClips(clipIds: List<String>,
    ): List<Clip> {
        val all = clips.getAll().associateBy { it.id }
        return clipIds.asSequence().filter { ClipCatalog.isValidClip(it) }.mapNotNull { all[it] }.toList()
    }

    override fun getMyHeart(id: Long, callback: ResultCallback<PlayRecord?>) {
        // Optional wraps the nullable record because a Single cannot emit null; the callback
        // receives null when no heart exists.
        Single.fromCallable { Optional(local.getMyHeart(id)) }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { optional, e -> callback.onResult(optional?.value, e) }
                .addTo(disposeBag)
    }

    override fun getMyHearts(callback: ResultCallback<List<PlayRecord>>) {
        Single.fromCallable { local.getMyHeartList() }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { programs, e -> callback.onResult(programs, e) }
                .addTo(disposeBag)
    }

    override fun getMyStat(key: String, year: Int, month: Int, day: Int, callback: ResultCallback<Int>) {
        Single.fromCallable { local.getMyDayValue(key, year, month, day) }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { value, e -> callback.onResult(value, e) }
                .addTo(disposeBag)
    }

    override fun getMyStatsByDay(key: String, year: Int, month: Int, start: Int, end: Int, callback: ResultCallback<IntArray>) {
        Single.fromCallable { local.getMyDayValues(key, year, month, start, end) }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { programs, e -> callback.onResult(programs, e) }
                .addTo(disposeBag)
    }

    override fun getMyStatsByMonth(key: String, year: Int, start: Int, end: Int, callback: ResultCallback<IntArray>) {
        Single.fromCallable { local.getMyMonthValues(key, year, start, end) }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { programs, e -> callback.onResult(programs, e) }
                .addTo(disposeBag)
    }

    override fun getProgram(id: Long, callback: ResultCallback<Program>) {
        // Same Optional wrapping as getMyHeart, so a missing program reaches the callback as a
        // null result with no error.
        Single.fromCallable { Optional(local.getProgram(id)) }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe({ callback.onResult(it.value, null) }, { callback.onResult(null, it) })
            .addTo(disposeBag)
    }

    override fun getPrograms(userId: Int,
                             callback: ResultCallback<List<Program>>) {
        TODO("Not yet implemented")
    }

    /**
     * Only a success consumer is given, so a failed count query never reaches the callback.
     */
    override fun getProgramsCountOfUser(userId: Long, callback: TypedCallback<Int>) {
        Single.fromCallable { local.getProgramsCount(userId) }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { t -> t?.also(callback::call) }
                .addTo(disposeBag)
    }

    override fun getProgramsOfUser(userId: Long, callback: ResultCallback<List<Program>>) {
        Single.fromCallable { local.getProgramList(userId) }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe({ callback.onResult(it, null) }, { callback.onResult(null, it) })
            .addTo(disposeBag)
    }

    /**
     * Read from preferences on every access; nothing is cached here.
     */
    override val runCount: Int get() = AppComponent.shared.preference().getRunCount()

    override fun getRunningTime(program: Program,
    ): Int = program.clipIdList
        .asSequence()
        .mapNotNull { id -> clips.getClip(id) }
        .sumBy { it.runningTime }

    override fun increaseMyPlayTime(seconds: Int, callback: TypedCallback<Int>?) {
        Single.fromCallable { local.increaseMyPlayTime(seconds) }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { t1, t2 ->
                if (callback != null && t2 == null) {
                    callback.call(t1)
                } else {
                    // A failure is rethrown on the main thread; the callback hears only a count.
                    t2?.let { throw it }
                }
            }
            .addTo(disposeBag)
    }

    /**
     * The remote increment runs on io after the local one succeeds and passes no callback, so the
     * value delivered is always the local count.
     */
    override fun increasePlayCount(programId: Long, callback: TypedCallback<Int>?) {
        Single.fromCallable { local.increasePlayCount(programId) }
            .map {
                if (getCurrentUser()?.isLogined == true) {
                    remote.increasePlayCount(programId, null)
                }
                it
            }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { t1, t2 ->
                if (callback != null) {
                    callback.call(t1)
                } else {
                    t2?.let { throw it }
                }
            }
            .addTo(disposeBag)
    }

    /**
     * Three steps in order: today's local run count, the remote count when logged in, then the
     * preference counter, whose returned value is what the callback receives.
     */
    override fun increaseRunCount(userId: Long, callback: TypedCallback<Int>?) {
        Single.fromCallable {
            local.increaseRunCountToday(1)
            if (getCurrentUser()?.isLogined == true) {
                remote.increaseRunCount(userId, null)
            }
            AppComponent.shared.preference().increaseRunCount()
        }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { t1, t2 ->
                if (callback != null) {
                    callback.call(t1)
                } else {
                    t2?.let { throw it }
                }
            }
            .addTo(disposeBag)
    }

    /**
     * The local upsert runs first and supplies the id; the remote copy is created from the same
     * program object only for a logged-in user, without waiting for its result.
     */
    override fun insertProgram(program: Program, callback: ResultCallback<Long>?) {
        Single.fromCallable { local.upsertProgram(program) }
            .map { id ->
                if (getCurrentUser()?.isLogined == true) {
                    remote.createProgram(program, null)
                }
                id
            }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { id, e ->
                if (callback != null) {
                    callback.onResult(id, e)
                } else {
                    e?.let { throw it }
                }
            }
            .addTo(disposeBag)
    }

    override val isFetching: Boolean
        get() = fetching

    override val isListeningRemote: Boolean
        get() = listeningRemote

    override fun isMyHeartProgram(id: Long): Boolean = local.isMyHeartProgram(id)

    /**
     * Repeat calls are ignored while a subscription is live. Events arriving during a fetch are
     * dropped, not queued. Dispose and terminate both reset the flag, so after close() a later
     * call can subscribe again.
     */
    override fun listenRemoteChanges() {
        if (isListeningRemote) {
            return
        }

        this.listeningRemote = true
        this.remote
            .programsObservable()
            .observeOn(io())
            .filter { !fetching }
            .doOnNext { item ->
                if (item.removing) {
                    local.removeProgram(item.data.pid)
                } else {
                    local.upsertProgram(item.data)
                }
            }
            .doOnDispose { this.listeningRemote = false }
            .doOnTerminate { this.listeningRemote = false }
            .doOnSubscribe { HLog.i("skinny-", tag, "subscribe remote child event") }
            .subscribe()
            .addTo(disposeBag)
    }

    override fun myPrograms(userId: Long): Observable<List<Program>> = local
        .myPrograms(userId)
        .throttleLatest(1000, TimeUnit.MILLISECONDS)

    /**
     * Opening is delegated to the local store; the wrapper only forwards its result and error.
     */
    override fun open(callback: ResultCallback<Boolean>?) {
        local.open(object : ResultCallback<Boolean> {
            override fun onResult(result: Boolean?, e: Throwable?) {
                callback?.onResult(result, e)
            }
        })
    }

    override fun removeFetchCompleteListener(listener: (Int) -> Unit) {
        fetchCompleteListeners.remove(listener)
    }

    /**
     * Local hearts are removed before the remote call, and there is no callback, so callers cannot
     * observe completion or failure.
     */
    override fun removeMyHearts(userId: Long,
                                pids: List<Long>) {
        Single
            .fromCallable {
                local.removeMyHearts(pids, userId)
                if (getCurrentUser()?.isLogined == true) {
                    remote.removeHeartsOfUser(userId, pids)
                }
            }
            .subscribeOn(io())
            .subscribe()
            .addTo(disposeBag)
    }

    override fun removePoint(programId: Long, points: Int) {
        if (getCurrentUser()?.isLogined == true) {
            remote.removePoint(programId, points)
        }
    }

    /**
     * Unlike the other remote calls, this one is not gated on login and runs on the calling
     * thread.
     */
    override fun saveSubscription(id: Long, subs: Map<String, PurchaseRecord>) {
        remote.saveSubscription(id, subs)
    }

    override fun searchPrograms(text: String): Observable<List<Program>> =
        local.searchPrograms(text).throttleLast(500, TimeUnit.MILLISECONDS)

    /**
     * The timestamp is taken on the calling thread before scheduling, so it reflects when the user
     * acted, not when io work ran. For a logged-in user the program's heart flag and the user's
     * heart list are both updated.
     */
    override fun setMyHeartProgram(userId: Long, programId: Long, hearted: Boolean) {
        val now = System.currentTimeMillis()
        Single
                .fromCallable {
                    local.setMyHeart(programId, userId, hearted, now)
                    if (getCurrentUser()?.isLogined == true) {
                        remote.setHeartToProgram(userId, programId, hearted)
                        if (hearted) {
                            remote.addHeartOfUser(userId, programId, null)
                        } else {
                            remote.removeHeartOfUser(userId, programId, null)
                        }
                    }
                }
                .subscribeOn(io())
                .subscribe()
                .addTo(disposeBag)
    }

    /**
     * The callback receives the weight that was passed in, not a value read back from the local
     * store.
     */
    override fun setMyWeight(year: Int, month: Int, day: Int, weight: Int, callback: ResultCallback<Int>?) {
        Single
                .fromCallable {
                    local.setMyWeight(year, month, day, weight)
                    weight
                }
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { value, e ->
                    if (callback != null) {
                        callback.onResult(value, e)
                    } else {
                        e?.let { throw it }
                    }
                }
                .addTo(disposeBag)
    }

    /**
     * Without a logged-in user nothing is written and the callback is never called. Otherwise the
     * local flag is set before the remote one.
     */
    override fun setProgramInCloud(programId: Long, inCloud: Boolean, callback: TypedCallback<Boolean>?) {
        if (getCurrentUser()?.isLogined == true) {
            Single.fromCallable {
                local.setInCloud(programId, inCloud)
                remote.setInCloud(programId, inCloud)
                inCloud
            }
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { value, e ->
                if (callback != null) {
                    callback.call(value)
                } else {
                    e?.let { throw it }
                }
            }.addTo(disposeBag)
        }
    }

    /**
     * Deferred and cold: nothing is queried until subscribed, and each remote result produces one
     * true.
     */
    override fun syncHearts(userId: Long): Observable<Boolean> {
        return Observable.defer<Boolean> {
            Observable.create<Map<Long, Long>> { emitter ->
                remote.getHeartsOfUser(
                    userId,
                    object : ResultCallback<Map<Long, Long>?> {
                        override fun onResult(result: Map<Long, Long>?, e: Throwable?) {
                            result?.also {
                                HLog.d("skinny-", tag, "syncHearts:: remote hearts: ${result.size}")
                                emitter.onNext(it)
                            } ?: e?.also(emitter::onError) ?: emitter.onError(Throwable("syncHearts:: No Result & No Error"))
                        }
                    },
                )
            }
                .observeOn(io())
                .map {
                    // Locals must be read before setMyHeartList overwrites them with the remote
                    // set, or the merge below would lose local-only hearts.
                    val currentLocals = local.getMyHeartList()
                    HLog.d("skinny-", tag, "syncHearts:: save remotes ${it.size} to local repo")
                    local.setMyHeartList(it.toList().map { PlayRecord(it.first, userId, it.second) })

                    HLog.d("skinny-", tag, "syncHearts:: push locals ${currentLocals.size} to remote")
                    // Local hearts override the remote ones before pushing the merged set
                    val new = it.toMutableMap().apply { currentLocals.forEach { put(it.programId, it.recordTime) } }.toList().map { PlayRecord(it.first, userId, it.second) }
                    remote.updateHeartsToUser(userId, new)
                    true
                }
        }
    }

    /**
     * Deferred and cold like syncHearts; the remote callback's thread is left via observeOn(io)
     * before any database work.
     */
    override fun syncPrograms(userId: Long): Observable<Boolean> {
        return Observable.defer<List<Program>> {
            Observable.create<List<Program>> { emitter ->
                HLog.v("skinny-", tag, "syncPrograms start -------------")
                remote.getProgramsOfUser(
                    userId,
                    object : ResultCallback<List<Program>?> {
                        override fun onResult(result: List<Program>?, e: Throwable?) {
                            result?.also(emitter::onNext) ?: e?.also(emitter::onError) ?: emitter.onError(Throwable("syncPrograms: No Result & No Error"))
                        }
                    },
                )
            }
        }
                .observeOn(io())
                .map {
                    HLog.v("skinny-", tag, "syncPrograms got remotes")

                    val currentLocals = local.getProgramList(userId).also { HLog.v("skinny-", tag, "push ${it.size} locals of $userId to remote") }
                    // Locals are read and pushed before the remote list is upserted, so the pushed
                    // set holds only what this device already had.
                    remote.savePrograms(currentLocals)

                    HLog.v("skinny-", tag, "save remotes ${it.size} to local repo")
                    local.upsertPrograms(it)

                    HLog.v("skinny-", tag, "syncPrograms end")
                    true
                }
    }
}
