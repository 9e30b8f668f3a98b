/*
 * Records which program a user played and when; Firebase can load it through the no-arg
 * constructor, and toContentValues turns it into a SQLite row.
 */
package com.syrania.skinnyyoga.model

import android.content.ContentValues
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.Exclude

@IgnoreExtraProperties
class PlayRecord {
    var programId: Long = 0
    var userId: Long = 0
    var recordTime: Long = 0

    constructor(programId: Long, userId: Long, recordTime: Long) {
        this.programId = programId
        this.userId = userId
        this.recordTime = recordTime
    }

    /**
     * Firebase deserialization needs this empty constructor and then sets the vars.
     */
    constructor()

    @Exclude
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("programid", programId)
            put("userid", userId)
            put("recordtime", recordTime)
        }
    }
}
