package com.syrania.skinnyyoga

import android.os.Looper
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The application under test: Robolectric takes it by its name. It does the host's part that a
 * device does before the application's onCreate: Facebook's init provider starts the SDK
 * (Robolectric starts no manifest provider), and each test gets fresh Firebase instances.
 */
class TestYogaApplication : YogaApplication() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        FacebookSdk.sdkInitialize(this)
        super.onCreate()
    }
}

/**
 * Runs the main looper, letting the app's background threads post back, until [done] holds.
 */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
