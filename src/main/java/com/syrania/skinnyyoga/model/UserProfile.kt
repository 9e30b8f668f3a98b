/*
 * Holds a user profile stored in the Firebase Realtime Database. @Exclude keeps the helper methods
 * out of serialization, and toMap builds the field map to write back.
 */
package com.syrania.skinnyyoga.model

import java.util.HashMap
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.Exclude

@IgnoreExtraProperties
class UserProfile {
    var lastTime: Long? = null
    var runCount: Int = 0
    var userId: Long = 0
    var name: String? = null
    var fbId: String? = null
    var ggId: String? = null
    var profilePicUrl: String? = null
    var profilePicture: String? = null
    var hearts: HashMap<String, Long> = HashMap()

    @Exclude
    fun isFacebookUser(): Boolean {
        return fbId != null
    }

    @Exclude
    fun isGoogleUser(): Boolean {
        return ggId != null
    }

    @Exclude
    fun resolvedProfilePicUrl(): String? {
        // The first non-null source wins: profilePicUrl, then profilePicture, then a Graph picture
        // URL built from fbId, and otherwise null.
        profilePicUrl?.also { return it }
        profilePicture?.also { return it }
        if (fbId != null) return "http://graph.facebook.com/$fbId/picture?type=square"
        return null
    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            put("userId", userId)
            put("name", name)
            put("profilePicUrl", profilePicUrl)
            put("runCount", runCount)
            put("hearts", hearts)
            put("fbId", fbId)
            put("ggId", ggId)
            put("lastTime", lastTime)
        }
    }
}
