/*
 * Checks that an incoming push message becomes a system notification only while the push
 * preference is on. Each receive creates the messaging service anew and hands it a message whose
 * notification body is then checked through the shadow NotificationManager.
 */
package com.syrania.skinnyyoga.infra

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import app.component.AppComponent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun receive() = Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.body", "New programs are in")
    }))

    @Test
    fun aNotificationIsPostedOnlyWhilePushIsOn() {
        AppComponent.shared.preference().isPushEnabled = false
        receive()
        // Nothing may be posted while push is off.
        assertEquals(0, notifications.allNotifications.size)

        AppComponent.shared.preference().isPushEnabled = true
        receive()
        // single() also fails if the first message had posted a notification, so this checks both
        // cases at once. "android.text" is the key of Notification.EXTRA_TEXT.
        assertEquals("New programs are in", notifications.allNotifications.single().extras.getString("android.text"))
    }
}
