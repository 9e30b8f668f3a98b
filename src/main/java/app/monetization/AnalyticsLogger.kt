/*
 * Sends app events to Firebase Analytics through one shared instance. setContext must be called
 * first: it stores a weak reference to the context and gets the FirebaseAnalytics instance, and
 * every logging method returns early while that reference is unset or cleared. The public event
 * methods put their arguments into a map keyed by ParamKey, and logEvent turns that map into a
 * Bundle logged under the EventName's name; purchased builds its own Bundle with Firebase's
 * standard purchase keys instead.
 */
package app.monetization

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.lang.ref.WeakReference

class AnalyticsLogger {
    /**
     * Set only in setContext; the null-safe calls below send nothing while it is null.
     */
    private var firebaseAnalytics : FirebaseAnalytics? = null
    private var contextRef : WeakReference<Context>? = null

    /**
     * Gates logging on the context still being reachable, not on firebaseAnalytics; once the
     * context is garbage collected, events are dropped silently.
     */
    private val hasFirebaseAnalytics get() = contextRef?.get() != null
    /**
     * Each constant's name is sent as the Firebase event name, so renaming a constant changes the
     * logged event.
     */
    private enum class EventName {
        Create,     //프로그램 생성
        Modify,     //프로그램 수정
        Play,       //프로그램 재생
        AnonymousDeleted, //익명 유저 삭제
        Sponsor, //Sponsor
        ActionLink, //ActionLink
        AdRatio, //AdRatio
        CastPlay, //CastPlay
    }

    /**
     * Each constant's name becomes the Bundle key for its value.
     */
    private enum class ParamKey {
        Title,
        Size,
        Runtime,
        UserId,
        Link,
        Value
    }

    /**
     * Replaces any earlier context; with a short-lived Activity, logging stops once that Activity
     * is collected.
     */
    fun setContext(context: Context) {
        this.contextRef = WeakReference(context)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun castPlayed() {
        // Logs CastPlay with an empty Bundle.
        logEvent(EventName.CastPlay, mapOf())
    }

    fun purchased(
        itemName: String,
        itemType: String,
        itemId: String,
        price: Double,
        currencyCode: String = "KRW",
        success: Boolean = true
    ) {
        // Returns without logging when no context is held, the same check logEvent makes.
        if (!hasFirebaseAnalytics) return

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemType)
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)
        // The flag is stored as a Long, 1 for success and 0 otherwise.
        bundle.putLong("success", if (success) 1 else 0)

        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
    }

    //프로그램 생성
    fun programCreated(title: String, clipCount: Int, runningTime: Int) {
        // The clip count is logged under Size and the running time under Runtime.
        logEvent(EventName.Create, mapOf(
            ParamKey.Title to title,
            ParamKey.Size to  clipCount,
            ParamKey.Runtime to runningTime
        ))
    }

    //프로그램 수정
    fun programModified(title: String, clipCount: Int, runningTime: Int) {
        logEvent(EventName.Modify, mapOf(
            ParamKey.Title to title,
            ParamKey.Size to  clipCount,
            ParamKey.Runtime to runningTime
        ))
    }

    //프로그램 재생
    fun videoPlayed(title: String, clipCount: Int, runningTime: Int) {
        logEvent(EventName.Play, mapOf(
            ParamKey.Title to title,
            ParamKey.Size to  clipCount,
            ParamKey.Runtime to runningTime
        ))
    }

    //익명 유저 삭제
    fun anonymousDeleted(userId: Long) {
        // userId is a Long, so logEvent stores it with putLong.
        logEvent(EventName.AnonymousDeleted, mapOf(ParamKey.UserId to  userId))
    }

    //Sponsor
    fun sponsorClicked(sponsorHeader: String?) {
        // A null header is logged as an empty string, since the map values must be non-null.
        logEvent(EventName.Sponsor, mapOf(ParamKey.Link to (sponsorHeader ?: "")))
    }

    //Sponsor
    fun sponsorOpenedLink(sponsorLink: String) {
        // Shares the Sponsor event name with sponsorClicked, so the two differ only in the Link
        // value.
        logEvent(EventName.Sponsor, mapOf(ParamKey.Link to  sponsorLink))
    }

    //ActionLink
    fun actionLinkClicked(clipboardLink: String) {
        logEvent(EventName.ActionLink, mapOf(ParamKey.Link to  clipboardLink))
    }

    //AdRatio
    fun adRatio(adSize: Double, vendor: String) {
        // adSize is a Double, which logEvent stores as text: 0.25 is sent as the string "0.25".
        logEvent(EventName.AdRatio, mapOf(
            ParamKey.Value to  adSize,
            ParamKey.Title to vendor
        ))
    }


    /**
     * Copies each entry into a Bundle using the matching typed put for String, Int, Long and
     * Boolean, and the toString form for any other type.
     */
    private fun logEvent(eventName: EventName, params: Map<ParamKey, Any>) {
        if (!hasFirebaseAnalytics) return
        val bundle = Bundle()
        params.forEach {
            val value = it.value
            val key = it.key.name
            when (value) {
                is String -> {
                    bundle.putString(key, value)
                }
                is Int -> {
                    bundle.putInt(key, value)
                }
                is Long -> {
                    bundle.putLong(key, value)
                }
                is Boolean -> {
                    bundle.putBoolean(key, value)
                }
                else -> {
                    bundle.putString(key, value.toString())
                }
            }
        }
        firebaseAnalytics?.logEvent(eventName.name, bundle)
    }

    companion object {
        /**
         * Creates the single shared AnalyticsLogger the first time instance is read; lazy's
         * default mode synchronizes that first access.
         */
        private val lazyInstance = lazy { InstanceHolder.instance }
        private object InstanceHolder {
            val instance = AnalyticsLogger()
        }
        /**
         * Java callers see this getter as sharedInstance(), which avoids a JVM signature clash
         * with the getInstance function below.
         */
        @get:JvmName("sharedInstance")
        val instance by lazyInstance

        /**
         * Returns the same object as instance.
         */
        fun getInstance() = instance
    }
}
