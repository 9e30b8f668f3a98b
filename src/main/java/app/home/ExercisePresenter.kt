/*
 * Drives the home screen's account and exercise-chart features for a HomeView. initialize
 * registers a Firebase auth listener and a distinct purchase observer, and terminate removes both,
 * so every change of login or purchase calls back into the view. Account deletion, logout and data
 * sync each post ToggleState(true), run after a 500 ms delay, and post ToggleState(false) when
 * their callback finishes. The exercise chart for a week, month or year is built by concatenating
 * callback-based repository requests into one Single of ExerciseData, which is delivered to the
 * view on the main thread. The billing listener callbacks only log.
 */
package app.home

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.android.billingclient.api.Purchase
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.view.MountainChart
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.base.BillingPresenter
import app.base.ToggleState
import app.component.AppComponent
import app.component.Page
import app.monetization.BillingListener
import app.monetization.ResultCallback
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Presenter bound to a HomeView that also receives billing events. Its disposables, repository,
 * user and subscribingPurchase members are used here but come from BillingPresenter.
 */
class ExercisePresenter constructor(
    private val app: Application,
    view: HomeView,
    exceptionHandler: BaseExceptionHandler
) : BillingPresenter<HomeView>(app, view, exceptionHandler), BillingListener {

    /**
     * lateinit because it is only created in initialize. Calling terminate before initialize
     * therefore throws UninitializedPropertyAccessException.
     */
    private lateinit var authListener: FirebaseAuth.AuthStateListener
    /**
     * Kept in a field so that terminate removes the observer from the same LiveData instance that
     * initialize created.
     */
    private var purchaseLiveData: LiveData<Purchase?>? = null
    /**
     * Held as one instance so that removeObserver in terminate matches the observer that
     * observeForever registered.
     */
    private val purchaseObserver = Observer<Purchase?> { getView()?.renewUI() }

    /**
     * Backing store for page, starting on MY_PAGE until the view sets another page.
     */
    private var currentPage: Page = Page.MY_PAGE
    override var page: Page
        get() = currentPage
        set(value) {
            currentPage = value
        }

    /**
     * Must run before any other call that depends on auth or purchase updates. The super call
     * comes first so that inherited state such as subscribingPurchase is ready before it is
     * wrapped.
     */
    override fun initialize() {
        super.initialize()
        // Firebase calls this listener on every sign-in, sign-out or token change, and each call
        // makes the view react to the login change.
        authListener = FirebaseAuth.AuthStateListener { _ ->
            HLog.d(TAG, klass, "authState changed")
            getView()?.onLoginChanged()
        }
        FirebaseAuth.getInstance().addAuthStateListener(authListener)

        // distinctUntilChanged stops the UI from being renewed when the purchase LiveData re-emits
        // an equal value.
        purchaseLiveData = Transformations.distinctUntilChanged(subscribingPurchase)
        // observeForever ignores lifecycles, so this observer stays active until terminate removes
        // it.
        purchaseLiveData?.observeForever(purchaseObserver)
    }

    /**
     * Removes both registrations before super.terminate, which presumably clears the inherited
     * disposables and state.
     */
    override fun terminate() {
        FirebaseAuth.getInstance().removeAuthStateListener(authListener)
        purchaseLiveData?.removeObserver(purchaseObserver)
        super.terminate()
    }


    /**
     * Locks the UI with ToggleState(true), shows a progress message and deletes the account on a
     * new thread after 500 ms. expireAccountNow releases the lock in its callback.
     */
    fun expireAuth() {

        AppComponent.shared.bus.post(ToggleState(true))
        getView()?.showProgressMsg("계정 삭제 중...")
        // The task's Disposable goes into disposables, so clearing them before the 500 ms pass
        // cancels the deletion.
        val d = Schedulers.newThread().scheduleDirect({ expireAccountNow() }, 500, TimeUnit.MILLISECONDS)
        disposables.add(d)
    }

    /**
     * Same sequence as expireAuth, but logoutNow runs with the given context.
     */
    fun signOut(context: Context) {
        AppComponent.shared.bus.post(ToggleState(true))
        getView()?.showProgressMsg("로그아웃 ...")
        val d = Schedulers.newThread().scheduleDirect({ logoutNow(context) }, 500, TimeUnit.MILLISECONDS)
        disposables.add(d)
    }

    /**
     * Schedules on the main thread because syncUserDataNow touches the view first. The network
     * work then moves to io inside that method.
     */
    fun syncUserData() {
        AppComponent.shared.bus.post(ToggleState(true))
        val d = AndroidSchedulers.mainThread().scheduleDirect({ syncUserDataNow() }, 500, TimeUnit.MILLISECONDS)
        disposables.add(d)
    }

    /**
     * Chart payload: peaks in chronological order, average is the integer mean of the peak values,
     * and todayValue is the figure shown for the current day.
     */
    data class ExerciseData(
        val peaks: List<MountainChart.Peak>,
        val average: Long,
        val todayValue: Long
    )

    /**
     * Subscription of the latest chart request, replaced on each fetch.
     */
    private var exerciseDisposable: Disposable? = null
    /**
     * Remembers the last requested period so that the no-argument fetch reloads the same range.
     */
    private var exerciseType: Period = Period.Week

    fun fetchExerciseData() {
        fetchExerciseData(exerciseType)
    }

    /**
     * Picks the loader for the period, runs its repository calls on io and delivers the result to
     * the view only while viewAccessibleDo allows it. Errors are only logged, so the graph then
     * keeps its old data.
     */
    fun fetchExerciseData(type: Period) {
        exerciseType = type
        // Disposing the previous request first stops an earlier period's result from arriving
        // after this one and overwriting the graph.
        exerciseDisposable?.dispose()

        val single: Single<ExerciseData> = when (type) {
            Period.Week -> loadWeekData()
            Period.Month -> loadMonthData()
            Period.Year -> loadYearData()
        }
        exerciseDisposable = single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                viewAccessibleDo {
                    // type is passed along so the view can label the graph for the period that
                    // produced this data.
                    getView()?.updateExerciseGraph(
                        type,
                        data.peaks,
                        data.average,
                        data.todayValue
                    )
                }
            }, { e -> HLog.e(TAG, klass, e) })
    }

    /**
     * Builds the last seven days, today included. If that span crosses a month boundary, it is
     * split into a tail of the previous month and the start of this month. Example: on March 3,
     * the chart requests February 25 to the month's last day, then March 1 to 3.
     */
    private fun loadWeekData(): Single<ExerciseData> {
        val today = Calendar.getInstance()
        val currentMonth = today.get(Calendar.MONTH)
        val year = today.get(Calendar.YEAR)
        val currentDay = today.get(Calendar.DAY_OF_MONTH)

        // today is moved back six days and then reused as the previous month's calendar by
        // weekRangeStream, so it must not be changed again before subscription.
        today.add(Calendar.DAY_OF_MONTH, -6)
        val fromYear = today.get(Calendar.YEAR)
        val fromMonth = today.get(Calendar.MONTH)
        val fromDay = today.get(Calendar.DAY_OF_MONTH)

        HLog.d(
            TAG, klass,
            "exerciseWeekly $fromYear.$fromMonth.$fromDay~$year.$currentMonth.$currentDay"
        )

        val streams = mutableListOf<Flowable<MountainChart.Peak>>()

        val weekStartDay: Int
        // Calendar.MONTH is zero-based. A different month only means the window started in the
        // previous month, so the current-month part then begins on day 1.
        if (fromMonth != currentMonth) {
            weekStartDay = 1
            streams.add(Flowable.defer {
                weekRangeStream(
                    today,
                    fromYear,
                    fromMonth,
                    fromDay
                )
            })
        } else {
            weekStartDay = fromDay
        }
        // Deferred so the repository is only queried when the Single is subscribed on the io
        // scheduler.
        streams.add(Flowable.defer { weekStream(year, currentMonth, weekStartDay, currentDay) })
        // concatWith subscribes each stream only after the previous one completes, which keeps the
        // older month's days ahead of the current ones.
        val flowable =
            streams.reduce { acc, flowable -> acc.concatWith(flowable) }

        return flowable.toList()
            .map { list: List<MountainChart.Peak> ->
                val average =
                    list.map { it.value.toLong() }.sum() / list.size
                ExerciseData(
                    list,
                    average,
                    0
                )
            }
            .map { data ->
                data.copy(
                    todayValue = data.peaks.lastOrNull()?.value?.toLong() ?: 0
                )
            }
    }

    /**
     * Wraps the repository callback for the previous month's tail into a Flowable. LATEST only
     * matters under backpressure, and toList requests everything.
     */
    private fun weekRangeStream(
        today: Calendar,
        year: Int,
        month: Int,
        startDay: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitWeekStats(
                today,
                year,
                month,
                startDay,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Requests days from startDay up to the last day of the month that today now points at, and
     * labels each day as its number followed by "일". Example: February 25 in a 28-day month gives
     * four peaks, 25 to 28.
     */
    private fun emitWeekStats(
        today: Calendar,
        year: Int,
        month: Int,
        startDay: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        // The calendar has already been moved into the previous month, so this is that month's
        // length, not the current month's.
        val daysInMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH)
        repository.getMyStatsByDay(
            "playtime",
            year,
            month,
            startDay,
            daysInMonth,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    // let returns Unit once the array is handled, so the elvis branch only runs
                    // for a null array. An error is raised only when a throwable is present.
                    array?.let {
                        it.forEachIndexed { index, value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (startDay + index).toString() + "일", value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        // Completing ends this part, and only then does concatWith move on to the
                        // next stream.
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }


    /**
     * Wraps the current month's part of the week (startDay to today) into a Flowable.
     */
    private fun weekStream(
        year: Int,
        month: Int,
        startDay: Int,
        currentDay: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitWeekDayStats(
                year,
                month,
                startDay,
                currentDay,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Same emission scheme as emitWeekStats, covering days startDay to currentDay of the current
     * month.
     */
    private fun emitWeekDayStats(
        year: Int,
        month: Int,
        startDay: Int,
        currentDay: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        // The last value returned belongs to currentDay, which loadWeekData later takes as
        // todayValue.
        repository.getMyStatsByDay(
            "playtime",
            year,
            month,
            startDay,
            currentDay,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    array?.let {
                        it.forEachIndexed { index, value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (index + startDay).toString() + "일",
                                    value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }

    /**
     * Covers the day after the same date last month up to today. Example: on March 15, it requests
     * February 16 to 28, then March 1 to 15. These labels are plain day numbers without the suffix
     * used in the week view.
     */
    private fun loadMonthData(): Single<ExerciseData> {
        val today = Calendar.getInstance()
        val currentMonth = today.get(Calendar.MONTH)
        val year = today.get(Calendar.YEAR)
        val currentDay = today.get(Calendar.DAY_OF_MONTH)

        // Calendar clamps the day when the previous month is shorter, e.g. March 31 becomes the
        // last day of February.
        today.add(Calendar.MONTH, -1)
        val fromYear = today.get(Calendar.YEAR)
        val fromMonth = today.get(Calendar.MONTH)
        val fromDay = today.get(Calendar.DAY_OF_MONTH)
        // Starts one day after the shifted date, so the same date last month is excluded from the
        // range.
        val start = fromDay + 1
        // getActualMaximum gives the real length of last month, such as 28 for a non-leap February.
        val end = today.getActualMaximum(Calendar.DAY_OF_MONTH)

        HLog.d(
            TAG, klass,
            "exerciseMonth $fromYear.$fromMonth.$start ($end)~$year.$currentMonth.$currentDay"
        )

        val streams = mutableListOf<Flowable<MountainChart.Peak>>()

        // Previous month first; concatWith keeps this order in the resulting list.
        streams.add(Flowable.defer { monthDayStream(fromYear, fromMonth, start, end) })
        // The current month always starts at day 1 and ends today.
        streams.add(Flowable.defer { currentMonthStream(year, currentMonth, currentDay) })

        val flowable =
            streams.reduce { acc, flowable -> acc.concatWith(flowable) }

        // Same averaging as the week view. todayValue is the last peak, which is today's entry
        // from currentMonthStream.
        return flowable.toList()
            .map { list: List<MountainChart.Peak> ->
                val average =
                    list.map { it.value.toLong() }.sum() / list.size
                ExerciseData(
                    list,
                    average,
                    0
                )
            }
            .map { data ->
                data.copy(
                    todayValue = data.peaks.lastOrNull()?.value?.toLong() ?: 0
                )
            }
    }

    /**
     * Flowable wrapper for the previous month's range from startDay to endDay.
     */
    private fun monthDayStream(
        year: Int,
        month: Int,
        startDay: Int,
        endDay: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitMonthDayStats(
                year,
                month,
                startDay,
                endDay,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Emits one peak per returned value, labelled startDay + index, then completes. It errors only
     * when a throwable is given.
     */
    private fun emitMonthDayStats(
        year: Int,
        month: Int,
        startDay: Int,
        endDay: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        repository.getMyStatsByDay(
            "playtime",
            year,
            month,
            startDay,
            endDay,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    array?.let {
                        // Labels are derived from startDay rather than read from the data, so they
                        // assume one value per consecutive day.
                        it.forEachIndexed { index, value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (index + startDay).toString(), value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }

    /**
     * Flowable wrapper for days 1 to currentDay of the current month.
     */
    private fun currentMonthStream(
        year: Int,
        month: Int,
        currentDay: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitCurrentMonthStats(
                year,
                month,
                currentDay,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Requests the current month from day 1, so the labels run 1, 2, ... up to the number of
     * returned values.
     */
    private fun emitCurrentMonthStats(
        year: Int,
        month: Int,
        currentDay: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        repository.getMyStatsByDay(
            "playtime",
            year,
            month,
            1,
            currentDay,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    array?.let {
                        // Counter pre-incremented per value, so the first label is "1".
                        var date = 0
                        it.forEach { value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (++date).toString(), value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }

    /**
     * Builds twelve monthly points, ending with the current month, plus a separate todayValue from
     * getMyStat. Example: in March, last year's months April to December come first, labelled 4 to
     * 12, then this year's January to March, labelled 1 to 3.
     */
    private fun loadYearData(): Single<ExerciseData> {
        val today = Calendar.getInstance()
        val currentDay = today.get(Calendar.DAY_OF_MONTH)
        val currentMonth = today.get(Calendar.MONTH)
        val year = today.get(Calendar.YEAR)

        // Only the year and month of the shifted calendar are used, so day clamping does not
        // matter here.
        today.add(Calendar.YEAR, -1)
        val fromYear = today.get(Calendar.YEAR)
        // Converts the zero-based month to the month after the same one last year, still
        // zero-based. March (2) becomes 3, i.e. April.
        val fromMonth = today.get(Calendar.MONTH) + 1

        HLog.d(
            TAG, klass,
            "exerciseYear $fromYear.$fromMonth~$year.$currentMonth"
        )

        val streams = mutableListOf<Flowable<MountainChart.Peak>>()

        // Last year's part from fromMonth to December comes first.
        streams.add(Flowable.defer { yearMonthStream(fromYear, fromMonth) })
        // This year's January to current month follows.
        streams.add(Flowable.defer { currentYearStream(year, currentMonth) })

        val flowable =
            streams.reduce { acc, flowable -> acc.concatWith(flowable) }

        // zip waits for both the monthly list and the getMyStat value and fails if either fails.
        // Unlike the week and month views, todayValue here is not taken from the last peak.
        return Single.zip(
            flowable.toList()
                .map { list: List<MountainChart.Peak> ->
                    val average =
                        list.map { it.value.toLong() }.sum() / list.size
                    ExerciseData(
                        list,
                        average,
                        0
                    )
                },
            Single.defer { yearTotalStream(year, currentMonth, currentDay) },
            BiFunction<ExerciseData, Long, ExerciseData> { data, todayValue ->
                data.copy(
                    todayValue = todayValue
                )
            })
    }

    /**
     * Flowable wrapper for last year's months from the given zero-based month to December.
     */
    private fun yearMonthStream(
        year: Int,
        month: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitYearMonthStats(
                year,
                month,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Requests months month to 11 (zero-based) and labels them with one-based month numbers.
     */
    private fun emitYearMonthStats(
        year: Int,
        month: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        // One-based label of the first requested month, e.g. zero-based 3 gives label 4.
        val start: Int = month + 1

        // 11 is the zero-based last month, so the range always ends with December.
        repository.getMyStatsByMonth(
            "playtime",
            year,
            month,
            11,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    array?.let {
                        it.forEachIndexed { index, value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (index + start).toString(), value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }


    /**
     * Flowable wrapper for this year's months from January up to the given month.
     */
    private fun currentYearStream(
        year: Int,
        month: Int
    ): Flowable<MountainChart.Peak> {
        return Flowable.create({ emitter ->
            emitCurrentYearStats(
                year,
                month,
                emitter
            )
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Requests zero-based months 0 to month and labels them from 1 with a pre-incremented counter.
     */
    private fun emitCurrentYearStats(
        year: Int,
        month: Int,
        emitter: FlowableEmitter<MountainChart.Peak>
    ) {
        // 0 is January, so the current year is always counted from its first month.
        repository.getMyStatsByMonth(
            "playtime",
            year,
            0,
            month,
            object : ResultCallback<IntArray> {
                override fun onResult(array: IntArray?, throwable: Throwable?) {
                    array?.let {
                        var date = 0
                        it.forEach { value ->
                            emitter.onNext(
                                MountainChart.Peak(
                                    (++date).toString(), value.toFloat(),
                                    // color
                                    0xADADAD
                                )
                            )
                        }
                        emitter.onComplete()
                    } ?: throwable?.let { emitter.onError(it) }
                }
            })
    }

    /**
     * Single wrapper around getMyStat for the given year, zero-based month and day, used as the
     * year view's todayValue.
     */
    private fun yearTotalStream(
        year: Int,
        month: Int,
        currentDay: Int
    ): Single<Long> {
        return Single.create { emitter ->
            emitYearTotal(
                year,
                month,
                currentDay,
                emitter
            )
        }
    }

    /**
     * Emits the value as Long on success, or an error when one is given.
     */
    private fun emitYearTotal(
        year: Int,
        month: Int,
        currentDay: Int,
        emitter: SingleEmitter<Long>
    ) {
        // The month is passed zero-based, as read from Calendar.MONTH.
        repository.getMyStat(
            "playtime",
            year,
            month,
            currentDay,
            object : ResultCallback<Int> {
                override fun onResult(value: Int?, error: Throwable?) {
                    // A null value without an error emits nothing, and zip then never produces its
                    // result.
                    value?.let {
                        emitter.onSuccess(it.toLong())
                    } ?: error?.let { emitter.onError(it) }
                }
            })
    }


    /**
     * Billing errors are ignored here.
     */
    override fun didBillingError(errorCode: Int) {
    }

    /**
     * Only logs. Purchase-driven UI updates come through purchaseObserver instead.
     */
    override fun didBillingSetupFinished() {
        HLog.d(TAG, klass, "didBillingSetupFinished")
    }

    /**
     * Logs the inherited isSubscribing flag. The view itself is refreshed by purchaseObserver when
     * the purchase LiveData changes.
     */
    override fun didBillingPurchasesUpdated() {
        HLog.d(TAG, klass, "didBillingPurchasesUpdated this.subscribing=${isSubscribing}")
    }

    override fun didBillingConsumeFinished() {
        HLog.d(TAG, klass, "didBillingConsumeFinished")
    }


    /**
     * Runs on the thread started by expireAuth. With a null user nothing is called, so the
     * progress message and the toggle stay as expireAuth left them.
     */
    private fun expireAccountNow() {
        val u = user
        // Reads user once into u so that later callbacks use the same instance.
        u?.let {

            u.expire(object : ResultCallback<Boolean> {
                override fun onResult(b: Boolean?, e: Throwable?) {
                    AppComponent.shared.bus.post(ToggleState(false))
                    getView()?.hideProgressMsg()
                    // Any result other than a non-null true counts as a failure, including a null
                    // result without an error.
                    if (b != null && b) {
                        getView()?.showToast("계정 삭제 완료")
                    } else {
                        e?.let {
                            // Firebase requires a recent sign-in to delete an account, so this
                            // case asks the user to log in again instead of reporting a plain
                            // failure.
                            if (e is FirebaseAuthRecentLoginRequiredException) {
                                HLog.e(TAG, klass, "재인증 필요")
                                getView()?.showToast("재인증 오류: 재로그인 후 다시 시도해주세요.")
                                // Returns before renewUI, so the UI keeps its signed-in state
                                // after this error.
                                return
                            } else {
                                getView()?.showToast("계정 삭제 실패 ....")
                            }
                        } ?: run {
                            getView()?.showToast("계정 삭제 실패 ....")
                        }
                    }
                    // Reached after success and after other failures, so the screen reflects
                    // whatever account state is left.
                    getView()?.renewUI()
                }
            })

        }
    }

    /**
     * Runs on the thread started by signOut. As in account deletion, a null user leaves the
     * progress message and toggle unchanged.
     */
    private fun logoutNow(context: Context) {
        val u = user
        u?.let {

            u.logout(context, object : ResultCallback<Boolean> {
                override fun onResult(b: Boolean?, e: Throwable?) {
                    AppComponent.shared.bus.post(ToggleState(false))
                    getView()?.hideProgressMsg()
                    // The UI is only renewed after a successful logout. A failure just shows a
                    // toast.
                    if (b != null && b) {
                        getView()?.showToast("로그아웃 완료")
                        getView()?.renewUI()
                    } else {
                        getView()?.showToast("로그아웃 실패 ....")
                    }
                }
            })
        }
    }


    /**
     * Chains profile sync, program sync and heart sync with 500 ms pauses between steps, then
     * reports a single outcome to the view on the main thread.
     */
    private fun syncUserDataNow() {
        // Returns before any view change, so the ToggleState(true) from syncUserData is not
        // released in this case.
        val u = user ?: return

        getView()?.showProgressMsg(app.getString(R.string.mypage__syncing_user_data))

        // Deferred so syncProfileAndMake runs only on subscription, which happens on io.
        // Non-positive results are filtered out and stop the chain.
        val d = Observable.defer { u.syncProfileAndMake(true) }
            .filter { it > 0 }
            .delay(500, TimeUnit.MILLISECONDS)
            .flatMap {
                HLog.d(TAG, klass, "flatMap syncPrograms  -------------> ")
                HLog.d(TAG, klass, "------------->  -------------> ")
                // The positive value passed on by the filter is handed to syncPrograms.
                repository.syncPrograms(it)
            }
            .delay(500, TimeUnit.MILLISECONDS)
            .flatMap {
                HLog.d(TAG, klass, "flatMap syncHearts ------------->")
                HLog.d(TAG, klass, "-------------> ------------->")
                // Only the first result of the heart sync is used. If the filter dropped every
                // value, firstOrError produces a NoSuchElementException instead.
                repository.syncHearts(u.me().userId)
            }
            .firstOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success, e ->
                if (success == true) {
                    // The progress message is hidden on both branches before the outcome is shown.
                    getView()?.hideProgressMsg()
                    getView()?.renewUI()
                    getView()?.showToast("동기화 완료 !!")
                } else {
                    getView()?.hideProgressMsg()
                    e?.let {
                        HLog.e(TAG, klass, it)
                        getView()?.showError(it) ?: getView()?.showToast("동기화 오류......")
                    } ?: getView()?.showToast("동기화 오류......")
                }
                // Posted after either outcome, releasing the lock taken in syncUserData.
                AppComponent.shared.bus.post(ToggleState(false))
            })

        // Added to disposables so the whole chain is cancelled when those are cleared.
        disposables.add(d)
    }

    companion object {
        /**
         * Log tag used by every HLog call in this presenter.
         */
        private const val TAG = "skinny-"
    }
}
