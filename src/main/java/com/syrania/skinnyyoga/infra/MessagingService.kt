/*
 * Handles Firebase Cloud Messaging callbacks: it logs each incoming message and each new token. It
 * also turns a message's notification payload into a system notification on the channel that
 * createNotificationChannel sets up at app start. onMessageReceived decides whether to notify,
 * based on the payload and the push preference from AppComponent.shared. It then hands the body to
 * showNotification, which builds a tap intent that opens SplashActivity.
 */
package com.syrania.skinnyyoga.infra

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.component.AppComponent
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melraro.and.utils.HLog

class MessagingService : FirebaseMessagingService() {
    /**
     * The hex hash keeps log lines from different service instances apart.
     */
    private val logTag: String = "MessagingService@" + Integer.toHexString(
        hashCode()
    )

    private fun showNotification(
        messageBody: String?,
        data: Map<String, String>?
    ) {
        val intentActivity = Intent(this, SplashActivity::class.java)
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Each data entry becomes a string extra on the launch intent. The only call shown passes
        // null, so no extras are added.
        if (data != null) {

            for (key in data.keys) {
                intentActivity.putExtra(key, data[key])
            }
        }

        // Request code 0 is fixed, so every notification shares one PendingIntent. ONE_SHOT lets
        // it fire only once; Android 12 and later ask for IMMUTABLE too.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, intentActivity,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri: Uri = RingtoneManager
            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val defaultChannel = getString(R.string.fcm_default_channel)
        // Below Android O, NotificationCompat ignores the channel id. setAutoCancel removes the
        // notification once it is tapped.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(
            this,
            defaultChannel
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The id 0 is fixed, so a new notification replaces any earlier one still showing instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * FCM calls this for notification payloads only while the app is in the foreground. In the
     * background, the system shows them itself.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        HLog.d("skinny-", logTag, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            HLog.d("skinny-", logTag, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null && AppComponent.shared.preference().isPushEnabled()) {
            showNotification(
                remoteMessage.notification!!.body,
                null
            )
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        HLog.d("skinny-", logTag, "fcm-token:  $token")
    }

    companion object {
        /**
         * Calling this again with the same id does not add a second channel. Android keeps the
         * existing one and updates its name and description.
         */
        fun createNotificationChannel(app: Application) {
            // Create channel to show notifications.
            // NOTE: It is required for Android O and above.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = app.getString(R.string.channel_notice_name)
                val channelDescription = app.getString(R.string.channel_notice_desc)
                val channelID = app.getString(R.string.fcm_default_channel)

                val channel = NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = channelDescription

                val manager: NotificationManager =
                    app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                manager.createNotificationChannel(channel)
            }
        }
    }
}
