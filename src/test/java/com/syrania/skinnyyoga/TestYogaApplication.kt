/*
 * Supplies the test application and the helpers the Robolectric tests share. Most helpers start
 * asynchronous work and then block on waitUntil, which pumps the main looper and sleeps briefly so
 * that background threads can post back. waitUntil fails the test after a time limit. answer and
 * readDatabase use it to turn a callback into a returned value.
 */
package com.syrania.skinnyyoga

import android.os.Looper
import app.monetization.ResultCallback
import app.monetization.AppBillingManager
import com.facebook.FacebookSdk
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.LocalSignInActivity
import com.google.firebase.FirebaseApp
import com.melraro.billing.BillingManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The application under test: Robolectric takes it by its name. It does the host's part that a
 * device does before the application's onCreate: Facebook's init provider starts the SDK
 * (Robolectric starts no manifest provider), and, as in a fresh process, each test gets new
 * Firebase instances and billing singletons.
 */
class TestYogaApplication : YogaApplication() {
    override fun onCreate() {
        // Run before super.onCreate so that the application's start-up creates its Firebase
        // instances anew.
        FirebaseApp.clearInstancesForTest()
        for ((type, field) in listOf(BillingManager::class.java to "instance", AppBillingManager::class.java to "INSTANCE")) {
            // The static fields are nulled through reflection; set with a null receiver works
            // because the fields are static.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        FacebookSdk.sdkInitialize(this)
        super.onCreate()
    }
}

/**
 * Runs the main looper, letting the app's background threads post back, until [done] holds.
 */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    // The deadline is wall-clock time, and done is checked first, so a condition that already
    // holds returns without pumping.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // Throws IllegalStateException with "timed out" once the deadline has passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round moves the looper clock 50 ms and sleeps 10 ms of real time, so scheduled
        // tasks run sooner than in real time while other threads still get time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/**
 * Signs in through the sign-in stand-in, the way AuthUI's sign-in intent does in the app.
 */
fun signIn(provider: AuthUI.IdpConfig = AuthUI.IdpConfig.FacebookBuilder().build()) {
    // Only one provider is offered, so the sign-in activity has no choice to make.
    val intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(listOf(provider)).build()
    Robolectric.buildActivity(LocalSignInActivity::class.java, intent).setup()
}

/**
 * Hands [call] a callback and waits until it is answered; the result, or null.
 */
fun <T> answer(call: (ResultCallback<T>) -> Unit): T? {
    var done = false
    var value: T? = null
    call(object : ResultCallback<T> {
        // Any error is dropped: the caller sees only the result, which is null on failure.
        override fun onResult(result: T?, error: Throwable?) { value = result; done = true }
    })
    waitUntil { done }
    return value
}

/**
 * The value stored at a path of the database stand-in.
 */
fun readDatabase(path: String): Any? {
    var value: Any? = null
    var read = false
    FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
        // A cancelled read also ends the wait and returns null, the same as for a missing path.
        override fun onCancelled(error: DatabaseError) { read = true }
    })
    waitUntil { read }
    return value
}

/**
 * Some seconds of 8-bit mono sound at 8 kHz, in a WAV file.
 */
fun wav(file: File, seconds: Int): File {
    // Eight thousand one-byte samples per second, alternating between two levels every ten
    // samples: a square wave with a twenty-sample period.
    val data = ByteArray(8000 * seconds) { (if (it % 20 < 10) 0x60 else 0xA0).toByte() }
    // The standard 44-byte PCM WAV header: RIFF size 36 plus data, a 16-byte fmt chunk, format 1,
    // one channel, 8000 Hz, byte rate 8000, block align 1, 8 bits. For one second the data is 8000
    // bytes and the RIFF size is 8036.
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(data.size)
    // Creates missing parent folders; writeBytes replaces any existing file.
    file.parentFile!!.mkdirs()
    file.writeBytes(header.array() + data)
    return file
}
