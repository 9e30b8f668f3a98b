/*
 * Starts the app's third-party services once per process, in an order the calls depend on. It then
 * builds the AppComponent and opens the billing connection off the main thread. The billing
 * manager is created lazily, so it usually comes into being inside that background coroutine.
 */
package com.syrania.skinnyyoga

import android.app.Application
import app.component.AppComponent
import app.monetization.AnalyticsLogger
import app.monetization.AppBillingManager
import app.monetization.SubscriptionHelper
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.syrania.skinnyyoga.infra.MessagingService
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.messaging.FirebaseMessaging
import com.melraro.and.AppForegroundObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class YogaApplication : Application() {

    lateinit var appComponent: AppComponent

    private val billingManagerLazy = lazy {
        AppBillingManager.getInstance(this).billingManager
    }
    private val billingManager by billingManagerLazy

    override fun onCreate() {
        super.onCreate()

        // This must run before FirebaseAppCheck.getInstance(), which needs the default FirebaseApp
        // to exist.
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )

        AnalyticsLogger.getInstance().setContext(this)

        AppForegroundObserver.getInstance().bind(this)

        AppEventsLogger.activateApp(this)
        AudienceNetworkAds.initialize(this)

        FirebaseMessaging.getInstance()
            .isAutoInitEnabled = true
        // Creating the channel here, before any message can arrive, is what lets MessagingService
        // post notifications on Android O and later.
        MessagingService.createNotificationChannel(this)

        FirebaseAnalytics.getInstance(this)
            .setAnalyticsCollectionEnabled(true)

        appComponent = AppComponent(this)

        CoroutineScope(Dispatchers.Default).launch {
            // The first set is empty. The second holds the ids SubscriptionHelper returns for the
            // "subs" type. Touching billingManager here runs the lazy getInstance on a Default
            // dispatcher thread.
            billingManager.startConnection(emptySet(), SubscriptionHelper.getSkuList("subs").toSet())
        }
    }

    /**
     * Android calls onTerminate only in emulated processes, not on real devices, so this cleanup
     * cannot be counted on. Reading billingManager here would also create it if it did not yet
     * exist.
     */
    override fun onTerminate() {

        AppForegroundObserver.getInstance().unbind(this)

        AppComponent.shared.terminate()

        billingManager.endConnection()

        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        AppForegroundObserver.getInstance().onTrimMemory(level)

        super.onTrimMemory(level)
    }
}
