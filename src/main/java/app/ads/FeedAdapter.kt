/*
 * Supplies a RecyclerView with program cards and, once native ads are requested, mixes ad slots in
 * among them. setData pushes each card type's list into a subject. Once the adapter is attached,
 * observeCardUpdates stores every list in cardsByType, rebuilds the merged list on a computation
 * thread, and diffs it against consolidatedCards on the main thread. Attaching also starts the ad
 * load; loaded ads are kept in nativeAds and handed to ad holders in turn by getAd. Lists sent
 * before the first attach are lost, because nothing is subscribed yet.
 */
package app.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.component.AppComponent
import app.feed.CardType
import app.feed.FeedItem
import app.monetization.AdHelper
import app.monetization.NativeAdProvider
import app.programlist.ProgramItemViewHolder
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.melraro.and.utils.HLog
import com.melraro.and.utils.getClassInstanceName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.EnumMap
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

open class FeedAdapter(private val adUnitId: String): RecyclerView.Adapter<RecyclerView.ViewHolder>(), NativeAdProvider {

    private val logTag = getClassInstanceName()
    /**
     * Holds the latest list for each card type, but the rebuild reads only the Program entry;
     * other types only trigger a rebuild.
     */
    protected val cardsByType = EnumMap<CardType, List<FeedItem>>(CardType::class.java)
    /**
     * The list the adapter shows. It is replaced only on the main thread, inside the subscribe
     * block, so positions stay consistent with notifications.
     */
    private var consolidatedCards = ArrayList<FeedItem>()
    val cards: List<FeedItem>
        get() = consolidatedCards

    /**
     * A PublishSubject does not replay, so values emitted before observeCardUpdates subscribes
     * never reach cardsByType.
     */
    private val cardUpdates = PublishSubject.create<CardData>()
    /**
     * Setting a new subscription disposes the previous one, so each re-attach replaces the old
     * pipeline instead of stacking another.
     */
    private val disposableHolder = SerialDisposable()

    private var adLoader: AdLoader? = null
    private val nativeAds = ArrayList<NativeAd>()
    /**
     * Holds -1 until the first ad request; reloadAdsIfAvailable does nothing while it is not
     * positive.
     */
    private var lastAdLoadTime = -1L
    private var adsLoaded = false
    /**
     * Round-robin index into nativeAds, advanced on every getAd call.
     */
    private var adCursor = 0

    var cardClickListener: ((FeedItem) -> Unit)? = null
    var favoriteClickListener: ((FeedItem) -> Unit)? = null
    val itemDecoration: RecyclerView.ItemDecoration = EmptyItemDecoration()

    data class CardData(val type: CardType, val list: List<FeedItem>)

    private fun observeCardUpdates() {
        // Every update is stored in cardsByType; only the rebuild is limited to the last update in
        // each 500 ms window.
        cardUpdates
            .doOnNext { nextCard -> cardsByType[nextCard.type] = nextCard.list }
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .scan(emptyList<FeedItem>()) { _, nextCard ->
                val newCards = ArrayList<FeedItem>()
                // The scan ignores its previous result; each pass rebuilds from cardsByType,
                // inserting ad slots only when not subscribing and after ads were requested.
                if (!AppComponent.shared.isSubscribing() && adsLoaded) {
                    val programs = cardsByType[CardType.Program]?.toMutableList() ?: ArrayList<FeedItem>()
                    val listSize = programs.size
                    var adPos = 3
                    // one ad slot after the first three programs, then one every five
                    val adCount = ceil((listSize - adPos) / 5.0).toInt()
                    if (adCount > 0) {
                        for (index in 0 until adCount) {
                            // Clamping keeps an ad before the last program, never after it: with 4
                            // programs, adCount is ceil(1/5.0) = 1 and adPos is min(3, 3) = 3, so
                            // the ad sits before the fourth program.
                            adPos = adPos.coerceAtMost(programs.size - 1)
                            programs.add(adPos, FeedItem.AdSlot(adPos))
                            // The step of 5 is counted in the grown list, so four programs
                            // separate consecutive ads. With 13 programs, adCount = ceil(10/5.0) =
                            // 2, and ads land at indices 3 and 8.
                            adPos += 5
                            if (adPos >= programs.size) {
                                break
                            }
                        }
                    }
                    newCards.addAll(programs)

                } else {
                    // Without ads, the shown list is the program list unchanged.
                    val programs = cardsByType[CardType.Program] ?: emptyList<FeedItem>()
                    newCards.addAll(programs)
                }
                return@scan newCards
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newItems ->
                val diffCallback = CardDiffCallback(consolidatedCards, newItems)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                // The contents are swapped before dispatchUpdatesTo, so getItemCount already
                // reports the new size when the notifications arrive.
                consolidatedCards.clear()
                consolidatedCards.addAll(newItems)
                diffResult.dispatchUpdatesTo(this)

            }.let { disposableHolder.set(it) }
    }

