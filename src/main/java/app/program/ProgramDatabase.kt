/*
 * Stores Program records in one SQLite table through a SqlBrite wrapper. It offers one-off reads
 * and writes, and observable queries that re-emit when the table changes. The companion's
 * fromCursor turns a row into a Program and is shared by direct reads and by the mapper behind the
 * observable lists. Most writes first look a row up by programid, then update it or insert a new
 * one. Batch methods wrap their writes in one transaction that is committed only if the whole loop
 * finishes, and DbCallback creates the version 4 schema or upgrades older files column by column.
 */
package app.program

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.clips.ClipCatalog
import com.syrania.skinnyyoga.model.Program
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.utils.HLog
import com.squareup.sqlbrite3.BriteDatabase
import com.squareup.sqlbrite3.SqlBrite
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class ProgramDatabase(context: Context) {
    /**
     * Appends the instance hash in hex so log lines from separate instances can be told apart;
     * DbCallback builds its tag the same way.
     */
    private val logTag = "ProgramDB@" + Integer.toHexString(hashCode())
    private val database: BriteDatabase

    /**
     * These column names must match the literals spelled out in DbCallback.onCreate, which does
     * not use these constants.
     */
    companion object {
        const val TABLE_PROGRAM = "program"
        const val KEY_USER_ID = "userId"
        const val KEY_PROGRAM_ID = "programid"
        const val KEY_TITLE = "title"
        const val KEY_DESC = "desc"
        const val KEY_CLIP_IDS = "clipids"
        const val KEY_PLAY_COUNT = "playcount"
        const val KEY_HEART_COUNT = "heart"
        const val KEY_CREATE_TIME = "recordtime"
        const val KEY_IN_CLOUD = "incloud"
        const val KEY_RUNTIME = "runtime"
        const val KEY_HEARTS = "hearts"
        const val KEY_POINT = "point"

        /**
         * Every observable query maps its rows through this, so emitted lists and direct reads
         * build Program objects the same way.
         */
        private val mapper = Function<Cursor, Program> { cursor -> fromCursor(cursor) } // return Program instance of cursor

        /**
         * Reads columns by name, so the column order of SELECT * does not matter; the cursor must
         * already sit on a row, and it is neither moved nor closed here.
         */
        private fun fromCursor(cursor: Cursor): Program {
            cursor.run {
                val program = Program()
                program.pid = getLong(getColumnIndex(KEY_PROGRAM_ID))
                program.userId = getLong(getColumnIndex(KEY_USER_ID))
                program.title = getString(getColumnIndex(KEY_TITLE))
                program.description = getString(getColumnIndex(KEY_DESC))
                program.playCount = getInt(getColumnIndex(KEY_PLAY_COUNT))
                program.heartCount = getInt(getColumnIndex(KEY_HEART_COUNT))
                program.createTime = getLong(getColumnIndex(KEY_CREATE_TIME))
                // Any stored value other than 1 reads as false.
                program.isInCloud = getInt(getColumnIndex(KEY_IN_CLOUD)) == 1
                val clipIds = getString(getColumnIndex(KEY_CLIP_IDS))
                val splitClipIds = Program.getSplitClipIds(clipIds)
                program.clipIdList = splitClipIds

                // Rows written before the hearts column existed hold NULL there; the fallback
                // hands getSplitHearts an empty string instead.
                program.hearts = Program.getSplitHearts(getString(getColumnIndex(KEY_HEARTS)) ?: "")

                val runtime = getInt(getColumnIndex(KEY_RUNTIME))

                // older rows have no stored runtime, so compute it from the clips
                program.runningTime = if (runtime == 0) {
                    // The computed value is only set on the returned Program and not written back,
                    // so each read of such a row recomputes it.
                    ClipCatalog.getSingle().calculateRunningTime(splitClipIds)
                }
                else {
                    runtime
                }

                program.point = getInt(getColumnIndex(KEY_POINT))

                return program
            }
        }
    }

    init {
        // Queries run through Schedulers.io(), so observable queries from the programs methods
        // re-run off the calling thread when the table changes.
        database = createSqlBrite().wrapDatabaseHelper(buildOpenHelper(context), Schedulers.io())
        database.setLoggingEnabled(false)

        HLog.d("skinny-", logTag, "init")
    }

    /**
     * True when at least one row carries this programid; use closes the cursor on both the early
     * return and the fall-through.
     */
    private fun hasProgram(pid: Long): Boolean {
        queryById(pid)?.use { cursor ->
            return cursor.moveToFirst()
        }

        return false
    }

    /**
     * The pid is bound as a query argument rather than spliced into the SQL text.
     */
    private fun queryById(pid: Long): Cursor? {
        val sql = "SELECT * FROM program WHERE $KEY_PROGRAM_ID=?"
        return database.query(sql, pid)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> getColumnValue(pid: Long, key: String, defaultValue: Any): T {
        var ret: Any = defaultValue

        val cursor = queryById(pid)
        if (cursor != null && cursor.moveToFirst()) {

            when (defaultValue) {
                is Int -> ret = cursor.getInt(cursor.getColumnIndex(key))
                is String -> ret = cursor.getString(cursor.getColumnIndex(key))
                is Boolean -> ret = cursor.getInt(cursor.getColumnIndex(key)) > 0
                is Long -> ret = cursor.getLong(cursor.getColumnIndex(key))
                is Float -> ret = cursor.getFloat(cursor.getColumnIndex(key))
                is Double -> ret = cursor.getDouble(cursor.getColumnIndex(key))
                is Byte -> ret = cursor.getShort(cursor.getColumnIndex(key))
                is ByteArray -> ret = cursor.getBlob(cursor.getColumnIndex(key))
            }
        }

        cursor?.close()

        return ret as T
    }

    private fun buildOpenHelper(context: Context): SupportSQLiteOpenHelper {
        val config = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name("program.db")
                .callback(DbCallback(4))
                .build()

        val factory = FrameworkSQLiteOpenHelperFactory()
        return factory.create(config)
    }

    /**
     * Writes a single column only when a row with this pid already exists; a missing row is not
     * created.
     */
    private fun <T> setColumnValue(pid: Long, key: String, value: T) {
        // -2 stays in the log line when no row was found, which keeps that case apart from an
        // update count of 0 or more.
        var ret: Long = -2

        val cursor = queryById(pid)
        if (cursor?.moveToFirst() == true) {
            val cv = ContentValues()

            when (value) {
                is Int -> cv.put(key, value)
                is String -> cv.put(key, value)
                is Boolean -> cv.put(key, (if (value) 1 else 0))
                is Long -> cv.put(key, value)
                is Float -> cv.put(key, value)
                is Double -> cv.put(key, value)
                is Byte -> cv.put(key, value)
                is ByteArray -> cv.put(key, value)
            }

            ret = database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, cv, "$KEY_PROGRAM_ID=?", pid.toString()).toLong()
        }

        cursor?.close()

        HLog.v("skinny-", logTag, "setValue: $pid $key $ret $value")
    }

    private fun createSqlBrite(): SqlBrite {
        return SqlBrite.Builder()
                .logger { message -> HLog.v("skinny-", logTag, message) }
                .build()
    }

    /**
     * Rewrites the row matched by programid with every value the Program converts to; if no row
     * matches, nothing changes.
     */
    private fun updateProgram(program: Program) {
        database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, program.toContentValues(), "$KEY_PROGRAM_ID=?", program.pid.toString())
    }

    /**
     * Hearts are keyed by the user id as text, and heartCount is recomputed from the map size. A
     * second heart from the same user only overwrites the entry: with hearts holding key 5,
     * addHeart(pid, 5) keeps heartCount at 1. Nothing happens when pid has no row.
     */
    fun addHeart(pid: Long, userId: Long) {
        getProgram(pid)?.run {
            hearts[userId.toString()] = true
            heartCount = hearts.size
            updateProgram(this)
        }
    }

    /**
     * Moves every row owned by oldUserId to newUserId and returns how many rows changed.
     */
    fun changeUserId(oldUserId: Long, newUserId: Long): Int {
        val values = ContentValues()
        values.put(KEY_USER_ID, newUserId)

        return database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, values, "$KEY_USER_ID=?", oldUserId.toString())
    }

    fun delete(pid: Long): Int {
        return database.delete(TABLE_PROGRAM, "$KEY_PROGRAM_ID=?", pid.toString())
    }

    fun deleteProgramOfUser(userId: Long): Int {
        return database.delete(TABLE_PROGRAM, "$KEY_USER_ID=?", userId.toString())
    }

    /**
     * Deletes each id inside one transaction; the returned count is the number of ids processed,
     * so an id with no row still adds one.
     */
    fun deletePrograms(programIds: List<Long>): Int {
        val transaction = database.newTransaction()
        var count = 0

        try {
            for (pid in programIds) {
                database.delete(TABLE_PROGRAM, "$KEY_PROGRAM_ID=?", pid.toString())
                ++count
            }

            // Skipped if a delete throws; end() in the finally block then rolls back every delete
            // made so far.
            transaction.markSuccessful()
        }
        finally {
            transaction.end()
        }

        return count
    }

    fun getPlayCount(pid: Long): Int {
        return getColumnValue(pid, KEY_PLAY_COUNT, 0)
    }

    /**
     * Builds from the first matching row only, and returns null when the pid is unknown.
     */
    fun getProgram(pid: Long): Program? {
        val cursor = queryById(pid)
        val program = if (cursor != null && cursor.moveToFirst()) fromCursor(cursor) else null

        cursor?.close()

        return program
    }

    /**
     * Returns an empty list when the user owns no rows.
     */
    fun getProgramIdListOfUser(userId: Long): ArrayList<Long> {
        val sql = "select $KEY_PROGRAM_ID from $TABLE_PROGRAM where $KEY_USER_ID=?"
        val cursor = database.query(sql, userId.toString())

        val ret = ArrayList<Long>()
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getLong(0))
            }
            while (cursor.moveToNext())
        }

        cursor.close()
        return ret
    }

    @Throws(IOException::class)
    fun getProgramIdsIn(pids: Array<Long>): ArrayList<Long> {
        // joinToString separates with a comma and a space, so ids 3 and 7 become IN (3, 7); the
        // values are Longs, so only their decimal text reaches the SQL.
        val arg = pids.joinToString { value -> value.toString() }
        val sql = "SELECT $KEY_PROGRAM_ID FROM $TABLE_PROGRAM WHERE $KEY_PROGRAM_ID IN ($arg)"

        val cursor = database.readableDatabase.query(sql)
        val ret = ArrayList<Long>()

        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getLong(0))
            }
            while (cursor.moveToNext())
        }

        cursor.close()
        return ret
    }

    fun getProgramsCountOfUserId(userId: Long): Int {
        val sql = "SELECT count(*) FROM $TABLE_PROGRAM WHERE $KEY_USER_ID=?"
        // count(*) yields one row, so the 0 after this block is reached only if the cursor cannot
        // move to it.
        database.query(sql, userId).use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }

        return 0
    }

    /**
     * Builds the IN list the same way as getProgramIdsIn; rows come back in no order tied to pids,
     * and unknown ids are simply absent.
     */
    fun getProgramsIn(pids: List<Long>): ArrayList<Program> {
        val arg = pids.joinToString { value -> value.toString() }
        val sql = "SELECT * FROM $TABLE_PROGRAM WHERE $KEY_PROGRAM_ID IN ($arg)"
        val cursor = database.readableDatabase.query(sql)
        val ret = ArrayList<Program>()

        if (cursor.moveToFirst()) {
            do {
                ret.add(fromCursor(cursor))
            }
            while (cursor.moveToNext())
        }

        cursor.close()
        return ret
    }

    fun getProgramsOfUserId(userId: Long): List<Program> {
        HLog.d("skinny-", logTag, "getProgramsOfUserId($userId)")

        val ret = ArrayList<Program>()
        // Newest first by the recorded create time.
        val sql = "SELECT * FROM $TABLE_PROGRAM WHERE $KEY_USER_ID=? ORDER BY $KEY_CREATE_TIME DESC"

        database.query(sql, userId).use {
            if (it.moveToFirst()) {
                do {
                    ret.add(fromCursor(it))
                }
                while (it.moveToNext())
            }
        }

        return ret
    }

    /**
     * Only the listed columns are set. On update, runtime and point keep their stored values; on
     * insert they start at 0, so fromCursor later computes the running time from the clips.
     */
    fun insertOrUpdate(userId: Long,
                       pid: Long,
                       title: String,
                       description: String,
                       clipIDList: List<String>,
                       playCount: Int,
                       heartCount: Int,
                       createTime: Long,
                       inCloud: Boolean,
                       hearts: Set<String> = HashSet()): Long {

        val cv = ContentValues()
        cv.put(KEY_USER_ID, userId)
        cv.put(KEY_PROGRAM_ID, pid)
        cv.put(KEY_TITLE, title)
        cv.put(KEY_DESC, description)
        cv.put(KEY_CLIP_IDS, Program.getJoinedClipIds(clipIDList))
        cv.put(KEY_PLAY_COUNT, playCount)
        cv.put(KEY_HEART_COUNT, heartCount)
        cv.put(KEY_CREATE_TIME, createTime)
        cv.put(KEY_IN_CLOUD, if (inCloud) 1 else 0)
        cv.put(KEY_HEARTS, Program.getJoinedHearts(hearts))

        val ret: Long
        // The existence check keeps one row per programid, because that column has no unique
        // constraint; an insert always gets a fresh _id, so CONFLICT_REPLACE alone would never
        // merge with an existing row.
        if (hasProgram(pid)) {
            val nrRows = database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, cv, "$KEY_PROGRAM_ID=?", pid.toString())
            // The return value has two meanings: the number of rows updated here, or the new row
            // id from insert, which Android gives as -1 on failure.
            ret = nrRows.toLong()
        }
        else {
            ret = database.insert(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, cv)
        }

        return ret
    }

    fun programs(): Observable<List<Program>> {
        val sql = "SELECT * FROM $TABLE_PROGRAM ORDER BY $KEY_POINT DESC"

        // Emits the current list on subscription and again after each write to the program table
        // made through this BriteDatabase, highest point first.
        return database.createQuery(TABLE_PROGRAM, sql).mapToList(mapper)
    }

    /**
     * Removing a user who never hearted the program leaves hearts unchanged but still rewrites the
     * row.
     */
    fun removeHeart(pid: Long, userId: Long) {
        getProgram(pid)?.let {
            it.hearts.remove(userId.toString())
            it.heartCount = it.hearts.size
            updateProgram(it)
        }
    }

    /**
     * Loads all listed programs once, then rewrites each inside a single transaction; ids without
     * a row are skipped because getProgramsIn does not return them.
     */
    fun removeHearts(pids: List<Long>, userId: Long) {
        val transaction = database.newTransaction()
        try {
            for (program in getProgramsIn(pids)) {
                program.hearts.remove(userId.toString())
                program.heartCount = program.hearts.size
                updateProgram(program)
            }

            transaction.markSuccessful()
        }
        finally {
            transaction.end()
        }
    }

    fun setInCloud(pid: Long, inCloud: Boolean) {
        setColumnValue(pid, KEY_IN_CLOUD, inCloud)
    }

    /**
     * Reads the user's programs first, then updates each by programid; the return value counts
     * programs read, not rows the updates changed.
     */
    fun setInCloudOfUser(userId: Long, inCloud: Boolean): Int {
        var nrUpdated = 0
        val programs = getProgramsOfUserId(userId)
        if (programs.isNotEmpty()) {
            val transaction = database.newTransaction()
            try {
                for (program in programs) {
                    val cv = ContentValues()
                    cv.put(KEY_IN_CLOUD, if (inCloud) 1 else 0)
                    database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_IGNORE, cv, "$KEY_PROGRAM_ID=?", program.pid.toString())
                    ++nrUpdated
                }

                transaction.markSuccessful()
            }
            finally {
                transaction.end()
            }
        }

        return nrUpdated
    }

    fun setPlayCount(pid: Long, playCount: Int) {
        setColumnValue(pid, KEY_PLAY_COUNT, playCount)
    }

    fun programs(userId: Long): Observable<List<Program>> {
        val sql = "SELECT * FROM $TABLE_PROGRAM WHERE $KEY_USER_ID=? ORDER BY $KEY_CREATE_TIME DESC"

        // Same rows and order as getProgramsOfUserId, but as a stream that re-emits when the table
        // changes.
        return database.createQuery(TABLE_PROGRAM, sql, userId).mapToList(mapper)
    }

    fun programs(text: String): Observable<List<Program>> {
        // The text is wrapped in % on both sides for a contains match; any % or _ inside the text
        // still acts as a wildcard, and SQLite's LIKE ignores case only for ASCII letters.
        val sql = "select * from program where title like ?"
        return database.createQuery(TABLE_PROGRAM, sql, "%$text%").mapToList(mapper)
    }

    /**
     * Same check-then-write as the parameter version, but writes every value
     * Program.toContentValues supplies; the result is again a row count or a row id.
     */
    fun insertOrUpdate(p: Program): Long {
        val ret: Long

        if (hasProgram(p.pid)) {
            val nrRows = database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, p.toContentValues(), "$KEY_PROGRAM_ID=?", p.pid.toString())
            ret = nrRows.toLong()
        }
        else {
            ret = database.insert(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, p.toContentValues())
        }

        return ret
    }

    /**
     * Returns 1 once every program has been written, even for an empty list. If a write throws,
     * the exception propagates after the transaction ends uncommitted, so 0 is never returned.
     */
    fun insertOrUpdate(programs: List<Program>): Int {
        var ret = 0
        val transaction = database.newTransaction()
        try {
            for (p in programs) {
                if (hasProgram(p.pid)) {
                    database.update(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, p.toContentValues(), "$KEY_PROGRAM_ID=?", p.pid.toString())

                }
                else {
                    database.insert(TABLE_PROGRAM, SQLiteDatabase.CONFLICT_REPLACE, p.toContentValues())
                }
            }

            ret = 1
            transaction.markSuccessful()
        }
        finally {
            transaction.end()
        }

        return ret
    }

    /**
     * Receives the schema version from buildOpenHelper; the platform helper then calls onCreate
     * for a new file or onUpgrade for an older one.
     */
    private class DbCallback(version: Int): SupportSQLiteOpenHelper.Callback(version) {
        private val logTag = "ProgramDB.DbCallback@" + Integer.toHexString(hashCode())

        /**
         * Creates the full current schema in one statement, so a new install never runs onUpgrade;
         * _id is the primary key and programid is an ordinary column.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            val sql = "CREATE TABLE IF NOT EXISTS $TABLE_PROGRAM (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "userId LONG DEFAULT 0, " +
                    "programid LONG DEFAULT 0, " +
                    "title TEXT NOT NULL, " +
                    "desc TEXT NOT NULL, " +
                    "clipids TEXT NOT NULL, " +
                    "playcount INTEGER DEFAULT 0, " +
                    "heart INTEGER DEFAULT 0, " +
                    "recordtime LONG DEFAULT 0, " +
                    "incloud INTEGER DEFAULT 0, " +
                    "runtime INTEGER DEFAULT 0, " +
                    "point INTEGER DEFAULT 0, " +
                    "hearts TEXT);" // users who have hearted this program

            db.execSQL(sql)
        }

        /**
         * The steps are cumulative: a file at version 2 runs both the version 3 and version 4
         * blocks, adding runtime, hearts and point.
         */
        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            try {
                db.beginTransaction()

                if (oldVersion < 2) {
                    val sql = "ALTER TABLE $TABLE_PROGRAM ADD COLUMN $KEY_IN_CLOUD INTEGER DEFAULT 0"
                    db.execSQL(sql)
                }

                if (oldVersion < 3) {
                    var sql = "Alter Table $TABLE_PROGRAM Add Column $KEY_RUNTIME INTEGER DEFAULT 0"
                    db.execSQL(sql)

                    sql = "Alter Table $TABLE_PROGRAM Add Column $KEY_HEARTS TEXT"
                    db.execSQL(sql)
                }

                if (oldVersion < 4) {
                    val sql = "ALTER TABLE $TABLE_PROGRAM ADD COLUMN $KEY_POINT INTEGER DEFAULT 0"
                    db.execSQL(sql)
                }

                db.setTransactionSuccessful()
            }
            catch (e: IllegalStateException) {
                HLog.e("skinny-", logTag, e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            finally {
                db.endTransaction()
            }
        }
    }
}
