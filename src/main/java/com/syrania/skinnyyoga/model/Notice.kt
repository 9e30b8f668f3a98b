/*
 * Holds one notice record from the Firebase Realtime Database, ignoring stored fields it lacks;
 * the constants name the notices node and two filterable keys.
 */
package com.syrania.skinnyyoga.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class Notice {
    companion object {
        const val CHILD_NAME = "notices"
        const val KEY_PUBLISHED = "published"
        const val KEY_START_POPUP = "startPopup"
    }
    var id: Int = 0
    var title: String = ""
    var message: String = ""
    var published: Boolean = false
    var startPopup: Boolean? = false
    var time: String = ""
    var test: Boolean = true
}
