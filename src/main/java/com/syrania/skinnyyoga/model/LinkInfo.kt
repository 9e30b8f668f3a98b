/*
 * Firebase Realtime Database model for a link entry; unknown stored fields are ignored, and key is
 * excluded so Firebase never reads or writes it.
 */
package com.syrania.skinnyyoga.model

import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.Exclude

@IgnoreExtraProperties
class LinkInfo {
    var clickCount: Int? = 0
    var openCount: Int? = 0
    @Exclude
    var key: String = ""
    var link: String? = null
    var url: String = ""
    var published: Boolean = false
    var test: Boolean = true
    var sponsor: Boolean? = false
    var priority: Int? = 0
}
