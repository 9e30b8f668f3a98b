/*
 * Gives the Cast framework its session setup: which receiver application to launch, that Android
 * receiver devices may take the session, and that both the media notification and the expanded
 * controller open ExpandedControlsActivity.
 */
package com.syrania.skinnyyoga

import android.content.Context
import com.syrania.skinnyyoga.pages.play.ExpandedControlsActivity
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions: NotificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()
        val castMediaOptions: CastMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()
        return CastOptions.Builder()
            .setLaunchOptions(LaunchOptions.Builder().setAndroidReceiverCompatible(true).build())
            .setReceiverApplicationId("CC1AD845")
            .setCastMediaOptions(castMediaOptions)
            .setStopReceiverApplicationWhenEndingSession(true)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider?>? {
        // Null means no session providers beyond the default Cast one.
        return null
    }
}
