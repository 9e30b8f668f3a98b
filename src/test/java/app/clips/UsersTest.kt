/*
 * Tests UserSession against the test Firebase: sign-in, profile sync, logout, account deletion,
 * author lookup and the error for an account with no Facebook or Google provider. sync subscribes
 * a TestObserver to syncProfileAndMake(true), waits for its first value and returns it as the user
 * id.
 */
package app.clips

import app.component.AppComponent
import app.monetization.ResultCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.syrania.skinnyyoga.model.UserProfile
import com.syrania.skinnyyoga.answer
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.signIn
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsersTest {
    private lateinit var users: UserSession

    @Before
    fun start() {
        waitUntil { AppComponent.shared.isInitialized() }
        users = AppComponent.shared.user()
    }

    private fun sync(): Long {
        val sync = users.syncProfileAndMake(true).test()
        waitUntil { sync.values().isNotEmpty() }
        return sync.values()[0]
    }

    @Test
    fun signingInMakesTheProfileAndLoggingOutStartsANewLocalUser() {
        // Taken before sign-in, so this is the local user's id.
        val localId = users.me().userId
        signIn()
        assertTrue(users.isLogined)
        // With no stored profile for this account, the sync keeps the local id and writes the
        // profile under it, with the provider uid as fbId.
        assertEquals(localId, sync())
        val fbId = FirebaseAuth.getInstance().currentUser!!.providerData[0].uid
        assertEquals(fbId, readDatabase("users/$localId/fbId"))

        assertEquals(true, answer<Boolean> { users.logout(RuntimeEnvironment.getApplication(), it) })
        assertFalse(users.isLogined)
        // Logout replaces the user id with a new local one and clears the stored fbId.
        assertNotEquals(localId, AppComponent.shared.preference().userId)
        assertNull(AppComponent.shared.preference().userFbId)
    }

    @Test
    fun signingInMergesAnExistingProfileAndDeletingTheAccountRemovesIt() {
        signIn()
        val fbId = FirebaseAuth.getInstance().currentUser!!.providerData[0].uid
        // A profile already linked to this provider uid, so the sync must switch to its id 42.
        FirebaseDatabase.getInstance().reference.child("users/42").setValue(mapOf("userId" to 42L, "fbId" to fbId, "name" to "Old"))
        assertEquals(42L, sync())
        assertEquals(42L, AppComponent.shared.preference().userId)

        // expire answers true after removing users/42 and signing out of Firebase.
        assertEquals(true, answer<Boolean> { users.expire(it) })
        assertNull(readDatabase("users/42"))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun theAuthorIsLookedUp() {
        FirebaseDatabase.getInstance().reference.child("users/77").setValue(mapOf("userId" to 77L, "name" to "Author"))
        assertEquals("Author", answer<UserProfile?> { users.findUser(77L, it) }?.name)
    }

    @Test
    fun aUserWithNoFacebookOrGoogleIdEndsTheSyncWithItsError() {
        // A password account has no Facebook or Google provider data, so the sync fails instead of
        // emitting an id.
        FirebaseAuth.getInstance().signInLocalAccount("password")
        val sync = users.syncProfileAndMake(true).test()
        waitUntil { sync.errors().isNotEmpty() }
        assertEquals("No Login provider", sync.errors()[0].message)
    }
}
