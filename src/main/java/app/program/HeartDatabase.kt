/*
 * Keeps a table of favorite ("heart") records, each holding a program id, user id and record time,
 * in a SQLite database wrapped by SQLBrite. Writes go through an existence check by program id: a
 * matching row is updated, otherwise a new one is inserted. This keeps one row per program along
 * those paths, because the schema itself has no unique constraint. Reads turn cursor rows into
 * PlayRecord objects through fromCursor. myHearts gives an Observable that emits the list again
 * whenever this database changes the table. Batch writes run inside one transaction that is always
 * ended in a finally block.
 */
package app.program

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.syrania.skinnyyoga.model.PlayRecord
import com.melraro.and.utils.HLog
import com.squareup.sqlbrite3.BriteDatabase
import com.squareup.sqlbrite3.SqlBrite
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class HeartDatabase(context: Context) {

    private val tag = "MyHeartDB" + "@" + Integer.toHexString(hashCode())
    private val database: BriteDatabase

    init {
        val sqlBrite = createSqlBrite()
        // Change notifications for queries made with createQuery are delivered on the IO
        // scheduler.
        database = sqlBrite.wrapDatabaseHelper(createDatabase(context), Schedulers.io())
        database.setLoggingEnabled(false)
        HLog.d("skinny-", tag, "init")
    }

    private fun createDatabase(context: Context): SupportSQLiteOpenHelper {
        val builder = SupportSQLiteOpenHelper.Configuration.builder(context)
        val config = builder.name("myyoga.db")
                .callback(HeartDbCallback(1))
                .build()
        val factory = FrameworkSQLiteOpenHelperFactory()
        return factory.create(config)
    }

    private fun createSqlBrite(): SqlBrite {
        return SqlBrite.Builder()
                .logger { message -> HLog.v("skinny-", tag, message) }
                .build()
    }

    /**
     * The schema version is 1 and onUpgrade is empty, so raising the version would leave the
     * existing table as it is.
     */
    private class HeartDbCallback internal constructor(version: Int) : SupportSQLiteOpenHelper.Callback(version) {
        private val tag = "MyHeartDB" + ".DbCallback" + "@" + Integer.toHexString(hashCode())

        override fun onCreate(db: SupportSQLiteDatabase) {
            HLog.d("skinny-", tag, "onCreate")
            // programid is not unique, so a single row per program depends on callers checking
            // existsForProgram before they insert.
            val sql = "CREATE TABLE IF NOT EXISTS myfavorite " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "programid LONG DEFAULT 0," +
                    "userid LONG DEFAULT 0," +
                    "recordtime LONG DEFAULT 0" +
                    ");"
            db.execSQL(sql)

        }

        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {

        }
    }

    private fun queryByProgramId(programId: Long): Cursor {
        val query = "select * from myfavorite where programid=?"
        return database.query(query, programId)
    }

    fun hasMyFavorite(): Boolean {
        val query = "select count(*) from myfavorite"
        // count(*) always yields one row, and moveToFirst also covers an empty cursor. For
        // example, 3 stored rows give 3 > 0, which returns true; an empty table gives 0, which
        // returns false.
        database.query(query).use { cursor -> return cursor.moveToFirst() && cursor.getInt(0) > 0 }
    }

    private fun existsForProgram(programId: Long): Boolean {
        // Any matching row counts as existing, and use closes the cursor even on the early return.
        queryByProgramId(programId).use { cursor -> return cursor.moveToFirst() }
    }

    /**
     * 취소
     */
    fun delete(programId: Long) {
        val whereClause = "programid=?"
        // Removes every row with this programid; num is the number removed, which is 0 when the
        // program was not a favorite.
        val num = database.delete(TABLE, whereClause, programId.toString())
        HLog.d("skinny-", tag, "delete $programId-> $num")
    }

    fun delete(programIds: List<Long>) {
        // Runs all deletes in one transaction, so an exception partway rolls them all back, and
        // SQLBrite holds change notifications until the transaction ends.
        val transaction = database.newTransaction()
        try {
            for (programId in programIds)
                database.delete(TABLE, "programid=?", programId.toString())
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    fun getMyHeart(programId: Long): PlayRecord? {
        val cursor = queryByProgramId(programId)
        // Only the first matching row is read, and an empty result gives null.
        val heart = if (cursor.moveToFirst()) fromCursor(cursor) else null
        cursor.close()
        return heart
    }

    fun isMyHeart(programId: Long): Boolean {
        val hearted = "Select Count(*) from myfavorite Where programid=?"
        database.query(hearted, programId).use { cursor -> return cursor.moveToFirst() && cursor.getInt(0) > 0 }
    }

    fun getHeartList(): ArrayList<PlayRecord> {
        val list: ArrayList<PlayRecord> = ArrayList()
        // Orders by recordtime descending, so the largest (newest) recordtime comes first.
        val query = "select * from myfavorite  Order By recordtime DESC"
        val cursor = database.query(query)

        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor))

            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Moves all favorites of oldUserId to newUserId and returns the number of rows changed.
     */
    fun replaceUserId(oldUserId: Long, newUserId: Long): Int {
        val values = ContentValues()
        values.put(HeartDatabase.KEY_USER_ID, newUserId)
        // Rewrites userid on every row owned by oldUserId. For example, 4 such favorites return 4,
        // and an unknown oldUserId returns 0.
        return database.update(HeartDatabase.TABLE, SQLiteDatabase.CONFLICT_REPLACE, values, HeartDatabase.KEY_USER_ID + "=?", oldUserId.toString())
    }

    fun setMyHeart(programId: Long, userId: Long, isHeart: Boolean, recordTime: Long) {
        // When isHeart is false, all rows of the program are deleted, and userId and recordTime
        // are ignored.
        if (isHeart)
            saveHeart(programId, userId, recordTime)
        else
            delete(programId)
    }

    fun setMyHeartList(hearts: List<PlayRecord>) {
        val transaction = database.newTransaction()
        try {
            for (heart in hearts) {
                val programId = heart.programId
                // This check runs inside the open transaction, so it sees rows already written
                // earlier in this loop.
                if (existsForProgram(programId)) {//for update
                    // Every row matching programid is overwritten with the record's values.
                    val affectedRows = database.update(TABLE, SQLiteDatabase.CONFLICT_REPLACE
                            , heart.toContentValues(), HeartDatabase.KEY_PROGRAM_ID + "=?", programId.toString())
                    HLog.d(tag, "skinny-", "update heart " + programId + " -> " + affectedRows)
                } else {//for insert
                    val rowId = database.insert(TABLE, SQLiteDatabase.CONFLICT_REPLACE, heart.toContentValues())
                    HLog.d(tag, "skinny-", "insert heart " + programId + " -> " + rowId)
                }
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    private fun saveHeart(programId: Long, userId: Long, recordTime: Long) {
        val values = ContentValues()
        values.put(HeartDatabase.KEY_PROGRAM_ID, programId)
        values.put(HeartDatabase.KEY_USER_ID, userId)
        values.put(HeartDatabase.KEY_RECORD_TIME, recordTime)
        // Either updates the existing rows for this program or inserts the first one, keeping a
        // single row per program.
        if (existsForProgram(programId))
            database.update(HeartDatabase.TABLE, SQLiteDatabase.CONFLICT_REPLACE, values, HeartDatabase.KEY_PROGRAM_ID + "=?", programId.toString())
        else
            database.insert(HeartDatabase.TABLE, SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    fun myHearts(): Observable<List<PlayRecord>> {
        val table = HeartDatabase.TABLE
        val query = "select * from myfavorite  Order By recordtime DESC"
        // The Observable emits when subscribed and again after each change to myfavorite made
        // through this database, with each row mapped by mapper.
        return database.createQuery(table, query).mapToList(mapper)
    }

    companion object {

        const val KEY_RECORD_TIME = "recordtime"
        const val KEY_USER_ID = "userid"
        const val KEY_PROGRAM_ID = "programid"

        private const val TABLE = "myfavorite"

        private val mapper = Function<Cursor, PlayRecord> { fromCursor(it) }

        /**
         * Columns are looked up by name, which works because each query selects all columns with
         * *.
         */
        private fun fromCursor(cursor: Cursor): PlayRecord {
            return with(PlayRecord()){
                programId = cursor.getLong(cursor.getColumnIndex(HeartDatabase.KEY_PROGRAM_ID))
                userId = cursor.getLong(cursor.getColumnIndex(HeartDatabase.KEY_USER_ID))
                recordTime = cursor.getLong(cursor.getColumnIndex(HeartDatabase.KEY_RECORD_TIME))
                // This return exits fromCursor itself from inside the inline with block, returning
                // the filled PlayRecord.
                return this
            }
        }
    }
}
