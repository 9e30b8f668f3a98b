package com.syrania.skinnyyoga.model

import android.content.ContentValues

@v6.f_2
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
     * Leaves all ids and the record time at 0.
     */
    constructor()

    @v6.d_2
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            // Column keys are case-sensitive. This uses "userid", while Program writes "userId".
            put("programid", programId)
            put("userid", userId)
            put("recordtime", recordTime)
        }
    }
}
