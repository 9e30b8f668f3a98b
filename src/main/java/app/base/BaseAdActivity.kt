/*
 * Base activity for MVP screens that adds interstitial ads, foreground listeners, toasts, error
 * dialogs and progress wrapping for Rx streams. Subclasses call loadInterstitialAd to fetch an ad
 * into interstitialAd, then showInterstitialAd to display it. The ad's full-screen callbacks
 * toggle adShowing and the progress message, and end in onInterstitialClosed. The presenter from
 * getPresenter is initialized after initContent in onPostCreate, told of resumes when it is a
 * BillingPresenter, and terminated in onDestroy. Foreground and background events are passed on to
 * registered listeners under a lock on the listener list.
 */
package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import app.component.AppComponent
import app.monetization.AdMobUnit
import com.syrania.skinnyyoga.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melraro.and.app.QuickActivity
import com.melraro.and.mvp.MvpContract
import com.melraro.and.utils.HLog
import com.melraro.and.utils.UiUtil
import com.melraro.and.utils.getClassInstanceName
import com.melraro.and.utils.isLive
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class BaseAdActivity: QuickActivity(), BillingErrorView, MvpContract.View {

    /**
     * Log tag suffix used by every HLog call in this class.
     */
    val className = getClassInstanceName(this)

    /**
     * Guarded by its own monitor in add, remove and both dispatch loops, so registration from
     * another thread does not race the dispatch.
     */
    private val foregroundListeners = arrayListOf<MvpContract.ViewForegroundListener>()

    /**
     * Hook run after a shown interstitial is dismissed, once the progress message is hidden; it
     * does nothing by default.
     */
    protected open fun onInterstitialClosed() {}

    /**
     * Set only by a successful load and cleared only by a failed load, so an ad that has been
     * shown stays here until the next load result.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Becomes true when an ad appears on screen and goes back to false only when a new ad finishes
     * loading.
     */
    private var adShowing = false
    fun getAdShowing() = adShowing
    protected fun setAdShowing(value: Boolean) { adShowing = value }

    // Only shows a loaded ad that is not already on screen, and then only about 80% of the time.
    private fun shouldShowInterstitial(): Boolean {
        // Uniform in [0, 1); a draw of 0.15 fails the check below and suppresses the ad, while
        // 0.35 passes it.
        val canShowInterstitialAd = Math.random()

        HLog.d("skinny-", className, "hasAd ${hasInterstitialAd()} / canShowInterstitialAd $canShowInterstitialAd")
        return hasInterstitialAd() && !adShowing && canShowInterstitialAd > 0.2
    }

    private fun hasInterstitialAd() = interstitialAd != null

    protected fun loadInterstitialAd() {

        // Subscribers send no ad request, so interstitialAd keeps whatever it held before, and the
        // show path finds nothing if no ad was ever loaded.
        if (getPreference().isSubscribing) {
            return
        }

        val adRequest = AdRequest.Builder().build()

        // Loading is asynchronous; the callbacks below fill or clear interstitialAd later.
        InterstitialAd.load(
            this, AdMobUnit.Interstitial.id,
            adRequest, object : InterstitialAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    HLog.e("skinny-", className, adError.message)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    HLog.d("skinny-", className, "onAdLoaded")
                    interstitialAd = ad
                    // Resets the flag so the fresh ad can pass shouldShowInterstitial.
                    setAdShowing(false)
                    ad.setImmersiveMode(true)
                    ad.fullScreenContentCallback =
                        object : FullScreenContentCallback() {

                            // Hides the progress message shown when the ad appeared, before
                            // control passes to the subclass hook.
                            override fun onAdDismissedFullScreenContent() {
                                hideProgressMsg()
                                onInterstitialClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                setAdShowing(true)
                                // Puts the progress message up behind the ad, so it is on screen
                                // when the ad closes until onAdDismissedFullScreenContent hides
                                // it.
                                showProgressMsg()
                            }
                        }
                }
            })
    }

    /**
     * Returns true only when the random draw and the ad state allowed a show; otherwise it returns
     * false so the caller can continue at once.
     */
    open fun showInterstitialAd(): Boolean {
        return if (shouldShowInterstitial()) {
            interstitialAd?.also {
                it.show(this)
            }
            // The ad is non-null here because shouldShowInterstitial required it.
            true
        } else {
            false
        }
    }


    override fun addForegroundListener(listener: MvpContract.ViewForegroundListener) {
        synchronized(foregroundListeners) {
            foregroundListeners.add(listener)
        }
    }

    override fun removeForegroundListener(listener: MvpContract.ViewForegroundListener) {
        synchronized(foregroundListeners) {
            foregroundListeners.remove(listener)
        }
    }

    override fun showToast(message: String) {
        if (isLive(this)) {
            UiUtil.toast(this, message).show()
        }
    }

    override fun showToast(messageId: Int) {
        if (isLive(this)) {
            UiUtil.toast(this, messageId).show()
        }
    }

    override fun alertError(message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.confirm, null)
            .create()
            .show()
    }

    override fun alertError(messageId: Int) {
        MaterialAlertDialogBuilder(this)
            .setMessage(messageId)
            .setPositiveButton(R.string.confirm, null)
            .create()
            .show()
    }


    override fun showProgressMsg() {
        showMessageProgress()
    }

    override fun showProgressMsg(message: String) {
        showMessageProgress(message)
    }

    override fun showProgressMsg(
        title: String,
        message: String
    ) {
        showMessageProgress(title, message)
    }

    override fun hideProgressMsg() {
        hideMessageProgress()
    }



    /**
     * True only while this activity is resumed and the app as a whole is in the foreground.
     */
    override fun isForeground() = resumed && appForeground

    override fun getUiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets AppCompat inflate vector drawables referenced from resources, such as inside
        // drawable containers.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }


    /**
     * Runs the base handling first, then notifies each registered listener in the order it was
     * added.
     */
    override fun onViewForeground() {
        super.onViewForeground()

        synchronized(foregroundListeners) {
            for (l in foregroundListeners) {
                l.onViewForeground()
            }
        }
    }

    override fun onViewBackground() {
        super.onViewBackground()

        synchronized(foregroundListeners) {
            for (l in foregroundListeners) {
                l.onViewBackground()
            }
        }
    }

    protected abstract fun getPresenter(): MvpContract.Presenter?


    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Content is built before the presenter initializes, so the presenter can rely on the
        // views already existing.
        initContent()
        getPresenter()?.initialize()
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Only a presenter that is a BillingPresenter hears about resumes; any other presenter is
     * skipped by the safe cast.
     */
    override fun onResume() {
        super.onResume()
        (getPresenter() as? BillingPresenter<*>)?.viewResumed()
    }

    override fun onDestroy() {
        // The presenter is terminated before the activity's own teardown runs.
        getPresenter()?.terminate()
        super.onDestroy()
    }

    protected fun getPreference() = AppComponent.shared.preference()

    protected fun getRepository() = AppComponent.shared.repository()

    // android-all, unlike the SDK's android.jar, shows the hidden Context.getUser().
    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    protected fun getUser() = AppComponent.shared.user()

    /**
     * The resource factory shows the progress message and yields a dummy 0, and the disposer hides
     * it on completion, error or disposal; subscribeOn makes the show, and the subscription to the
     * source, happen on the main thread.
     */
    override fun <T> withProgressDialog(observable: Observable<T>) =
        Observable.using({showProgressMsg(); 0},
            {observable},
            {hideProgressMsg()})
            .subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Same show, hide and thread pattern, with a message in the progress display.
     */
    override fun <T> withProgressDialog(observable: Observable<T>, message: String) =
        Observable.using({showProgressMsg(message); 0},
            {observable},
            {hideProgressMsg()})
            .subscribeOn(AndroidSchedulers.mainThread())

    override fun <T> withProgressDialog(
        observable: Observable<T>,
        title: String,
        message: String
    ) =
        Observable.using({showProgressMsg(title, message); 0},
            {observable},
            {hideProgressMsg()})
            .subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Called from onPostCreate before the presenter is initialized.
     */
    abstract protected fun initContent()
}
