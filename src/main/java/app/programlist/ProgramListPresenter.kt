/*
 * Presents a list of program cards and a row of header ads, and keeps the program list in step
 * with a repository, a sync event bus and subscription purchases. initialize wires everything up:
 * it loads the ads once from Firebase, schedules the first local program load, and registers for
 * fetch-complete callbacks, bus events and purchase changes. terminate undoes each of these
 * registrations. loadPrograms keeps its Rx disposable in subscription, and refresh reads it:
 * refresh does nothing until a load has been subscribed, or after that disposable is disposed.
 * Fetches finish through onFetchComplete, which starts listening for remote changes.
 */
package app.programlist

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.android.billingclient.api.Purchase
import com.syrania.skinnyyoga.model.LinkInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import app.base.BillingPresenter
import app.base.ToggleState
import app.clips.UserSession
import com.squareup.otto.Subscribe
import app.component.AppComponent
import app.component.Page
import app.monetization.AnalyticsLogger
import app.monetization.BillingListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.feed.CardType
import app.feed.FeedItem
import app.feed.HeadAd

class ProgramListPresenter(application: Application, view: ProgramListView,
                           exceptionHandler: BaseExceptionHandler)
        : BillingPresenter<ProgramListView>(application, view, exceptionHandler), BillingListener {
    private val listView: ProgramListView = view
    override var page: Page = Page.MAIN
    private var searchText: String? = null
    val adapter: MainListAdapter = MainListAdapter()
    val headAds: MutableLiveData<List<HeadAd>> = MutableLiveData()

    private var subscription: Disposable? = null
    private var distinctPurchase: LiveData<Purchase?>? = null

    /**
     * Runs only when the repository is not already listening. The call is delayed by one second on
     * the view's UI scheduler, so nothing is scheduled if the view or its scheduler is null.
     */
    private fun scheduleRemoteListen() {
        if (!repository.isListeningRemote) {
            view?.uiScheduler?.scheduleDirect({ repository.listenRemoteChanges() }, 1000, TimeUnit.MILLISECONDS)
        }
    }

    fun onFetchComplete(count: Int) {
        HLog.d("skinny-", klass, "onFetchComplete")
        scheduleRemoteListen()
        view?.hideProgressMsg()
        view?.showToast("${count} 개를 불러왔습니다.")
    }

    /**
     * The disposable is disposed but stays in subscription, so refresh keeps returning early until
     * loadPrograms stores a new one.
     */
    private fun cancelSubscription() {
        if (subscription != null) {
            subscription?.dispose()
        }
    }

    /**
     * Reads searchText at call time, so callers must set it first.
     */
    private fun loadPrograms() {
        val single = if (searchText == null) {
            repository.allPrograms
        } else {
            repository.searchPrograms(searchText!!)
        }

        // After a 200 ms delay, only programs that are in the cloud or owned by
        // UserSession.ADMIN_ID are kept. On the main thread, results are dropped unless
        // AppComponent is initialized.
        val disposable = single.delay(200, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .map { it.filter { it.isInCloud || it.userId == UserSession.ADMIN_ID } }
                .map { it.map { FeedItem.ProgramCard(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ programs ->
                    if (AppComponent.shared.isInitialized()) {
                        view?.hideProgressMsg()
                        adapter.setData(CardType.Program, programs)
                    }
                }, { err ->
                    HLog.e("skinny-", klass, err)
                    view?.hideProgressMsg()
                    view?.showError(BaseExceptionHandler.toCommonException(err))
                })

        // Disposing the previous load means only the latest query can update the adapter, for
        // example when a search replaces an earlier one still in flight.
        if (subscription != null) subscription?.dispose()
        subscription = disposable
    }

    private fun loadHeadAds() {
        val database = FirebaseDatabase.getInstance().reference
        database.child("ads").orderByChild("published").equalTo(true).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(err: DatabaseError) {
                HLog.e("skinny-", klass, err.toException())
            }

            override fun onDataChange(data: DataSnapshot) {
                // A child that fails to map becomes null and is dropped by filterNotNull. If a
                // child has no key, its index is used instead: the third such child gets "AD2".
                val ads = data.children.mapIndexed { index, snap ->
                    val ad = snap.getValue(LinkInfo::class.java)
                    if (ad != null) {
                        val id = snap.key ?: "AD"+index
                        ad.key = id
                    }
                    ad
                }.filterNotNull()

                // Ads marked test are hidden. postValue is used because this callback may not run
                // on the main thread. With priorities 1, 5 and 3 the posted order is 5, 3, 1, and
                // a missing priority counts as 0.
                val shownAds = ads.filter { ad -> !ad.test }
                HLog.d("skinny-", klass, "해더 광고 ${shownAds.size}")

                // highest priority first
                headAds.postValue(shownAds.map { ad ->
                        HeadAd(adId = ad.key, url = ad.url, link = ad.link,
                                sponsor = ad.sponsor ?: false, priority = ad.priority ?: 0)
                    }.sortedWith(Comparator { el1:HeadAd, el2:HeadAd ->  compareValues(el2.priority, el1.priority)}))
            }
        })
    }

    override fun initialize() {
        super.initialize()
        loadHeadAds()
        // The first program load waits 500 ms on the main thread. By then the bus and purchase
        // observers below are registered.
        AndroidSchedulers.mainThread().scheduleDirect({ loadPrograms() }, 500, TimeUnit.MILLISECONDS)
        repository.addFetchCompleteListener(this::onFetchComplete)
        AppComponent.shared.bus.register(this)
        adapter.cardClickListener = { card -> listView.onCardClick(card) }
        adapter.favoriteClickListener = {card ->
            if (card is FeedItem.ProgramCard) {
                AppComponent.shared.toggleMyHeart(card.pid)
            }
        }

        // distinctUntilChanged stops a repeated identical purchase value from triggering another
        // refresh.
        distinctPurchase = Transformations.distinctUntilChanged(subscribingPurchase)
        distinctPurchase?.observeForever(purchaseObserver)
    }

    /**
     * Forces a fetch without the indicator; refresh still shows the indicator when the list is
     * empty.
     */
    private val purchaseObserver = Observer<Purchase?> { p ->
        refresh(true, false)

    }

    /**
     * A sync in progress cancels the pending load, and the end of a sync reloads the list with the
     * current searchText.
     */
    @Subscribe
    fun answerSyncUserDataEvent(e: ToggleState) {
        if (e.syncing) {
            cancelSubscription()
        } else {
            loadPrograms()
        }
    }

    fun clearSearch() {
        searchText = null
        // Empties the list before reloading, so old search results do not stay on screen.
        adapter.setData(CardType.Program, listOf())
        loadPrograms()
        view?.showSearchText(null)
    }

    override fun didBillingConsumeFinished() {
        HLog.d("skinny-", klass, "didBillingConsumeFinished")
    }

    override fun didBillingError(responseCode: Int) {
    }

    override fun didBillingPurchasesUpdated() {
        HLog.d("skinny-", klass, "didBillingPurchasesUpdated this.subscribing=$isSubscribing")
    }

    override fun didBillingSetupFinished() {
        HLog.d("skinny-", klass, "didBillingSetupFinished")
    }

    fun onOpenLink(link: String) {
        // Finds the first header ad whose link starts with the given link: the link "abc" matches
        // an ad link "abcdef". If no ads are loaded or none match, nothing is recorded.
        val headAds = headAds.value ?: return;
        val index = headAds.indexOfFirst { ad -> ad.link?.startsWith(link) == true }
        if (index < 0) return;
        repository.remote.addHeadAdOpened(headAds[index].adId)
        AnalyticsLogger.instance.sponsorOpenedLink(link)
    }

    override fun onViewForeground() {
        super.onViewForeground()
        if (preference.needToFetch) {
            HLog.i("skinny-", klass, "목록 패치가 필요하네!")
            view?.showProgressMsg("목록 갱신...")
            // When a fetch is needed, the progress message is shown at once and a forced refresh
            // with the indicator follows after 500 ms.
            view?.uiScheduler?.scheduleDirect({ refresh(true, true) }, 500, TimeUnit.MILLISECONDS)
        } else {
            scheduleRemoteListen()
        }
    }

    /**
     * Trace: with force false and needToFetch false, the progress message is hidden and nothing is
     * fetched. With force false and a fetch already running, it returns. With force true, any
     * running fetch is cancelled and a new one starts.
     */
    fun refresh(force: Boolean, indicator: Boolean = true) {
        HLog.d("skinny-", klass, "refresh force=$force, indicator=$indicator")
        subscription ?: return
        if (subscription!!.isDisposed) return

        if (!preference.needToFetch && !force) {
            view?.hideProgressMsg()
            return
        }

        val r = repository
        if (!force && r.isFetching) {
            return
        }

        if (r.isFetching) r.cancelFetching()
        val isEmpty = (adapter.getProgramsSize() == 0)
        // The indicator is also shown when the adapter holds no programs, even if the caller
        // passed indicator false.
        if (indicator || isEmpty) view?.showRefreshIndicator()
        r.fetch()
    }

    fun search(text: String) {
        searchText = text
        view?.showProgressMsg("검색...")
        loadPrograms()
        view?.showSearchText(text)
    }

    /**
     * Cleans up in the reverse of the order initialize set things up, and calls super last.
     */
    override fun terminate() {
        cancelSubscription()
        repository.removeFetchCompleteListener(this::onFetchComplete)
        AppComponent.shared.bus.unregister(this)
        distinctPurchase?.removeObserver(purchaseObserver)
        super.terminate()
    }
}
