/*
 * Holds app-wide state as an AndroidViewModel and publishes itself through the companion's shared
 * field. Its init block builds the settings, repository, user session and downloader, then on an
 * IO coroutine configures remote config and starts three init steps. Each step reports to one
 * shared callback, and the initialization subject emits true once all three succeed or errors on
 * the first failure. It also tracks the current page from Otto bus events and runs the
 * heart-toggle Rx chain, whose subscriptions terminate clears.
 */
package app.component

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.base.PageHolder
import app.clips.BgmDownloader
import app.clips.BgmSettings
import app.clips.ProgramRepository
import app.clips.ProgramRepositoryImpl
import app.clips.UserManager
import app.clips.UserSession
import app.monetization.AdHelper
import app.monetization.AppBillingManager
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.YogaApplication
import com.facebook.AccessToken
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.melraro.and.error.BaseError
import com.melraro.and.error.BaseException
import com.melraro.and.utils.HLog
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import com.squareup.otto.ThreadEnforcer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class AppComponent(app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Assigned in the init block, so reading it before the first instance is constructed
         * throws UninitializedPropertyAccessException.
         */
        lateinit var shared: AppComponent
    }

    private var internalInitDone = false
    private lateinit var remoteConfig: FirebaseRemoteConfig
    var fbAccessToken: AccessToken? = null
    /**
     * BehaviorSubject replays its latest item to late subscribers, so screens that subscribe after
     * completion still receive true.
     */
    val initialization: BehaviorSubject<Boolean> = BehaviorSubject.create()

    private val tag = "AppComponent@${Integer.toHexString(hashCode())}"
    // Counts finished init steps: repository, user data and remote config
    private var initCount: Int = -1
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * ThreadEnforcer.ANY allows posting from any thread, and subscribers run on the poster's
     * thread.
     */
    val bus: Bus = Bus(ThreadEnforcer.ANY)
    var page: Page = Page.MAIN

    /**
     * Any non-null value, even false, counts as a success. With initCount reset to 0, the three
     * successes step it 1, 2, 3, and only the third emits. If both value and error are null,
     * nothing happens.
     */
    private val initialCallback = object : ResultCallback<Boolean> {
        override fun onResult(value: Boolean?, error: Throwable?) {
            value?.let {
                initCount++
                HLog.d("skinny-", tag, "------------ initialCallback $initCount")
                // Compared with equality, so any success beyond the third never emits again.
                if (initCount == 3) {
                    HLog.i("skinny-", tag, "------------ initialization completed")
                    initialization.onNext(true)
                }
            } ?: error?.let {
                HLog.e("skinny-", tag, it)
                initialization.onError(
                    BaseException(
                        BaseError.Sector.Initialization,
                        BaseError.Code.UnknownError,
                        "Initialization error",
                        null,
                        it
                    )
                )
            }
        }
    }

    private val preference: BgmSettings

    private val repository: ProgramRepository

    private val user: UserSession

    val resourceManager: BgmDownloader

    init {
        AppComponent.shared = this
        val yogaApp = getApplication<YogaApplication>()
        preference = BgmSettings(yogaApp)
        repository = ProgramRepositoryImpl(yogaApp)
        user = UserManager(repository, preference)
        resourceManager = BgmDownloader(yogaApp)
        bus.register(this)

        // remoteConfig is a lateinit assigned here, so fetchRemoteConfig can only run after this
        // point. The settings and defaults calls are asynchronous and are not awaited before
        // initInternal.
        viewModelScope.launch(Dispatchers.IO) {
            remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60 * 8L)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            initInternal()
        }
    }

    /**
     * Success is reported one second after scheduling, whatever the fetch outcome. The fetch
     * result only affects the billing key in onRemoteConfigFetched. The ad SDK init is posted to
     * the main thread ahead of the delayed result.
     */
    private fun fetchRemoteConfig(callback: ResultCallback<Boolean>) {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this::onRemoteConfigFetched)

        AndroidSchedulers.mainThread().scheduleDirect { initSdkOnMain() }
        AndroidSchedulers.mainThread().scheduleDirect(
            { deliverResult(callback) }, 1_000L, TimeUnit.MILLISECONDS
        )
    }

    private fun onRemoteConfigFetched(task: Task<Boolean>) {
        if(task.isSuccessful) {
            HLog.i("skinny-", tag, "remote config fetchAndActivate success")

            val p1 = remoteConfig.getString("kudok_base")
            val p2 = remoteConfig.getString("kudok1")
            val p3 = remoteConfig.getString("kudok2")
            val p4 = remoteConfig.getString("kudok3")

            getApplication<YogaApplication>().let {
                // Joins the four values as p1/p2/p3 followed directly by p4, with no separator
                // between p3 and p4.
                AppBillingManager.getInstance(it).publicKey = "$p1/$p2/$p3$p4"
            }
        }
        else
            HLog.w("skinny-", tag, "remote config fetch failed")
    }

    private fun initSdkOnMain() = initSdk()

    private fun deliverResult(callback: ResultCallback<Boolean>) {
        callback.onResult(true, null)
    }

    private fun initInternal() {
        // Prevents the steps from starting twice. terminate resets initCount but not this flag, so
        // this instance never restarts them.
        if (internalInitDone) return

        internalInitDone = true

        HLog.i("skinny-", tag, "---------------- initInternal ----------------")
        // Set to 0 before any step can report, so the callback counts up from 0 instead of -1.
        initCount = 0
        repository.open(initialCallback)
        getApplication<YogaApplication>().let {
            user.syncInitialUserData(it, initialCallback)
        }
        fetchRemoteConfig(initialCallback)
    }

    private fun initSdk() {
        getApplication<YogaApplication>().let {
            AdHelper.init(it)
        }
    }

    fun context(): Context = getApplication<Application>()

    /**
     * True only after all three steps succeeded and before terminate resets the count to -1.
     */
    fun isInitialized() = initCount == 3

    fun isSubscribing() = preference.isSubscribing()

    fun preference(): BgmSettings = preference

    fun repository(): ProgramRepository = repository

    fun user(): UserSession = user

    /**
     * Unregisters from the bus and cancels pending heart chains before closing the repository they
     * use.
     */
    fun terminate() {
        bus.unregister(this)
        disposables.clear()
        repository.close()
        initCount = -1
    }

    @Subscribe
    fun answerPageChangedEvent(event: PageHolder) {
        HLog.i("skinny-", tag, "answerPageChangedEvent ${event.page.name}")
        this.page = event.page
    }

    /**
     * Reads the current heart state on IO, shows a toast on the main thread chosen from the old
     * state, stores the inverted state on IO, then logs the new state on the main thread. For
     * example, if the program is hearted (true), the toast is heart__cancel, false is stored and
     * false is logged. userId is read at call time on the caller's thread.
     */
    fun toggleMyHeart(programId: Long) {
        val repo = this.repository
        val userId = user.me().userId

        Single.fromCallable { queryHeartProgram(repo, programId) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { invokeConsumer(HeartToast(), it) }
            .observeOn(Schedulers.io())
            .map { invokeMapper(HeartToggle(repo, userId, programId), it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { invokeSubscriber(HeartLog(), it) }
            .addTo(disposables)
    }

    /**
     * Picks the toast text from the state before toggling: true shows cancel and false shows
     * setup.
     */
    private inner class HeartToast : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            Toast.makeText(
                context(),
                if (p1) R.string.heart__cancel else R.string.heart__setup,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Writes the inverse of the state it receives and returns that inverse, so the next stage sees
     * the stored value.
     */
    private inner class HeartToggle(
        private val repo: ProgramRepository,
        private val userId: Long,
        private val programId: Long
    ) : (Boolean) -> Boolean {
        override fun invoke(p1: Boolean): Boolean {
            HLog.d("skinny-", tag, "toggleHeartMark ${!p1}")
            repo.setMyHeartProgram(userId, programId, !p1)
            return !p1
        }
    }

    private inner class HeartLog : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            HLog.d("skinny-", tag, "toggled    MyHeart ${p1}")
        }
    }

    private fun queryHeartProgram(repo: ProgramRepository, programId: Long) =
        repo.isMyHeartProgram(programId)

    private fun invokeConsumer(callback: (Boolean) -> Unit, p1: Boolean) {
        callback(p1)
    }

    private fun invokeMapper(callback: (Boolean) -> Boolean, p1: Boolean): Boolean {
        return callback(p1)
    }

    private fun invokeSubscriber(callback: (Boolean) -> Unit, p1: Boolean) {
        callback(p1)
    }
}
