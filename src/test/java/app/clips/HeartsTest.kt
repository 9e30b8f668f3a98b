/*
 * Exercises hearts end to end against the test database. Toggling flips the local state, the heart
 * count and the user's hearts node, and shows a toast. The remote call stores a Long and answers
 * true. A new start of AppComponent pulls the signed-in user's stored hearts into the local store.
 */
package app.clips

import app.component.AppComponent
import com.google.firebase.database.FirebaseDatabase
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.YogaApplication
import com.syrania.skinnyyoga.answer
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.signIn
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HeartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun togglingAHeartFlipsItLocallyAndUnderTheUsersHearts() {
        waitUntil { AppComponent.shared.isInitialized() }
        signIn()
        val component = AppComponent.shared
        val userId = component.user().me().userId

        // The first toggle adds the heart and the second below removes it; each writes under
        // users/<userId>/hearts with the key pid:<pid>.
        component.toggleMyHeart(3L)
        waitUntil { readDatabase("users/$userId/hearts/pid:3") != null }
        assertEquals(true, component.repository().isMyHeartProgram(3L))
        // The local heart count is 1 after the add.
        assertEquals(1, component.repository().local.getProgram(3L)!!.heartCount)
        assertEquals(app.getString(R.string.heart__setup), ShadowToast.getTextOfLatestToast())

        component.toggleMyHeart(3L)
        waitUntil { readDatabase("users/$userId/hearts/pid:3") == null }
        assertEquals(false, component.repository().isMyHeartProgram(3L))
        assertEquals(app.getString(R.string.heart__cancel), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addingAHeartUnderAUserAnswersItsCallback() {
        waitUntil { AppComponent.shared.isInitialized() }
        assertEquals(true, answer<Boolean> { AppComponent.shared.repository().remote.addHeartOfUser(7L, 3L, it) })
        assertEquals(true, readDatabase("users/7/hearts/pid:3") is Long)
    }

    @Test
    fun startUpSyncMirrorsTheSignedInUsersHearts() {
        waitUntil { AppComponent.shared.isInitialized() }
        signIn()
        val uid = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser!!.providerData[0].uid
        // User 42 is linked to the signed-in account by fbId, the provider uid, and already holds
        // a heart for pid 4.
        FirebaseDatabase.getInstance().reference.child("users/42").setValue(mapOf("userId" to 42L, "fbId" to uid, "hearts" to mapOf("pid:4" to 1000L)))

        // The next start of the app finds the signed-in user and the hearts stored for them.
        val component = AppComponent(app as YogaApplication)
        waitUntil { component.isInitialized() }
        // The start-up adopts the stored user's id in place of the local one.
        assertEquals(42L, component.preference().userId)
        waitUntil { component.repository().isMyHeartProgram(4L) }
    }
}
