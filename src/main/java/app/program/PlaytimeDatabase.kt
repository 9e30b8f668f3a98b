/*
 * Stores per-day play time, weight and run count in a local SQLite database and keeps matching
 * per-month and per-year rows in step with them. Each setter goes through a save method that
 * updates the day row for that date, or inserts one if none exists, and then calls
 * updateAggregates. updateAggregates rebuilds the month row as an average of that month's day
 * rows, and the year row as an average of that year's month rows. Reads copy the day or month
 * table into arrays indexed from the requested start. Reading weights by day also fills gaps and
 * writes them back, so that read can change stored rows and aggregates.
 */
package app.program

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.syrania.skinnyyoga.model.DailyPlayTime
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.utils.HLog
import com.squareup.sqlbrite3.BriteDatabase
import com.squareup.sqlbrite3.SqlBrite
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Holds one BriteDatabase handle, opened in the init block; every query and write below runs
 * synchronously through it.
 */
class PlaytimeDatabase(private val context: Context) {

    companion object {
        /**
         * These names are both ContentValues keys and the key argument of the read methods, so
         * they must match the column names created in DbCallback.onCreate.
         */
        const val KEY_PLAY_TIME = "playtime"
        const val KEY_WEIGHT = "weight"
        const val KEY_RUN_COUNT = "run_count"
    }

    /**
     * The hex hash code keeps log lines from separate instances apart.
     */
    private val tag = "MyPlaytimeDB@${Integer.toHexString(hashCode())}"
    private val database: BriteDatabase
    init {
        val sqlBrite = createSqlBrite()
        val supportSQLiteOpenHelper = createDatabase()
        // The helper from createDatabase is wrapped here, so all reads and writes in this class go
        // through sqlbrite; Schedulers.io() is the scheduler it uses for query notifications.
        database = sqlBrite.wrapDatabaseHelper(supportSQLiteOpenHelper, Schedulers.io())
        // With logging off, the logger set up in createSqlBrite is not fed SQL messages.
        database.setLoggingEnabled(false)
    }

    /**
     * Lets the save methods choose between update and insert: true when at least one row matches
     * the date.
     */
    private fun hasDayRecord(year: Int, month: Int, day: Int): Boolean {
        val sql = "Select _id From ofday Where year=? And month=? And day=?"
        database.query(sql, year.toString(), month.toString(), day.toString()).use {
            return it.moveToFirst()
        }
    }

    private fun hasMonthRecord(year: Int, month: Int): Boolean {
        val sql = "Select _id From ofmonth Where year=? And month=?"
        database.query(sql, year.toString(), month.toString()).use {
            return it.moveToFirst()
        }
    }

    private fun hasYearRecord(year: Int): Boolean {
        val sql = "Select _id From ofyear Where year=?"
        database.query(sql, year.toString()).use {
            return it.moveToFirst()
        }
    }