    /**
     * Only queues the list. It shows up after the 500 ms throttle window and is dropped if the
     * adapter was never attached.
     */
    fun setData(type: CardType, items: List<FeedItem>) {
        HLog.d("skinny-", logTag, "setData $type ${items.size}")
        cardUpdates.onNext(CardData(type, items))
    }

    /**
     * Does nothing while subscribing, so lastAdLoadTime is not set and later reload checks stay
     * inactive.
     */
    private fun loadAds(context: Context) {

        if (!AppComponent.shared.isSubscribing()) {
            HLog.d("skinny-", logTag, "loadAds")
            adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { loadedAd ->
                    this.nativeAds.add(loadedAd)
                    // forNativeAd fires once per ad; only the callback that arrives after the
                    // loader stops loading resends the program list to force a rebuild with ad
                    // slots.
                    adLoader?.let { loader ->
                        if (!loader.isLoading) {
                            adsLoaded = true
                            val programs = cardsByType[CardType.Program] ?: emptyList<FeedItem>()
                            if (!programs.isEmpty()) {
                                cardUpdates.onNext(CardData(CardType.Program, programs))
                            }
                            HLog.d("skinny-", logTag, "loadAds -- done")
                        }
                    }
                }.withAdListener(object: AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        HLog.e("skinny-", logTag, "onAdFailedToLoad " + AdHelper.getAdfitErrorReason(error.code))
                        // After a failure, the GgAd update a second later starts a rebuild, which
                        // now takes the no-ad branch.
                        adsLoaded = false
                        AndroidSchedulers.mainThread().scheduleDirect({
                            cardUpdates.onNext(CardData(CardType.GgAd, emptyList<FeedItem>()))
                        }, 1, TimeUnit.SECONDS)
                    }
                }).withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            adLoader?.loadAds(AdHelper.googleAdRequest(), AdHelper.ADMOB_NATIVE_LIST_COUNT)

            // Set as soon as ads are requested, so a rebuild before any ad arrives already inserts
            // slots, and getAd returns null for them.
            adsLoaded = true
            lastAdLoadTime = Date().time
        }
    }

    /**
     * Starts the card pipeline and the ad request each time the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        observeCardUpdates()
        recyclerView.context?.let { context ->
            loadAds(context)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the card type's value, which onCreateViewHolder and onBindViewHolder
        // map back to holders.
        return consolidatedCards[position].type.value
    }

    override fun getItemCount(): Int {
        return consolidatedCards.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            CardType.Program.value -> {
                ProgramItemViewHolder.create(inflater, parent)
            }

            CardType.GgAd.value -> {
                NativeAdViewHolder.createSmall(inflater, parent)
            }
            CardType.AdfitAd.value -> {
                AdFitNativeViewHolder.create(inflater, parent)
            }

            else -> {
                // Unknown types get a program holder, but onBindViewHolder binds nothing for them.
                ProgramItemViewHolder.create(inflater, parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = holder.itemViewType
        when {
            itemType == CardType.GgAd.value -> {
                val viewHolder = holder as NativeAdViewHolder
                // getAd ignores the position and advances the cursor, so rebinding the same slot
                // can show a different ad.
                val ad = getAd(position)
                viewHolder.bind(ad)
            }
            itemType == CardType.AdfitAd.value -> {
                val viewHolder = holder as AdFitNativeViewHolder
                viewHolder.bind()
            }
            itemType == CardType.Program.value -> {
                val viewHolder = holder as ProgramItemViewHolder
                viewHolder.bind(consolidatedCards[position]
                    as FeedItem.ProgramCard, cardClickListener, favoriteClickListener)
            }

        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only holders implementing Unbindable release their content when their view leaves the
        // window.
        if (holder is Unbindable) {
            holder.unbind()
        }
    }

    fun reloadAdsIfAvailable(context: Context) {
        HLog.d("skinny-", logTag, "reloadAdsIfAvailable", 300000L)
        if (lastAdLoadTime > 0L) {
            val now = Date().time
            // Reloads only when more than 300000 ms (five minutes) have passed since the last
            // request.
            if (now - lastAdLoadTime > 300000L) {
                loadAds(context)
            }
        }
    }

    override fun getAd(position: Int): NativeAd? {
        if (nativeAds.size > 0) {
            // With 3 ads, cursor values 0, 1, 2, 3 return ads 0, 1, 2, 0.
            val ad = nativeAds[adCursor % nativeAds.size]
            // Resets to 0 just before reaching Int.MAX_VALUE, so the increment never overflows.
            if (adCursor + 1 < Int.MAX_VALUE) {
                adCursor++
            } else {
                adCursor = 0
            }
            return ad
        } else {
            return null
        }

    }
}
