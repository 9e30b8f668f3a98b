/*
 * Declares the session operations for the signed-in user and, in its companion object, fixed admin
 * identity values and a debug-user check.
 */
package app.clips

import android.content.Context
import com.syrania.skinnyyoga.model.UserProfile
import io.reactivex.Observable
import app.monetization.ResultCallback

interface UserSession {
    val isLogined: Boolean

    fun me(): UserProfile
    fun isTesterId(id: Long): Boolean
    fun findUser(id: Long, callback: ResultCallback<UserProfile?>)
    fun increaseRunCount()

    fun expire(callback: ResultCallback<Boolean>)
    fun logout(context: Context, callback: ResultCallback<Boolean>)
    fun syncInitialUserData(context: Context, callback: ResultCallback<Boolean>)
    fun syncProfileAndMake(isLogin: Boolean): Observable<Long>

    companion object {
        const val ADMIN_ID = 1000000000L
        const val ADMIN_NAME = "SKINNY"
        const val ADMIN_IMAGE = "cherry.png"

        // Builds a new UserProfile on every read, with the admin name and a picture URL that
        // points into the bundled assets.
        val admin: UserProfile?
            get() = UserProfile().apply {
                name = ADMIN_NAME
                profilePicUrl = "file:///android_asset/cherry.png"
            }

        // True only for the two ids listed here.
        fun isDebugUser(id: Long): Boolean {
            return id == 1470764626304L || id == 1481029995628L
        }
    }

}