    /**
     * Returns the key column of the first row for the date, or 0 when no row exists; a column
     * never written also reads 0 because of DEFAULT 0.
     */
    internal fun getDayValue(key: String, year: Int, month: Int, day: Int) : Int {
        val sql = "Select * From ofday Where year=? And month=? And day=?"
        val cursor = database.query(sql, year, month, day)
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getInt(it.getColumnIndex(key))
            }
        }

        return 0
    }

    /**
     * endDay must not be below startDay - 1, or the IntArray size turns negative and the call
     * throws.
     */
    internal fun getDayValues(key: String, year: Int, month: Int, startDay: Int, endDay: Int) : IntArray {
        val sql = "Select * From ofday Where year=? And month=? And day>=? And day<=? Order by day ASC"

        var needUpdate = false

        val cursor = database.query(sql, year, month, startDay, endDay)
        // Slot i stands for day startDay + i, and days with no row stay 0; for example, with
        // startDay 10 and endDay 14 there are five slots, and a row for day 12 lands in slot 2.
        val days = IntArray(endDay - startDay + 1)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    days[cursor.getInt(cursor.getColumnIndex("day")) - startDay] =
                        cursor.getInt(cursor.getColumnIndex(key))
                } while (cursor.moveToNext())
            }
            cursor.close()

            // One timestamp is shared by every filled row and by the aggregate update that
            // follows.
            val recordtime = Calendar.getInstance().timeInMillis
            if (key == PlaytimeDatabase.KEY_WEIGHT) {
                // Days without a weight take the last recorded weight, which is stored as well
                var lastValue = 0
                // Example: stored weights [0, 60, 0, 0, 65] for days 1 to 5 become [0, 60, 60, 60,
                // 65], and rows for days 3 and 4 are written with 60.
                for (i in 0 until days.size) {
                    val day = i + startDay
                    // Zeros before the first recorded weight stay 0, because lastValue is still 0
                    // when they are reached.
                    if (days[i] != 0) {
                        lastValue = days[i]
                    } else if (lastValue != 0) {
                        days[i] = lastValue
                        needUpdate = true
                        //updates
                        val updated = ContentValues()
                        updated.put(key, lastValue)
                        updated.put("recordtime", recordtime)
                        // An existing row for a gap day gets only weight and recordtime; otherwise
                        // a new row is inserted with its date.
                        if (hasDayRecord(year, month, day)) {
                            database.update("ofday",
                                    SQLiteDatabase.CONFLICT_REPLACE,
                                    updated,
                                    "year=? And month=? And day=?",
                                    year.toString(),
                                    month.toString(),
                                    day.toString())
                        } else {
                            updated.put("year", year)
                            updated.put("month", month)
                            updated.put("day", day)
                            database.insert("ofday", SQLiteDatabase.CONFLICT_REPLACE, updated)
                        }
                    }
                }
            }

            // The aggregates are rebuilt once, after all gaps are written, and only for weight,
            // since only weight is filled.
            if (needUpdate) {
                updateAggregates(KEY_WEIGHT, year, month, recordtime)
            }
        }

        return days
    }

    /**
     * Works like getDayValues but on month rows, with no gap filling and no writes; endMonth must
     * not be below startMonth - 1.
     */
    internal fun getMonthValues(key: String, year: Int, startMonth: Int, endMonth: Int) : IntArray {
        val sql = "Select * From ofmonth Where year=? And month>=? And month<=? Order by month ASC"
        val cursor = database.query(sql, year, startMonth, endMonth)

        val months = IntArray(endMonth - startMonth + 1)
        // With no matching rows the array stays all zeros.
        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    months[cursor.getInt(cursor.getColumnIndex("month")) - startMonth] =
                            cursor.getInt(cursor.getColumnIndex(key))
                } while (cursor.moveToNext())
            }
        }
        cursor.close()

        return months
    }

    internal fun getRunCount(year: Int, month: Int, day: Int): Int {
        return getDayValue(KEY_RUN_COUNT, year, month, day)
    }

    /**
     * The Int weight is widened and stored unchanged.
     */
    internal fun setMyWeight(date: Calendar, weight: Int) {
        saveWeight(date, weight.toLong())
    }

    internal fun setPlayTime(date: Calendar, playTime: Int) {
        savePlayTime(date, playTime.toLong())
    }

    /**
     * Takes the date parts directly, so the caller must use the same month numbering that the
     * Calendar-based setters store from Calendar.MONTH, which counts from 0.
     */
    internal fun setRunCount(year: Int, month: Int, day: Int, count: Int) {
        saveRunCount(year, month, day, count)
    }

    /**
     * Upsert of the day row for the date, followed by a rebuild of the month and year aggregates
     * for playtime.
     */
    private fun savePlayTime(date: Calendar, playTime: Long) {
        val now = Calendar.getInstance().timeInMillis
        val year = date.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so stored months run 0 to 11.
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)
        val values = ContentValues()
        values.put(KEY_PLAY_TIME, playTime)
        values.put("recordtime", now)
        var result: Long
        // The update writes only playtime and recordtime, so the weight and run count already on
        // the row keep their values.
        if (hasDayRecord(year, month, day)) {
            //update
            result = database.update("ofday",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values,
                    "year=? And month=? And day=?",
                    year.toString(), month.toString(), day.toString()).toLong()
        } else {
            // The date columns are added only on insert; for an update they are already in the
            // where clause.
            values.put("year", year)
            values.put("month", month)
            values.put("day", day)
            result = database.insert("ofday", SQLiteDatabase.CONFLICT_REPLACE, values)
        }

        // Aggregates are recomputed after every write, so month and year rows always reflect the
        // newest day value.
        updateAggregates(KEY_PLAY_TIME, year, month, now)

        // result is the affected row count after an update, or the new row id after an insert.
        HLog.i("skinny-", tag, "$result commit ok")
    }

    /**
     * Same upsert and aggregate steps as savePlayTime, but for run_count.
     */
    private fun saveRunCount(year: Int, month: Int, day: Int, count: Int) {
        val now = Calendar.getInstance().timeInMillis
        val values = ContentValues()
        values.put(KEY_RUN_COUNT, count)
        values.put("recordtime", now)
        var result: Long
        if (hasDayRecord(year, month, day)) {
            //update
            result = database.update("ofday",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values,
                    "year=? And month=? And day=?",
                    year.toString(), month.toString(), day.toString()).toLong()
        } else {
            values.put("year", year)
            values.put("month", month)
            values.put("day", day)
            result = database.insert("ofday", SQLiteDatabase.CONFLICT_REPLACE, values)
        }

        updateAggregates(KEY_RUN_COUNT, year, month, now)

        HLog.i("skinny-", tag, "$result commit ok")
    }

    /**
     * Same upsert and aggregate steps as savePlayTime, but for weight.
     */
    private fun saveWeight(date: Calendar, weight: Long) {
        val now = Calendar.getInstance().timeInMillis
        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)
        val values = ContentValues()
        values.put(KEY_WEIGHT, weight)
        values.put("recordtime", now)
        var result: Long
        if (hasDayRecord(year, month, day)) {
            //update
            result = database.update("ofday",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values,
                    "year=? And month=? And day=?",
                    year.toString(), month.toString(), day.toString()).toLong()
        } else {
            values.put("year", year)
            values.put("month", month)
            values.put("day", day)
            result = database.insert("ofday", SQLiteDatabase.CONFLICT_REPLACE, values)
        }

        updateAggregates(KEY_WEIGHT, year, month, now)

        HLog.i("skinny-", tag, "$result commit ok")
    }

    /**
     * Version 3 goes to DbCallback: a new file runs onCreate, and an older file runs onUpgrade
     * from its stored version.
     */
    private fun createDatabase(): SupportSQLiteOpenHelper {
        val configuration = SupportSQLiteOpenHelper.Configuration
                .builder(context)
                .name("myplaytime.db")
                .callback(DbCallback(3))
                .build()

        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    private fun createSqlBrite(): SqlBrite {
        // SQL log messages are passed on to HLog at verbose level.
        return SqlBrite.Builder().logger { message -> logSqlMessage(message) }
                .build()
    }

    private fun logSqlMessage(message: String) {
        HLog.v("skinny-", tag, message)
    }

    /**
     * Creates the schema and migrates older files step by step up to the version given to the
     * constructor.
     */
    private class DbCallback(version: Int) : SupportSQLiteOpenHelper.Callback(version){

        private val callbackTag = "MyPlaytimeDB.DbCallback@${Integer.toHexString(hashCode())}"

        override fun onCreate(db: SupportSQLiteDatabase) {
            // All three tables already include run_count, so a newly created database never needs
            // the upgrade steps.
            db.execSQL("CREATE TABLE IF NOT EXISTS ofday (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,month Integer DEFAULT 0,day Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0,run_count Integer DEFAULT 0);")
            db.execSQL("CREATE TABLE IF NOT EXISTS ofmonth (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,month Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0,run_count Integer DEFAULT 0);")
            db.execSQL("CREATE TABLE IF NOT EXISTS ofyear (_id Integer PRIMARY KEY AUTOINCREMENT, year Integer DEFAULT 0,playtime Integer DEFAULT 0,weight Integer DEFAULT 0,recordtime Long DEFAULT 0,run_count Integer DEFAULT 0);")
        }

        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            HLog.w("skinny-", callbackTag, "Upgrading from version $oldVersion to $newVersion")

            // Each step from oldVersion up to newVersion runs in turn, so version 1 gets both.
            for (version in oldVersion until newVersion) when (version) {
                // Step from version 1: multiplies every stored weight by ten in the day, month and
                // year tables.
                1 -> {
                    try {
                        HLog.d("skinny-", callbackTag, "update weight====")
                        // All rows are read into the list first, so the updates run only after the
                        // cursor is closed.
                        val list = ArrayList<DailyPlayTime>()

                        db.query("Select * From ofday", null).use {
                            if (it.moveToFirst()) {
                                do {
                                    val weight = it.getInt(it.getColumnIndex(KEY_WEIGHT))
                                    val year = it.getInt(it.getColumnIndex("year"))
                                    val month = it.getInt(it.getColumnIndex("month"))
                                    val day = it.getInt(it.getColumnIndex("day"))
                                    val model = DailyPlayTime()
                                    // For example, a stored weight of 65 becomes 650.
                                    model.weight = weight * 10L
                                    model.year = year
                                    model.month = month
                                    model.day = day
                                    list.add(model)
                                } while (it.moveToNext())
                            }
                        }
                        for (model in list) {
                            val values = ContentValues()
                            values.put(KEY_WEIGHT, model.weight.toLong())
                            HLog.d("skinny-", callbackTag, "update weight---- > ${model.weight} -- ${model.year},${model.month},${model.day}")

                            // Rows are matched by date rather than _id, using the year, month and
                            // day read above.
                            db.update("ofday",
                                SQLiteDatabase.CONFLICT_REPLACE,
                                values,
                                "year=? And month=? And day=?",
                                arrayOf(model.year.toString(), model.month.toString(), model.day.toString()))
                        }

                        //month
                        list.clear()

                        // The same read-then-update pass, for month rows keyed by year and month.
                        db.query("Select * From ofmonth", null).use {
                            if (it.moveToFirst()) {
                                do {
                                    val weight = it.getInt(it.getColumnIndex(KEY_WEIGHT))
                                    val year = it.getInt(it.getColumnIndex("year"))
                                    val month = it.getInt(it.getColumnIndex("month"))

                                    val model = DailyPlayTime()
                                    model.weight = weight * 10L
                                    model.year = year
                                    model.month = month
                                    list.add(model)

                                } while (it.moveToNext())
                            }
                        }

                        for (model in list) {
                            val values = ContentValues()
                            values.put(KEY_WEIGHT, model.weight.toLong())

                            db.update("ofmonth",
                                SQLiteDatabase.CONFLICT_REPLACE,
                                values,
                                "year=? And month=?",
                                arrayOf(model.year.toString(), model.month.toString()))
                        }

                        //year
                        list.clear()
                        // The same pass for year rows, keyed by year alone.
                        db.query("Select * From ofyear", null).use { cursor ->
                            if (cursor.moveToFirst()) {
                                do {
                                    val weight = cursor.getInt(cursor.getColumnIndex(KEY_WEIGHT))
                                    val year = cursor.getInt(cursor.getColumnIndex("year"))

                                    val model = DailyPlayTime()
                                    model.weight = weight * 10L
                                    model.year = year
                                    list.add(model)

                                } while (cursor.moveToNext())
                            }
                        }

                        for (model in list) {
                            val values = ContentValues()
                            values.put(KEY_WEIGHT, model.weight.toLong())

                            db.update("ofyear",
                                SQLiteDatabase.CONFLICT_REPLACE,
                                values,
                                "year=?",
                                arrayOf(model.year.toString()))
                        }

                    } catch (e: IllegalStateException) {
                        // Only IllegalStateException is caught here; it is logged, and the loop
                        // goes on to the next version.
                        HLog.e("skinny-", callbackTag, e)
                    }
                }
                // Step from version 2: adds run_count to all three tables inside a single
                // transaction.
                2 -> {
                    try {
                        db.beginTransaction()
                        db.execSQL("ALTER TABLE ofday ADD COLUMN $KEY_RUN_COUNT Integer DEFAULT 0")
                        db.execSQL("ALTER TABLE ofmonth ADD COLUMN $KEY_RUN_COUNT Integer DEFAULT 0")
                        db.execSQL("ALTER TABLE ofyear ADD COLUMN $KEY_RUN_COUNT Integer DEFAULT 0")
                        // Marked successful only after all three ALTERs succeed; endTransaction in
                        // finally then commits, or rolls back if any ALTER threw.
                        db.setTransactionSuccessful()
                    } catch (e: IllegalStateException) {
                        HLog.e("skinny-", callbackTag, e)
                        // Unlike step 1, this failure is also reported to Crashlytics.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    } finally {
                        db.endTransaction()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the key column of the month row for year and month, then of the year row for year,
     * inserting either row when it is missing; recordtime is stamped on both.
     */
    private fun updateAggregates(key: String, year: Int, month: Int, recordtime: Long) {
        HLog.i("skinny-", tag, "updateMonthYearTable -- $year.$month --  $key")

        //month
        var avgMonth = 0
        // The key is joined into the SQL as a column name, so callers pass only the KEY_
        // constants.
        val monthQry = "Select " + key + " From ofday Where year=? And month=?"
        var rangeQuery = database.query(monthQry, year.toString(), month.toString())
        if (rangeQuery != null) {
            if (rangeQuery.moveToFirst()) {
                var cntValidDays = 0
                do {
                    // Only positive values count as valid days, while every value is added to the
                    // sum, so zero days lower neither the sum nor the divisor.
                    if (rangeQuery.getInt(0) > 0) {
                        cntValidDays++
                    }

                    avgMonth += rangeQuery.getInt(0)
                } while (rangeQuery.moveToNext())

                if (cntValidDays > 0) {
                    // Integer division truncates; for example, days 60, 0 and 71 give 131 / 2 =
                    // 65.
                    avgMonth = avgMonth / cntValidDays
                }
            }

            rangeQuery.close()
        }

        // The month row is written even when no day has a value, and then it holds 0.
        val valuesMonth = ContentValues()
        valuesMonth.put("recordtime", recordtime)
        valuesMonth.put(key, avgMonth)

        if (hasMonthRecord(year, month)) {
            database.update("ofmonth",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    valuesMonth,
                    "year=? And month=?",
                    year.toString(), month.toString())
        } else {
            valuesMonth.put("year", year)
            valuesMonth.put("month", month)
            database.insert("ofmonth", SQLiteDatabase.CONFLICT_REPLACE, valuesMonth)
        }

        //year
        var avgYear = 0
        // The year value averages the month rows, not the days, so a month with one day weighs as
        // much as a full month; for example, months at 60 and 70 give 65.
        rangeQuery = database.query("Select " + key + " From ofmonth Where year=?", year.toString())
        if (rangeQuery != null) {
            if (rangeQuery.moveToFirst()) {
                var cntValidMonths = 0
                do {
                    if (rangeQuery.getInt(0) > 0) {
                        cntValidMonths++
                    }

                    avgYear += rangeQuery.getInt(0)
                } while (rangeQuery.moveToNext())

                if (cntValidMonths > 0) {
                    avgYear = avgYear / cntValidMonths
                }
            }

            rangeQuery.close()
        }

        val valuesYear = ContentValues()
        valuesYear.put("recordtime", recordtime)
        valuesYear.put(key, avgYear)

        // The same update-or-insert choice as for the month row, keyed by year alone.
        if (hasYearRecord(year)) {
            database.update("ofyear",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    valuesYear,
                    "year=?",
                    year.toString())
        } else {
            valuesYear.put("year", year)
            database.insert("ofyear", SQLiteDatabase.CONFLICT_REPLACE, valuesYear)
        }
    }
}
